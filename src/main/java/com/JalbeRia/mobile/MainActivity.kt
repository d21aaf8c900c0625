/*
 * Starts the app's Compose UI edge to edge and wraps MainScreen in JalbeRiaTheme. The theme's
 * dynamic-color flag follows ApiConfigManager.configFlow, so the theme recomposes whenever that
 * config changes.
 */
package com.JalbeRia.mobile

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.config.ApiConfigManager
import com.JalbeRia.mobile.presentation.theme.JalbeRiaTheme
import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Entrada principal de la app.
 *
 * El tema se recompone cuando cambia la configuración (colores dinámicos).
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills this in during super.onCreate, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiConfigManager: ApiConfigManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            // Collection pauses while the lifecycle is below STARTED.
            val apiConfig by apiConfigManager.configFlow.collectAsStateWithLifecycle()
            JalbeRiaTheme(dynamicColor = apiConfig.useDynamicColors) {
                MainScreen()
            }
        }
    }
}
