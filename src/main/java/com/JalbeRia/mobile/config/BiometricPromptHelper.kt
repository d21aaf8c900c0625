/*
 * Checks whether biometrics can be used and shows a fingerprint login prompt. showBiometricPrompt
 * needs a FragmentActivity, and findFragmentActivity can get one by unwrapping any Context.
 * isBiometricAvailable tests the same authenticator class the prompt uses. The result reaches the
 * caller only through the onSuccess or onError callbacks.
 */
package com.JalbeRia.mobile.config

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object BiometricPromptHelper {
    /**
     * Both the availability check and the prompt use this value, so they agree. BIOMETRIC_WEAK
     * also accepts biometrics that meet the strong class.
     */
    private const val ALLOWED_AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK

    fun isBiometricAvailable(context: Context): Boolean {
        // If the manager throws for any reason, the method returns false instead of passing the
        // exception on.
        return runCatching {
            val manager = BiometricManager.from(context)
            manager.canAuthenticate(ALLOWED_AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS
        }.getOrDefault(false)
    }

    fun findFragmentActivity(context: Context): FragmentActivity? {
        var current: Context? = context
        // Walks down the wrapper chain through baseContext. It returns null once it reaches a
        // context that is not a ContextWrapper without finding an activity.
        while (current is ContextWrapper) {
            if (current is FragmentActivity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    fun showBiometricPrompt(
        activity: FragmentActivity,
        username: String,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        // Both callbacks run on the main thread, so they can update the UI directly.
        val executor = ContextCompat.getMainExecutor(activity)

        val promptCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onSuccess()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Each of these codes means the prompt was dismissed rather than failed.
                // ERROR_NEGATIVE_BUTTON covers the "Usar contraseña" button set below.
                val errorsToIgnore = setOf(
                    BiometricPrompt.ERROR_CANCELED,
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON
                )
                if (errorCode in errorsToIgnore) {
                    onError(null) // Cancelación: no mostramos mensaje.
                } else {
                    onError(errString.toString()) // Error real → mostrar al usuario.
                }
            }
        }

        // Because device credentials are not allowed, the builder requires the negative button
        // text.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Ingresar con huella")
            .setSubtitle(if (username.isNotBlank()) "Usuario: $username" else "Autenticación biométrica")
            .setDescription("Coloque su huella dactilar en el sensor para iniciar sesión.")
            .setAllowedAuthenticators(ALLOWED_AUTHENTICATORS)
            .setNegativeButtonText("Usar contraseña")
            .build()

        // The prompt is shown right away, and its outcome arrives later in promptCallback.
        BiometricPrompt(activity, executor, promptCallback).authenticate(promptInfo)
    }
}
