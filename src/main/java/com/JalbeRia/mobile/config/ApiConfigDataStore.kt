package com.JalbeRia.mobile.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Changing this file name orphans the saved server settings.
 */
internal val Context.apiConfigDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "jalberia_api_config"
)
