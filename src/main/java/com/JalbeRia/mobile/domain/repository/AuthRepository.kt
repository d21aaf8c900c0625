/*
 * Authentication contract: the current SessionState as a StateFlow, a suspending wait for session
 * restore, login returning a Result, and logout.
 */
package com.JalbeRia.mobile.domain.repository

import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.SessionState
import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val sessionState: StateFlow<SessionState>
    suspend fun awaitSessionRestored(): SessionState
    suspend fun login(username: String, password: String): Result<AuthSession>
    suspend fun logout()
}
