/*
 * Login session data and the three states a session can be in; only Authenticated carries tokens
 * and the user.
 */
package com.JalbeRia.mobile.domain.model

data class AuthSession(
    val accessToken: String,
    val refreshToken: String?,
    val sessionId: String?,
    val usuario: AuthUser
)

sealed interface SessionState {
    data object Initializing : SessionState
    data object Unauthenticated : SessionState
    data class Authenticated(val session: AuthSession) : SessionState
}
