package com.JalbeRia.mobile.data.model

import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.AuthUser
import com.google.gson.annotations.SerializedName

data class LoginRequestDto(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)

data class AuthUserDto(
    @SerializedName("username") val username: String? = null,
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("rol") val rol: String? = null,
    @SerializedName("modulos") val modulos: List<String>? = null
) {
    fun toDomain(fallbackUsername: String) = AuthUser(
        username = username?.trim()?.ifEmpty { null } ?: fallbackUsername,
        nombre = nombre?.trim(),
        rol = rol?.trim(),
        modulos = modulos.orEmpty()
    )
}

data class LoginResponseDto(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("usuario") val usuario: AuthUserDto? = null
) {
    fun toDomain(username: String): AuthSession? = accessToken?.takeIf { it.isNotBlank() }?.let {
        AuthSession(it, refreshToken, sessionId, (usuario ?: AuthUserDto()).toDomain(username))
    }
}

data class ConfiguracionPublicaDto(
    @SerializedName("empresa") val empresa: String? = null,
    @SerializedName("rif") val rif: String? = null
)

data class HealthDto(
    @SerializedName("estado") val estado: String? = null,
    @SerializedName("mensaje") val mensaje: String? = null
)
