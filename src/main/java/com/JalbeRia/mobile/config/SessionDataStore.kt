package com.JalbeRia.mobile.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Changing this file name orphans the saved session.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "jalberia_session_store"
)
