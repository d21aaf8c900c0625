/*
 * Probes two server health endpoints and turns each reply into a plain HealthCheckResult rather
 * than a Result. Both public checks go through check. It runs the call inside
 * apiConfigManager.apiCall and unwraps the body. On success, availability comes from the estado
 * field; on failure, the outcome is false with the mapped user message.
 */
package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.core.NetworkErrorMapper
import com.JalbeRia.mobile.data.model.HealthDto
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.HealthCheckResult
import com.JalbeRia.mobile.domain.repository.SystemHealthRepository
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class SystemHealthRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val apiConfigManager: ApiConfigManager
) : SystemHealthRepository {

    override suspend fun checkBackend(): HealthCheckResult = check("Servidor en línea") { apiService.getHealth() }

    override suspend fun checkSqlDatabase(): HealthCheckResult = check("Base de datos conectada") { apiService.getSqlHealth() }

    /**
     * An estado of "ok" in any letter case counts as available. A null mensaje falls back to
     * okMessage even when estado is not OK, so estado "DOWN" with no mensaje gives (false,
     * "Servidor en línea").
     */
    private suspend fun check(okMessage: String, call: suspend () -> Response<HealthDto>): HealthCheckResult =
        apiConfigManager.apiCall { call().bodyOrThrow() }.fold(
            onSuccess = { HealthCheckResult(it.estado.equals("OK", ignoreCase = true), it.mensaje ?: okMessage) },
            onFailure = { HealthCheckResult(false, NetworkErrorMapper.map(it).userMessage) }
        )
}
