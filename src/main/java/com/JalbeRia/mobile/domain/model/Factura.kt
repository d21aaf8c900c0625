package com.JalbeRia.mobile.domain.model

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Montos en Bs; [tasa] es la tasa Bs/$ de la propia factura. */
data class Factura(
    val factNum: String,
    val coCli: String,
    val cliDes: String,
    val fecEmis: LocalDate?,
    val fecVenc: LocalDate?,
    val totNeto: Double,
    val saldo: Double,
    val tasa: Double,
    val renglones: List<FacturaRenglon> = emptyList()
) {
    /** Converts an amount in Bs to dollars by this invoice's rate; without a rate it stays in Bs. */
    fun monto(montoBs: Double, enDolares: Boolean): Double =
        if (enDolares && tasa > 0.0) montoBs / tasa else montoBs

    fun estadoVencimiento(hoy: LocalDate): EstadoVencimiento {
        val dias = fecVenc?.let { ChronoUnit.DAYS.between(hoy, it) } ?: return EstadoVencimiento.VIGENTE
        return when {
            dias < 0 -> EstadoVencimiento.VENCIDA
            dias <= 3 -> EstadoVencimiento.POR_VENCER
            else -> EstadoVencimiento.VIGENTE
        }
    }
}

data class FacturaRenglon(
    val rengNum: Int,
    val coArt: String,
    val artDes: String,
    val cantidad: Double,
    val coAlma: String,
    val precVta: Double,
    val neto: Double
)

enum class EstadoVencimiento(val label: String) { VIGENTE("Vigente"), POR_VENCER("Por vencer"), VENCIDA("Vencida") }
