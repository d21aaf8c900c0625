/*
 * Stores encrypted session values (access token, refresh token, session id and user JSON) as
 * string preferences in a Preferences DataStore. readAll returns only the keys in ALL_KEYS that
 * are set. writeAll applies all given entries in one edit, and clear wipes the whole store.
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
 * Lee las entradas cifradas:
 * - enc_access_token
 * - enc_refresh_token
 * - enc_session_id
 * - enc_user_json
 */
class DataStoreEncryptedKeyValueStore(
    private val dataStore: DataStore<Preferences>
) : EncryptedKeyValueStore {

    companion object {
        /** Claves cifradas de tokens y sesión. */
        val ALL_KEYS = setOf(
            SessionManager.KEY_ACCESS_TOKEN,
            SessionManager.KEY_REFRESH_TOKEN,
            SessionManager.KEY_SESSION_ID,
            SessionManager.KEY_USER_JSON
        )
    }

    override suspend fun readAll(): Map<String, String> {
        // first() takes only the current value and does not watch for later changes.
        val prefs = dataStore.data.first()
        val result = mutableMapOf<String, String>()
        for (key in ALL_KEYS) {
            val prefKey = stringPreferencesKey(key)
            prefs[prefKey]?.let { result[key] = it }
        }
        return result
    }

    /**
     * Keys outside ALL_KEYS are still written, but readAll will not return them.
     */
    override suspend fun writeAll(entries: Map<String, String>) {
        dataStore.edit { prefs ->
            for ((key, value) in entries) {
                prefs[stringPreferencesKey(key)] = value
            }
        }
    }

    /**
     * Removes every preference in this DataStore, not just the four session keys.
     */
    override suspend fun clear() {
        dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
