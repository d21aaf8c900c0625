package com.JalbeRia.mobile.presentation.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext

/** Deep brand blue; dark enough for white text in both light and dark themes. */
internal val JalbeRiaBlue = Color(0xFF0B4F8A)

private val LightColors = lightColorScheme(
    primary = JalbeRiaBlue,
    primaryContainer = Color(0xFFD3E4FF),
    secondary = Color(0xFF00695C),
    tertiary = Color(0xFF9A5B00)
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFA3C9FF),
    onPrimary = Color(0xFF00315C),
    primaryContainer = Color(0xFF004882),
    secondary = Color(0xFF80CBC4),
    tertiary = Color(0xFFFFB95C)
)

/**
 * Green for "available" states. ColorScheme has no success role, so the shade follows the
 * surface's lightness to stay readable on dynamic schemes too.
 */
val ColorScheme.success: Color
    get() = if (surface.luminance() < 0.5f) Color(0xFF81C784) else Color(0xFF2E7D32)

@Composable
fun JalbeRiaTheme(dynamicColor: Boolean, content: @Composable () -> Unit) {
    val darkTheme = isSystemInDarkTheme()
    val context = LocalContext.current
    // Dynamic colours exist only from Android 12 (API 31); older devices keep the brand scheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        darkTheme -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
