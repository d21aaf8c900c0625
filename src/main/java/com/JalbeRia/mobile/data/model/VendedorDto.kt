package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.Vendedor
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VendedorDto(
    @SerializedName("co_ven") @JsonAdapter(FlexibleStringAdapter::class) val coVen: String? = null,
    @SerializedName("ven_des") val venDes: String? = null,
    @SerializedName("telefonos") val telefonos: String? = null
) {
    fun toDomain() = Vendedor(
        coVen = FormatUtils.cleanSqlString(coVen, "S/C"),
        venDes = FormatUtils.cleanSqlString(venDes, "SIN NOMBRE"),
        telefonos = FormatUtils.cleanSqlString(telefonos, "—")
    )
}
