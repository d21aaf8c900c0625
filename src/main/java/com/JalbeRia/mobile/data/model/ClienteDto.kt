package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.Cliente
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ClienteDto(
    @SerializedName("co_cli") @JsonAdapter(FlexibleStringAdapter::class) val coCli: String? = null,
    @SerializedName("cli_des") val cliDes: String? = null,
    @SerializedName("rif") val rif: String? = null,
    @SerializedName("direc1") val direc1: String? = null,
    @SerializedName("telefonos") val telefonos: String? = null,
    @SerializedName("saldo") @JsonAdapter(FlexibleDoubleAdapter::class) val saldo: Double? = null,
    @SerializedName("inactivo") @JsonAdapter(FlexibleBooleanAdapter::class) val inactivo: Boolean? = null,
    @SerializedName("cond_pag") val condPag: String? = null,
    @SerializedName("mont_cre") @JsonAdapter(FlexibleDoubleAdapter::class) val montCre: Double? = null,
    @SerializedName("co_ven") @JsonAdapter(FlexibleStringAdapter::class) val coVen: String? = null,
    @SerializedName("ven_des") val venDes: String? = null
) {
    fun toDomain() = Cliente(
        coCli = FormatUtils.cleanSqlString(coCli, "S/C"),
        cliDes = FormatUtils.cleanSqlString(cliDes, "SIN NOMBRE"),
        rif = FormatUtils.cleanSqlString(rif, "—"),
        direccion = FormatUtils.cleanSqlString(direc1, "—"),
        telefonos = FormatUtils.cleanSqlString(telefonos, "—"),
        saldo = saldo ?: 0.0,
        activo = inactivo != true,
        condicionPago = FormatUtils.cleanSqlString(condPag, "CONTADO"),
        limiteCredito = montCre ?: 0.0,
        vendedor = listOfNotNull(coVen?.trim(), venDes?.trim()).filter { it.isNotEmpty() }.joinToString(" - ").ifEmpty { "—" }
    )
}
