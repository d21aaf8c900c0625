package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.Factura
import com.JalbeRia.mobile.domain.model.FacturaRenglon
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.time.LocalDate

data class FacturaDto(
    @SerializedName("fact_num") @JsonAdapter(FlexibleStringAdapter::class) val factNum: String? = null,
    @SerializedName("co_cli") @JsonAdapter(FlexibleStringAdapter::class) val coCli: String? = null,
    @SerializedName("cli_des") val cliDes: String? = null,
    @SerializedName("fec_emis") val fecEmis: String? = null,
    @SerializedName("fec_venc") val fecVenc: String? = null,
    @SerializedName("tot_neto") @JsonAdapter(FlexibleDoubleAdapter::class) val totNeto: Double? = null,
    @SerializedName("saldo") @JsonAdapter(FlexibleDoubleAdapter::class) val saldo: Double? = null,
    @SerializedName("tasa") @JsonAdapter(FlexibleDoubleAdapter::class) val tasa: Double? = null,
    @SerializedName("renglones") val renglones: List<FacturaRenglonDto>? = null
) {
    fun toDomain() = Factura(
        factNum = FormatUtils.cleanSqlString(factNum, "S/N"),
        coCli = FormatUtils.cleanSqlString(coCli, "S/C"),
        cliDes = FormatUtils.cleanSqlString(cliDes, "SIN NOMBRE"),
        fecEmis = parseDate(fecEmis),
        fecVenc = parseDate(fecVenc),
        totNeto = totNeto ?: 0.0,
        saldo = saldo ?: 0.0,
        tasa = tasa ?: 0.0,
        renglones = renglones.orEmpty().mapIndexed { index, it -> it.toDomain(index + 1) }
    )

    // SQL dates may come with a time part ("2026-12-01T00:00:00"); only the date is kept.
    private fun parseDate(value: String?): LocalDate? =
        value?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
}

data class FacturaRenglonDto(
    @SerializedName("reng_num") @JsonAdapter(FlexibleIntAdapter::class) val rengNum: Int? = null,
    @SerializedName("co_art") @JsonAdapter(FlexibleStringAdapter::class) val coArt: String? = null,
    @SerializedName("art_des") val artDes: String? = null,
    @SerializedName("total_art") @JsonAdapter(FlexibleDoubleAdapter::class) val totalArt: Double? = null,
    @SerializedName("co_alma") @JsonAdapter(FlexibleStringAdapter::class) val coAlma: String? = null,
    @SerializedName("prec_vta") @JsonAdapter(FlexibleDoubleAdapter::class) val precVta: Double? = null,
    @SerializedName("reng_neto") @JsonAdapter(FlexibleDoubleAdapter::class) val rengNeto: Double? = null
) {
    fun toDomain(fallbackIndex: Int) = FacturaRenglon(
        rengNum = rengNum ?: fallbackIndex,
        coArt = FormatUtils.cleanSqlString(coArt, "S/C"),
        artDes = FormatUtils.cleanSqlString(artDes, "SIN DESCRIPCIÓN"),
        cantidad = totalArt ?: 0.0,
        coAlma = FormatUtils.cleanSqlString(coAlma, "ALPT"),
        precVta = precVta ?: 0.0,
        neto = rengNeto ?: ((totalArt ?: 0.0) * (precVta ?: 0.0))
    )
}
