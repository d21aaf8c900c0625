package com.JalbeRia.mobile.core

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/** Turns any failure of a server call into the Spanish text the screens show. */
object NetworkErrorMapper {
    data class MappedError(val httpCode: Int?, val userMessage: String)

    fun map(error: Throwable): MappedError = when (error) {
        is HttpException -> MappedError(error.code(), httpMessage(error.code()))
        // Configuration refusals carry their own message.
        is UnconfiguredServerException, is ProductionHttpsRequiredException ->
            MappedError(null, error.message ?: "Revise la configuración del servidor.")
        is SocketTimeoutException -> MappedError(null, "El servidor tardó demasiado en responder. Intente de nuevo.")
        is ConnectException, is UnknownHostException ->
            MappedError(null, "No hay conexión con el servidor. Verifique la red y la URL en Configuración.")
        is IOException -> MappedError(null, error.message ?: "Error de comunicación con el servidor.")
        else -> MappedError(null, error.message ?: "Ocurrió un error inesperado.")
    }

    private fun httpMessage(code: Int): String = when (code) {
        401 -> "Usuario o contraseña incorrectos, o la sesión expiró."
        403 -> "No tiene permiso para realizar esta operación."
        404 -> "El recurso solicitado no existe en el servidor."
        in 500..599 -> "Error interno del servidor ($code). Intente más tarde."
        else -> "El servidor respondió con un error ($code)."
    }
}
