/*
 * Keeps the app's API settings (base URL, environment, connect and read timeouts, dynamic colors)
 * and a tutorial flag in memory, backed by a preferences DataStore. updateConfig and
 * setUseDynamicColors set currentSnapshot and configFlow first, then persist the change. A
 * collector on the IO scope rebuilds the config whenever the stored preferences emit. The auth
 * token is held only in memory and survives each rebuild because it is copied from the current
 * snapshot.
 */
package com.JalbeRia.mobile.config

import android.content.Context
import com.JalbeRia.mobile.BuildConfig
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Singleton
class ApiConfigManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * SupervisorJob keeps a failure in one launched coroutine from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val defaultEnvironment = AppEnvironment.fromName(BuildConfig.DEFAULT_ENVIRONMENT)

    /**
     * Volatile because the IO collector writes this field while snapshot may be read from other
     * threads.
     */
    @Volatile
    private var currentSnapshot: ApiConfig = ApiConfig(
        baseUrl = ApiConfig.DEFAULT_BASE_URL,
        environment = defaultEnvironment
    )

    private val _configFlow = MutableStateFlow(currentSnapshot)
    val configFlow: StateFlow<ApiConfig> = _configFlow.asStateFlow()

    private val _showTutorialFlow = MutableStateFlow(false)
    val showTutorialFlow: StateFlow<Boolean> = _showTutorialFlow.asStateFlow()

    val snapshot: ApiConfig
        get() = currentSnapshot

    init {
        scope.launch {
            // has_seen_tutorial is read once, when the stored settings first load; the tutorial
            // then shows until it is dismissed.
            if (context.apiConfigDataStore.data.first()[KEY_HAS_SEEN_TUTORIAL] != true) _showTutorialFlow.value = true
            // Every emission, including the first, replaces both the snapshot and the flow value.
            // So after updateConfig, the persisted values arrive here again, already normalized.
            context.apiConfigDataStore.data.collect { prefs ->
                val config = prefs.toApiConfig(defaultEnvironment)
                currentSnapshot = config
                _configFlow.value = config
            }
        }
    }

    fun openTutorial() {
        _showTutorialFlow.value = true
    }

    suspend fun dismissTutorial() {
        _showTutorialFlow.value = false
        // A failed write is swallowed. The flag stays false in memory for this run, but the stored
        // flag stays unset, so the tutorial shows again on the next launch.
        runCatching {
            context.apiConfigDataStore.edit { prefs ->
                prefs[KEY_HAS_SEEN_TUTORIAL] = true
            }
        }
    }

    /**
     * Suspends until the stored preferences are first read, so callers get saved values instead of
     * the built-in defaults. It also refreshes the snapshot.
     */
    suspend fun awaitInitialized(): ApiConfig {
        val config = context.apiConfigDataStore.data
            .map { it.toApiConfig(defaultEnvironment) }
            .first()
        currentSnapshot = config
        _configFlow.value = config
        return config
    }

    suspend fun updateConfig(
        baseUrl: String,
        environment: AppEnvironment,
        connectTimeoutSeconds: Long,
        readTimeoutSeconds: Long,
        useDynamicColors: Boolean = currentSnapshot.useDynamicColors
    ): ApiConfig {
        // Copying from currentSnapshot keeps the auth token. Timeouts are clamped, so a value
        // above MAX_TIMEOUT_SECONDS is stored as MAX_TIMEOUT_SECONDS.
        val normalized = currentSnapshot.copy(
            baseUrl = ApiConfig.normalizeUrl(baseUrl, environment),
            environment = environment,
            connectTimeoutSeconds = connectTimeoutSeconds.coerceIn(ApiConfig.MIN_TIMEOUT_SECONDS, ApiConfig.MAX_TIMEOUT_SECONDS),
            readTimeoutSeconds = readTimeoutSeconds.coerceIn(ApiConfig.MIN_TIMEOUT_SECONDS, ApiConfig.MAX_TIMEOUT_SECONDS),
            useDynamicColors = useDynamicColors
        )

        // Memory is updated before the edit, so observers see the new config even if the write
        // throws. Unlike in dismissTutorial, that exception reaches the caller.
        currentSnapshot = normalized
        _configFlow.value = normalized

        context.apiConfigDataStore.edit { prefs ->
            prefs[KEY_BASE_URL] = normalized.baseUrl
            prefs[KEY_ENVIRONMENT] = normalized.environment.name
            prefs[KEY_CONNECT_TIMEOUT] = normalized.connectTimeoutSeconds
            prefs[KEY_READ_TIMEOUT] = normalized.readTimeoutSeconds
            prefs[KEY_DYNAMIC_COLORS] = normalized.useDynamicColors
        }
        return normalized
    }

    suspend fun setUseDynamicColors(enabled: Boolean) {
        val updated = currentSnapshot.copy(useDynamicColors = enabled)
        currentSnapshot = updated
        _configFlow.value = updated
        context.apiConfigDataStore.edit { prefs ->
            prefs[KEY_DYNAMIC_COLORS] = enabled
        }
    }

    /**
     * The token is never written to the DataStore, so it is lost when the process ends.
     */
    fun setRuntimeAuthToken(token: String?) {
        val updated = currentSnapshot.copy(authToken = token)
        currentSnapshot = updated
        _configFlow.value = updated
    }

    /**
     * Reads currentSnapshot for the token, which is why reloads keep a token set at runtime.
     */
    private fun Preferences.toApiConfig(defaultEnv: AppEnvironment): ApiConfig {
        val environment = AppEnvironment.fromName(
            this[KEY_ENVIRONMENT] ?: defaultEnv.name
        )

        // A missing, blank or placeholder stored URL falls back to the default.
        val storedUrl = this[KEY_BASE_URL]
        val baseUrl = if (storedUrl.isNullOrBlank() || storedUrl.contains(ApiConfig.PLACEHOLDER_MARKER, ignoreCase = true)) {
            ApiConfig.DEFAULT_BASE_URL
        } else {
            storedUrl
        }

        // Missing timeouts take their defaults, and dynamic colors default to true. Stored
        // timeouts are used here without being clamped again.
        return ApiConfig(
            baseUrl = baseUrl,
            environment = environment,
            connectTimeoutSeconds = this[KEY_CONNECT_TIMEOUT] ?: ApiConfig.DEFAULT_CONNECT_TIMEOUT_SECONDS,
            readTimeoutSeconds = this[KEY_READ_TIMEOUT] ?: ApiConfig.DEFAULT_READ_TIMEOUT_SECONDS,
            useDynamicColors = this[KEY_DYNAMIC_COLORS] ?: true,
            authToken = currentSnapshot.authToken
        )
    }

    companion object {
        /**
         * These strings name the stored entries. Renaming one makes previously saved values
         * unreadable.
         */
        private val KEY_BASE_URL = stringPreferencesKey("base_url")
        private val KEY_ENVIRONMENT = stringPreferencesKey("environment")
        private val KEY_CONNECT_TIMEOUT = longPreferencesKey("connect_timeout_seconds")
        private val KEY_READ_TIMEOUT = longPreferencesKey("read_timeout_seconds")
        private val KEY_DYNAMIC_COLORS = booleanPreferencesKey("use_dynamic_colors")
        private val KEY_HAS_SEEN_TUTORIAL = booleanPreferencesKey("has_seen_tutorial")
    }
}
