package com.JalbeRia.mobile.data.repository

import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.config.SessionManager
import com.JalbeRia.mobile.data.model.LoginRequestDto
import com.JalbeRia.mobile.data.remote.JalbeRiaApiService
import com.JalbeRia.mobile.data.remote.apiCall
import com.JalbeRia.mobile.data.remote.bodyOrThrow
import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.SessionState
import com.JalbeRia.mobile.domain.repository.AuthRepository
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val apiService: JalbeRiaApiService,
    private val sessionManager: SessionManager,
    private val apiConfigManager: ApiConfigManager
) : AuthRepository {

    private val _sessionState = MutableStateFlow<SessionState>(SessionState.Initializing)
    override val sessionState: StateFlow<SessionState> = _sessionState.asStateFlow()

    // The stored session is read once per process, by whoever asks first.
    private val restore = CoroutineScope(SupervisorJob() + Dispatchers.IO).async(start = CoroutineStart.LAZY) {
        val state = sessionManager.restoreSession()?.let { SessionState.Authenticated(it) } ?: SessionState.Unauthenticated
        // A login that finished meanwhile wins over what was stored.
        _sessionState.compareAndSet(SessionState.Initializing, state)
        _sessionState.value
    }

    override suspend fun awaitSessionRestored(): SessionState = restore.await()

    override suspend fun login(username: String, password: String): Result<AuthSession> = apiConfigManager.apiCall {
        val session = apiService.login(LoginRequestDto(username, password)).bodyOrThrow().toDomain(username)
            ?: throw IOException("El servidor no entregó un token de sesión.")
        sessionManager.saveSession(session)
        _sessionState.value = SessionState.Authenticated(session)
        session
    }

    override suspend fun logout() {
        runCatching { sessionManager.clearSession() }
        _sessionState.value = SessionState.Unauthenticated
    }
}
