package com.JalbeRia.mobile.data.remote

import com.JalbeRia.mobile.config.ApiConfigManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * Runs one server call the way ArticuloRepositoryImpl does: on IO, after the stored settings have
 * loaded, with failures as Result and cancellation still cancelling.
 */
internal suspend fun <T> ApiConfigManager.apiCall(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
    awaitInitialized()
    runCatching { block() }.onFailure { if (it is CancellationException) throw it }
}

internal fun <T> Response<T>.bodyOrThrow(): T {
    if (!isSuccessful) throw HttpException(this)
    return body() ?: throw java.io.IOException("El servidor devolvió una respuesta vacía.")
}
