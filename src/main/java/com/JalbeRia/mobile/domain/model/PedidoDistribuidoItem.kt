package com.JalbeRia.mobile.domain.model

import java.math.BigDecimal

/** Un renglón del pedido registrado, ya asignado a un almacén. */
data class PedidoDistribuidoItem(
    val rengNum: Int,
    val coArt: String,
    val coAlma: String,
    val cantidad: Double,
    val precVta: BigDecimal,
    val precVta2: BigDecimal?,
    val neto: BigDecimal,
    val tipoImp: String
)

/** Pedido aceptado por el servidor, con sus renglones distribuidos por almacén. */
data class PedidoRegistrado(val factNum: String, val renglones: List<PedidoDistribuidoItem>)
