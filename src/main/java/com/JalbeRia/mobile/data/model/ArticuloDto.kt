package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.domain.model.Articulo
import com.JalbeRia.mobile.domain.model.ArticuloAlmacenStock
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class ArticuloDto(
    // ── Identificadores
    @SerializedName(value = "co_art", alternate = ["codigo_articulo", "codigo", "coArt", "cod_art", "art_cod"])
    @JsonAdapter(FlexibleStringAdapter::class)
    val coArt: String? = null,

    @SerializedName(value = "art_des", alternate = ["des_art", "descripcion", "nombre"])
    val artDes: String? = null,

    @SerializedName("modelo")
    val modelo: String? = null,

    @SerializedName(value = "co_lin", alternate = ["linea"])
    @JsonAdapter(FlexibleStringAdapter::class)
    val coLin: String? = null,

    @SerializedName(value = "co_cat", alternate = ["categoria"])
    @JsonAdapter(FlexibleStringAdapter::class)
    val coCat: String? = null,

    // ── Inventario
    @SerializedName(value = "stock_act", alternate = ["existencia_actual", "existencia"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockAct: Double? = null,

    @SerializedName(value = "stock_com", alternate = ["comprometido", "stock_comprometido"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockCom: Double? = null,

    @SerializedName(value = "disponible", alternate = ["stock_general", "stock_disponible", "existencia_disponible"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val disponible: Double? = null,

    // Precios de venta 1 a 5
    @SerializedName(value = "prec_vta1", alternate = ["precio", "precio_venta", "prec_vta", "precio1"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta1: Double? = 0.0,

    @SerializedName("prec_vta2")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta2: Double? = 0.0,

    @SerializedName("prec_vta3")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta3: Double? = 0.0,

    @SerializedName("prec_vta4")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta4: Double? = 0.0,

    @SerializedName("prec_vta5")
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val precVta5: Double? = 0.0,

    @SerializedName("uni_venta")
    val uniVenta: String? = null,

    @SerializedName(value = "alm_prin", alternate = ["almacen", "co_almacen"])
    @JsonAdapter(FlexibleStringAdapter::class)
    val almPrin: String? = null,

    // Alias explícito de almacén
    @SerializedName("co_alma")
    @JsonAdapter(FlexibleStringAdapter::class)
    val coAlma: String? = null,

    @SerializedName(value = "des_alma", alternate = ["alma_des", "nombre_almacen", "almacen_des"])
    val desAlma: String? = null,

    // Stock explícito de los almacenes ALPT / ALPTP
    @SerializedName(value = "stock_alpt", alternate = ["disponible_alpt", "alpt"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockAlpt: Double? = null,

    @SerializedName(value = "stock_alptp", alternate = ["disponible_alptp", "alptp"])
    @JsonAdapter(FlexibleDoubleAdapter::class)
    val stockAlptp: Double? = null,

    // Inventario por almacén (opcional)
    @SerializedName(value = "almacenes", alternate = ["stock_almacenes", "inventario_almacenes"])
    val almacenes: List<ArticuloAlmacenStockDto>? = null,

    @SerializedName("anulado")
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val anulado: Boolean? = false
) {
    // Builds the domain article in stages. Each stage feeds the next: stocks are resolved first,
    // then warehouses are mapped, then the label is chosen from the cleaned warehouse codes and
    // the mapped list.
    fun toDomain(): Articulo {
        // Trims the text and collapses runs of two or more whitespace characters into one space,
        // so "  X   Y " becomes "X Y". A blank result becomes null, not an empty string.
        val cleanModelo = modelo
            ?.trim()
            ?.replace(Regex("\\s{2,}"), " ")
            ?.ifEmpty { null }

        // If stock_act is missing, disponible is used instead. For example, only disponible=5
        // gives a current stock of 5. If both are missing, the value is 0.0.
        val resolvedStockAct = stockAct ?: (disponible ?: 0.0)
        // With stock_act 10, stock_com 3 and no disponible, the computed available stock is 7. It
        // goes negative when the committed stock exceeds the current stock, because nothing clamps
        // it.
        val resolvedStockCom = stockCom ?: 0.0
        // Si no llega el disponible, se calcula como actual menos comprometido
        val resolvedDisponible = disponible ?: (resolvedStockAct - resolvedStockCom)

        // Empty or whitespace-only codes become null here, so the label selection below falls
        // through to the next candidate.
        val cleanCoAlma = coAlma?.trim()?.ifEmpty { null }
        val cleanAlmPrin = almPrin?.trim()?.ifEmpty { null }
        val cleanDesAlma = desAlma
            ?.trim()
            ?.replace(Regex("\\s{2,}"), " ")
            ?.ifEmpty { null }

        // Sin lista de almacenes se construye una a partir de ALPT / ALPTP
        val mappedAlmacenes: List<ArticuloAlmacenStock> = almacenes
            ?.map { it.toDomain() }
            ?.takeIf { it.isNotEmpty() }
            ?: buildList {
                // This fallback also runs when the payload sends an empty warehouse list, because
                // takeIf turns an empty mapping into null. Each synthetic entry has no committed
                // stock, so its available stock equals its current stock.
                stockAlpt?.let {
                    add(
                        ArticuloAlmacenStock(
                            coAlma = "ALPT",
                            desAlma = "Almacén Principal Producto Terminado",
                            stockAct = it,
                            stockCom = 0.0,
                            disponible = it
                        )
                    )
                }
                // ALPTP is added only when its own stock arrived. Either entry, both entries, or
                // neither can appear.
                stockAlptp?.let {
                    add(
                        ArticuloAlmacenStock(
                            coAlma = "ALPTP",
                            desAlma = "Almacén Producto Terminado Planta",
                            stockAct = it,
                            stockCom = 0.0,
                            disponible = it
                        )
                    )
                }
            }

        // The label priority is co_alma, then alm_prin, then the joined codes of the mapped
        // warehouses, then a fixed text. For example, with no codes and both ALPT stocks present,
        // the label is "ALPT / ALPTP". With only stock_alptp present, it is "ALPTP".
        val resolvedAlmLabel = when {
            !cleanCoAlma.isNullOrBlank() -> cleanCoAlma
            !cleanAlmPrin.isNullOrBlank() -> cleanAlmPrin
            mappedAlmacenes.isNotEmpty() -> mappedAlmacenes.joinToString(" / ") { it.coAlma }
            else -> "ALPT / ALPTP"
        }

        // Each descriptive text field is passed to FormatUtils.cleanSqlString with its own
        // placeholder. stockAlpt and stockAlptp are copied as they arrived, so they can still be
        // null in the domain object.
        return Articulo(
            coArt = FormatUtils.cleanSqlString(coArt, "S/C"),
            artDes = FormatUtils.cleanSqlString(artDes, "SIN DESCRIPCIÓN"),
            modelo = cleanModelo,
            coLin = FormatUtils.cleanSqlString(coLin, "No asignada"),
            coCat = FormatUtils.cleanSqlString(coCat, "No asignada"),
            stockAct = resolvedStockAct,
            stockCom = resolvedStockCom,
            disponible = resolvedDisponible,
            precVta1 = precVta1 ?: 0.0,
            precVta2 = precVta2 ?: 0.0,
            precVta3 = precVta3 ?: 0.0,
            precVta4 = precVta4 ?: 0.0,
            precVta5 = precVta5 ?: 0.0,
            uniVenta = FormatUtils.cleanSqlString(uniVenta, "UND"),
            // Prioriza co_alma, luego alm_prin
            almPrin = resolvedAlmLabel,
            coAlma = cleanCoAlma,
            desAlma = cleanDesAlma,
            stockAlpt = stockAlpt,
            stockAlptp = stockAlptp,
            almacenes = mappedAlmacenes,
            anulado = anulado ?: false
        )
    }
}
