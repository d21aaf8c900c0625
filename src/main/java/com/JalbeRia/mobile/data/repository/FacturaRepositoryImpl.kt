package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.Factura
import com.JalbeRia.mobile.domain.model.PaginatedResult
import com.JalbeRia.mobile.domain.repository.FacturaRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FacturaRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : FacturaRepository {

    override suspend fun getFacturas(buscar: String?): Result<List<Factura>> = apiConfigManager.apiCall {
        apiService.getFacturas(buscar?.trim()?.ifEmpty { null }, PaginatedResult.MAX_LIMIT)
            .bodyOrThrow().datos.orEmpty().map { it.toDomain() }
    }

    override suspend fun getFactura(factNum: String): Result<Factura> = apiConfigManager.apiCall {
        apiService.getFactura(factNum.trim()).bodyOrThrow().toDomain()
    }

    // The server already filters by balance; the rule is kept here too so a paid invoice never
    // shows as receivable.
    override suspend fun getCuentasPorCobrar(buscar: String?): Result<List<Factura>> = apiConfigManager.apiCall {
        apiService.getCuentasPorCobrar(buscar?.trim()?.ifEmpty { null }, PaginatedResult.MAX_LIMIT)
            .bodyOrThrow().datos.orEmpty().map { it.toDomain() }.filter { it.saldo > 0.0 }
    }
}
