package com.JalbeRia.mobile.data.model

import com.google.gson.annotations.SerializedName

/** Sobre paginado común a los listados del backend. */
data class PaginatedResponseDto<T>(
    @SerializedName("estado") val estado: String? = null,
    @SerializedName("buscar") val buscar: String? = null,
    @SerializedName("pagina") val pagina: Int? = null,
    @SerializedName("limite") val limite: Int? = null,
    @SerializedName("total_registros") val totalRegistros: Int? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("total_paginas") val totalPaginas: Int? = null,
    @SerializedName("hay_siguiente") val haySiguiente: Boolean? = null,
    @SerializedName("hay_anterior") val hayAnterior: Boolean? = null,
    @SerializedName("datos") val datos: List<T>? = null
)
