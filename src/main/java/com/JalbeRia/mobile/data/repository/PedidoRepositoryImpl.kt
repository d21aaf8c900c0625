package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.core.FormatUtils
import com.JalbeRia.mobile.data.model.PedidoRenglonRequestDto
import com.JalbeRia.mobile.data.model.PedidoRequestDto
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.PedidoRegistrado
import com.JalbeRia.mobile.domain.repository.PedidoRepository
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PedidoRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : PedidoRepository {

    override suspend fun registrarPedido(
        coCli: String,
        cantidades: Map<String, Double>,
        comentario: String?
    ): Result<PedidoRegistrado> = apiConfigManager.apiCall {
        val request = PedidoRequestDto(
            coCli = coCli,
            comentario = comentario?.trim()?.ifEmpty { null },
            renglones = cantidades.map { (coArt, cantidad) -> PedidoRenglonRequestDto(coArt, cantidad) }
        )
        val body = apiService.registrarPedido(request).bodyOrThrow()
        if (body.estado.equals("ERROR", ignoreCase = true)) {
            throw IOException(body.mensaje ?: "El servidor rechazó el pedido.")
        }
        PedidoRegistrado(
            factNum = FormatUtils.cleanSqlString(body.factNum, "S/N"),
            renglones = body.renglones.orEmpty().mapIndexed { index, dto -> dto.toDomain(index + 1) }
        )
    }
}
