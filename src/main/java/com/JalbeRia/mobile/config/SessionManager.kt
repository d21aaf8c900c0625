package com.JalbeRia.mobile.config

import android.util.Log
import com.JalbeRia.mobile.domain.model.AuthSession
import com.JalbeRia.mobile.domain.model.AuthUser
import com.google.gson.Gson

/**
 * Keeps the signed-in session encrypted in [store] and in memory, so the interceptor can read the
 * token synchronously. isUnitTest only silences android.util.Log, which plain JVM tests lack.
 */
class SessionManager(
    private val store: EncryptedKeyValueStore,
    private val cryptoProvider: SessionCryptoProvider,
    private val gson: Gson,
    private val isUnitTest: Boolean
) {
    @Volatile
    private var session: AuthSession? = null

    val accessToken: String?
        get() = session?.accessToken

    suspend fun saveSession(newSession: AuthSession) {
        val entries = mutableMapOf(
            KEY_ACCESS_TOKEN to cryptoProvider.encrypt(newSession.accessToken),
            KEY_USER_JSON to cryptoProvider.encrypt(gson.toJson(newSession.usuario))
        )
        newSession.refreshToken?.let { entries[KEY_REFRESH_TOKEN] = cryptoProvider.encrypt(it) }
        newSession.sessionId?.let { entries[KEY_SESSION_ID] = cryptoProvider.encrypt(it) }
        // A previous session's optional entries must not survive into this one.
        store.clear()
        store.writeAll(entries)
        session = newSession
    }

    /** Returns null, and wipes the store, when the entries are missing or cannot be decrypted. */
    suspend fun restoreSession(): AuthSession? {
        val restored = runCatching {
            val raw = store.readAll()
            val token = raw[KEY_ACCESS_TOKEN]?.let(cryptoProvider::decrypt)
            val userJson = raw[KEY_USER_JSON]?.let(cryptoProvider::decrypt)
            if (token.isNullOrBlank() || userJson.isNullOrBlank()) {
                null
            } else {
                AuthSession(
                    accessToken = token,
                    refreshToken = raw[KEY_REFRESH_TOKEN]?.let(cryptoProvider::decrypt),
                    sessionId = raw[KEY_SESSION_ID]?.let(cryptoProvider::decrypt),
                    usuario = gson.fromJson(userJson, AuthUser::class.java)
                )
            }
        }.onFailure {
            if (!isUnitTest) Log.w(TAG, "Stored session unreadable; it is discarded.", it)
        }.getOrNull()
        if (restored == null) runCatching { store.clear() }
        session = restored
        return restored
    }

    suspend fun clearSession() {
        session = null
        store.clear()
    }

    companion object {
        private const val TAG = "SessionManager"
        const val KEY_ACCESS_TOKEN = "enc_access_token"
        const val KEY_REFRESH_TOKEN = "enc_refresh_token"
        const val KEY_SESSION_ID = "enc_session_id"
        const val KEY_USER_JSON = "enc_user_json"
    }
}
