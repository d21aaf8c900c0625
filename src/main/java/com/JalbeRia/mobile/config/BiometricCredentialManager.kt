/*
 * Keeps one username and password for biometric sign-in: each is encrypted separately by the
 * crypto provider, and both are written to the key-value store in one call, then decrypted on
 * read. One Mutex serializes saving, reading and clearing so none of them interleave. Reads return
 * null when either entry is absent or blank, and also wipe the store when decryption fails or
 * yields empty text.
 */
package com.JalbeRia.mobile.config

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class BiometricCredentialManager internal constructor(
    private val store: EncryptedKeyValueStore,
    private val cryptoProvider: SessionCryptoProvider
) {
    /**
     * Hilt uses this constructor, while the internal one lets a different store and crypto
     * provider be supplied.
     */
    @Inject
    constructor(
        @ApplicationContext context: Context,
        cryptoManager: KeystoreCryptoManager
    ) : this(
        store = DataStoreBiometricKeyValueStore(context.biometricCredentialDataStore),
        cryptoProvider = cryptoManager
    )

    private val mutex = Mutex()

    suspend fun saveCredentials(username: String, password: String): Unit = mutex.withLock {
        val cleanUser = username.trim()
        // A blank username or empty password is ignored without error, leaving any earlier pair
        // untouched; for example, "  " trims to empty.
        if (cleanUser.isEmpty() || password.isEmpty()) return@withLock
        val encUser = cryptoProvider.encrypt(cleanUser)
        val encPass = cryptoProvider.encrypt(password)
        store.writeAll(
            mapOf(
                KEY_ENC_BIO_USERNAME to encUser,
                KEY_ENC_BIO_PASSWORD to encPass
            )
        )
    }

    suspend fun getSavedCredentials(): BiometricSavedCredentials? = mutex.withLock {
        try {
            val raw = store.readAll()
            val encUser = raw[KEY_ENC_BIO_USERNAME]
            val encPass = raw[KEY_ENC_BIO_PASSWORD]
            if (encUser.isNullOrBlank() || encPass.isNullOrBlank()) return@withLock null
            val username = cryptoProvider.decrypt(encUser).trim()
            val password = cryptoProvider.decrypt(encPass)
            if (username.isEmpty() || password.isEmpty()) {
                store.clear()
                null
            } else {
                BiometricSavedCredentials(username, password)
            }
        } catch (_: Exception) {
            // Entries that cannot be read or decrypted are wiped
            runCatching { store.clear() }
            null
        }
    }

    /**
     * Not wrapped in the mutex because getSavedCredentials already takes it, and a kotlinx Mutex
     * is not reentrant. This check can also wipe unreadable entries.
     */
    suspend fun hasSavedCredentials(): Boolean = getSavedCredentials() != null

    suspend fun clearCredentials(): Result<Unit> = mutex.withLock {
        runCatching { store.clear() }
    }

    companion object {
        const val KEY_ENC_BIO_USERNAME = "enc_bio_username"
        const val KEY_ENC_BIO_PASSWORD = "enc_bio_password"
    }
}
