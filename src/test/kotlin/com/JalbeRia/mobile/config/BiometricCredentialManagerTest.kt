/*
 * Tests BiometricCredentialManager against an in-memory store and a reversible fake cipher, so
 * stored ciphertext can be compared literally.
 */
package com.JalbeRia.mobile.config

import com.JalbeRia.mobile.config.BiometricCredentialManager.Companion.KEY_ENC_BIO_PASSWORD as P
import com.JalbeRia.mobile.config.BiometricCredentialManager.Companion.KEY_ENC_BIO_USERNAME as U
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class BiometricCredentialManagerTest {
    class MemStore : EncryptedKeyValueStore {
        val map = mutableMapOf<String, String>()
        override suspend fun readAll() = map.toMap()
        /**
         * writeAll merges into the map instead of replacing it, so old keys stay until clear runs.
         */
        override suspend fun writeAll(entries: Map<String, String>) { map += entries }
        override suspend fun clear() = map.clear()
    }

    /** "x" + reversed text; anything without the "x" cannot be decrypted. */
    object FlipCrypto : SessionCryptoProvider {
        override fun encrypt(plainText: String) = "x" + plainText.reversed()
        /**
         * Text not starting with "x" fails the require with IllegalArgumentException. An empty
         * text fails earlier, on cipherText[0].
         */
        override fun decrypt(cipherText: String) = cipherText.removePrefix("x").reversed().also { require(cipherText[0] == 'x') }
    }

    private val store = MemStore()
    private val manager = BiometricCredentialManager(store, FlipCrypto)

    @Test
    fun savedCredentialsReadBackAndBlankInputIsIgnored() = runBlocking {
        // The username is trimmed but the password keeps its inner space: " luis " is stored as
        // "xsiul" and "p w" as "xw p".
        manager.saveCredentials(" luis ", "p w")
        assertEquals(mapOf(U to "xsiul", P to "xw p"), store.map)
        // A blank username, or an empty password below, must leave the first pair unchanged.
        manager.saveCredentials("  ", "otra")
        manager.saveCredentials("ana", "")
        assertEquals(BiometricSavedCredentials("luis", "p w"), manager.getSavedCredentials())
    }

    @Test
    fun undecryptableOrEmptyEntriesAreWiped() = runBlocking {
        // Three bad pairs: "siul" cannot be decrypted, "x" decrypts to an empty password, and "x
        // " decrypts to a blank username. Each must wipe the store.
        for ((user, pass) in listOf("siul" to "xp", "xsiul" to "x", "x  " to "xp")) {
            store.map += mapOf(U to user, P to pass)
            assertNull(manager.getSavedCredentials())
            assertTrue(store.map.isEmpty())
        }
    }
}
