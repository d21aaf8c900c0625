package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.Cliente
import com.JalbeRia.mobile.domain.model.PaginatedResult
import com.JalbeRia.mobile.domain.repository.ClienteRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClienteRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : ClienteRepository {

    override suspend fun getClientes(buscar: String?): Result<List<Cliente>> = apiConfigManager.apiCall {
        apiService.getClientes(buscar?.trim()?.ifEmpty { null }, PaginatedResult.MAX_LIMIT)
            .bodyOrThrow().datos.orEmpty().map { it.toDomain() }
    }

    override suspend fun getCliente(coCli: String): Result<Cliente> = apiConfigManager.apiCall {
        apiService.getCliente(coCli.trim()).bodyOrThrow().toDomain()
    }
}
