package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.PedidoDistribuidoItem
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.math.RoundingMode

data class PedidoDistribuidoDto(
    @SerializedName("reng_num")
    @JsonAdapter(FlexibleIntAdapter::class)
    val rengNum: Int?    = null,

    @SerializedName("co_art")
    @JsonAdapter(FlexibleStringAdapter::class)
    val coArt: String?   = null,

    @SerializedName("co_alma")
    @JsonAdapter(FlexibleStringAdapter::class)
    val coAlma: String?  = null,

    @SerializedName("cantidad")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val cantidad: Double? = null,

    @SerializedName("prec_vta")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta: Double? = null,

    @SerializedName("prec_vta2")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta2: Double? = null,

    @SerializedName("neto")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val neto: Double?    = null,

    @SerializedName("tipo_imp")
    @JsonAdapter(FlexibleStringAdapter::class)
    val tipoImp: String? = null
) {
    /**
     * fallbackIndex is used only when reng_num is null. precVta2 stays null when missing, while
     * precVta and neto become 0.00. BigDecimal.valueOf goes through the double's decimal string,
     * so 12.345 rounds HALF_UP to 12.35. cantidad is passed through unrounded.
     */
    fun toDomain(fallbackIndex: Int): PedidoDistribuidoItem {
        return PedidoDistribuidoItem(
            rengNum  = rengNum ?: fallbackIndex,
            coArt    = FormatUtils.cleanSqlString(coArt, "S/C"),
            coAlma   = FormatUtils.cleanSqlString(coAlma, "ALPT"),
            cantidad = cantidad ?: 0.0,
            precVta  = BigDecimal.valueOf(precVta ?: 0.0).setScale(2, RoundingMode.HALF_UP),
            precVta2 = precVta2?.let { BigDecimal.valueOf(it).setScale(2, RoundingMode.HALF_UP) },
            neto     = BigDecimal.valueOf(neto ?: 0.0).setScale(2, RoundingMode.HALF_UP),
            tipoImp  = FormatUtils.cleanSqlString(tipoImp, "—")
        )
    }
}
