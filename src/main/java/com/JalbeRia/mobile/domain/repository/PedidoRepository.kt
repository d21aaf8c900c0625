package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.PedidoRegistrado

interface PedidoRepository {
    /** [cantidades] maps each article code to the quantity ordered. */
    suspend fun registrarPedido(coCli: String, cantidades: Map<String, Double>, comentario: String?): Result<PedidoRegistrado>
}
