/*
 * Two health probes that return a HealthCheckResult directly, not wrapped in Result.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.HealthCheckResult

interface SystemHealthRepository {
    suspend fun checkBackend(): HealthCheckResult
    suspend fun checkSqlDatabase(): HealthCheckResult
}
