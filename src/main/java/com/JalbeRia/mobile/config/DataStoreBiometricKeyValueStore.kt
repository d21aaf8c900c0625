/*
 * Stores the two encrypted biometric credential entries as string preferences in a Preferences
 * DataStore. readAll reads one snapshot and returns only the keys in ALL_KEYS that are set.
 * writeAll saves its entries in one edit transaction, and clear empties the store.
 */
package com.JalbeRia.mobile.config

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Implementación de [EncryptedKeyValueStore] sobre Preferences DataStore.
 *
 * Lee las 2 entradas cifradas:
 * - enc_bio_username
 * - enc_bio_password
 */
class DataStoreBiometricKeyValueStore(
    private val dataStore: DataStore<Preferences>
) : EncryptedKeyValueStore {

    companion object {
        /** Claves cifradas de usuario y contraseña. */
        val ALL_KEYS = setOf(
            BiometricCredentialManager.KEY_ENC_BIO_USERNAME,
            BiometricCredentialManager.KEY_ENC_BIO_PASSWORD
        )
    }

    override suspend fun readAll(): Map<String, String> {
        val prefs = dataStore.data.first()
        val result = mutableMapOf<String, String>()
        // Missing keys are skipped, so the map can hold zero, one or two entries.
        for (key in ALL_KEYS) {
            val prefKey = stringPreferencesKey(key)
            prefs[prefKey]?.let { result[key] = it }
        }
        return result
    }

    /**
     * Keys are not checked against ALL_KEYS, so readAll never returns entries saved under other
     * names.
     */
    override suspend fun writeAll(entries: Map<String, String>) {
        dataStore.edit { prefs ->
            for ((key, value) in entries) {
                prefs[stringPreferencesKey(key)] = value
            }
        }
    }

    /**
     * Removes every preference in this DataStore, including keys outside ALL_KEYS.
     */
    override suspend fun clear() {
        dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
