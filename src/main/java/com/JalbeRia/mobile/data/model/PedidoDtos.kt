package com.JalbeRia.mobile.data.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class PedidoRenglonRequestDto(
    @SerializedName("co_art") val coArt: String,
    @SerializedName("cantidad") val cantidad: Double
)

data class PedidoRequestDto(
    @SerializedName("co_cli") val coCli: String,
    @SerializedName("comentario") val comentario: String?,
    @SerializedName("renglones") val renglones: List<PedidoRenglonRequestDto>
)

data class PedidoResponseDto(
    @SerializedName("estado") val estado: String? = null,
    @SerializedName("mensaje") val mensaje: String? = null,
    @SerializedName("fact_num") @JsonAdapter(FlexibleStringAdapter::class) val factNum: String? = null,
    @SerializedName("renglones") val renglones: List<PedidoDistribuidoDto>? = null
)
