package com.JalbeRia.mobile.domain.model

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * disponible defaults once at construction (stockAct 10, stockCom 3 gives 7); copy() that changes
 * stockAct keeps the old disponible.
 */
data class Articulo(
    val coArt: String,
    val artDes: String,
    val modelo: String? = null,
    val coLin: String = "No asignada",
    val coCat: String = "No asignada",
    val stockAct: Double,
    val stockCom: Double = 0.0,
    val disponible: Double = stockAct - stockCom, // stockAct - stockCom
    val precVta1: Double,
    val precVta2: Double = 0.0,
    val precVta3: Double = 0.0,
    val precVta4: Double = 0.0,
    val precVta5: Double = 0.0,
    val uniVenta: String = "UND",
    val almPrin: String = "ALPT / ALPTP",
    val coAlma: String? = null,
    val desAlma: String? = null,
    val stockAlpt: Double? = null, // Stock directo de ALPT
    val stockAlptp: Double? = null, // Stock directo de ALPTP
    val almacenes: List<ArticuloAlmacenStock> = emptyList(), // Stock del producto por almacén
    val anulado: Boolean = false
) {
    // Precio 1 con dos decimales, redondeado HALF_UP
    val precVta1Decimal: BigDecimal get() = BigDecimal.valueOf(precVta1).setScale(2, RoundingMode.HALF_UP)

    /**
     * Devuelve el nombre de almacén "identificado" para mostrar en lista/detalle.
     * Si el artículo viene con almacenes, los lista todos (ej. "ALPT / ALPTP").
     * Si hay stock en ALPT o ALPTP directamente, los muestra (aunque sea 0).
     * Si no, cae al fallback clásico.
     */
    val almacenIdentificado: String get() {
        // The per-warehouse list outranks direct stock and coAlma, and keeps its order.
        if (almacenes.isNotEmpty()) {
            return almacenes.joinToString(" / ") { a ->
                // Código con la descripción entre paréntesis si la tiene
                if (!a.desAlma.isNullOrBlank()) {
                    "${a.coAlma} (${a.desAlma})"
                } else {
                    a.coAlma
                }
            }
        }

        // Priority: show warehouses if direct stock values were provided (even if 0)
        if (stockAlpt != null || stockAlptp != null) {
            val names = mutableListOf<String>()
            // Any non-null value adds the name, including 0 or negative stock, so "ALPT + ALPTP"
            // lists each warehouse whose stock was provided.
            if (stockAlpt != null) names.add("ALPT")
            if (stockAlptp != null) names.add("ALPTP")
            
            if (names.isNotEmpty()) return names.joinToString(" + ")
        }
        
        // A non-blank coAlma wins. Otherwise almPrin is used unless it is blank, "No especificado"
        // or the default "ALPT / ALPTP" (case-insensitive), which fall through to the generic
        // text.
        val base = coAlma?.takeIf { it.isNotBlank() } ?: almPrin.takeIf { it.isNotBlank() && !it.equals("No especificado", true) && !it.equals("ALPT / ALPTP", true) }
        
        if (base != null) {
            // Avoids repeating the description: base "ALPT", desAlma "Principal" gives "ALPT
            // (Principal)", but desAlma "alpt" leaves "ALPT".
            return if (!desAlma.isNullOrBlank() && !base.contains(desAlma, true)) {
                "$base ($desAlma)"
            } else base
        }
        
        // Si llegamos aqui tras las comprobaciones anteriores, se muestra un texto generico
        return if (stockAct > 0.0 || disponible > 0.0) "ALPT / ALPTP (Consolidado)" else "ALPT / ALPTP (Sin stock)"
    }
}
