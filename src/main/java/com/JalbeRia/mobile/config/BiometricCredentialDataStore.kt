/*
 * Gives any Context one lazily created, per-process Preferences DataStore, kept in a single named
 * file, for the biometric credential entries.
 */
package com.JalbeRia.mobile.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.biometricCredentialDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "jalberia_biometric_credentials_store"
)
