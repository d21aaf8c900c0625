/*
 * Maps one warehouse stock record from JSON into the domain model, accepting alternate field names
 * and lenient number parsing, then deriving any missing quantity from the others.
 */
package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ArticuloAlmacenStockDto(
    @SerializedName(value = "co_alma", alternate = ["almacen", "alm_codigo"])
    @JsonAdapter(FlexibleStringAdapter::class)
    val coAlma: String? = null,
    @SerializedName(value = "des_alma", alternate = ["alma_des", "nombre_almacen"])
    val desAlma: String? = null,
    @SerializedName("stock_act")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockAct: Double? = null,
    @SerializedName("stock_com")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockCom: Double? = null,
    @SerializedName(value = "disponible", alternate = ["stock_disponible"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val disponible: Double? = null
) {
    fun toDomain(): ArticuloAlmacenStock {
        // With no stock_act, the available figure stands in for current stock, so a record with
        // only disponible 5 yields act 5, com 0, disp 5.
        val act = stockAct ?: disponible ?: 0.0
        val com = stockCom ?: 0.0
        // Derived only when absent: act 10 and com 3 give disp 7.
        val disp = disponible ?: (act - com)
        return ArticuloAlmacenStock(
            coAlma = FormatUtils.cleanSqlString(coAlma, "ALPT"),
            desAlma = desAlma?.trim()?.replace(Regex("\\s{2,}"), " ")?.takeIf { it.isNotEmpty() },
            stockAct = act,
            stockCom = com,
            disponible = disp
        )
    }
}
