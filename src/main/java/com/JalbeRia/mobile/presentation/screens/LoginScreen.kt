/*
 * Draws the sign-in form and drives fingerprint sign-in from the AuthViewModel's state flows. Text
 * edits, the remember switch and the submit button go straight to the view model, which answers
 * through loginUiState; the screen only reads that state back. Fingerprint sign-in can start two
 * ways, the button or a one-time automatic prompt. Both go through showPrompt, which passes the
 * prompt's success and error results to loginWithBiometrics and onBiometricPromptError.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.config.BiometricPromptHelper
import com.JalbeRia.mobile.presentation.viewmodel.AuthViewModel

@Composable
fun LoginScreen(authViewModel: AuthViewModel, onOpenSettings: () -> Unit) {
    // Kept as a State rather than a delegated value, so lambdas and child composables read
    // loginState.value when they run, not the snapshot taken at this composition; showPrompt
    // relies on this to get the current savedUsername.
    val loginState = authViewModel.loginUiState.collectAsStateWithLifecycle()
    val identity by authViewModel.corporateIdentity.collectAsStateWithLifecycle()
    val shouldAutoPrompt by authViewModel.shouldAutoPromptBiometrics.collectAsStateWithLifecycle()
    val state = loginState.value
    val context = LocalContext.current
    // Checked once per context rather than on every recomposition. The answer gates both the
    // automatic prompt and the fingerprint button.
    val biometricAvailable = remember(context) { BiometricPromptHelper.isBiometricAvailable(context) }
    // Each callback object is built once per view model, so the fields receive the same instance
    // on every recomposition.
    val onUsernameChange = remember(authViewModel) { UsernameChangeFunction(authViewModel) }
    val onPasswordChange = remember(authViewModel) { PasswordChangeFunction(authViewModel) }
    val onRememberChange = remember(authViewModel) { RememberBiometricsFunction(authViewModel) }

    // The prompt needs a FragmentActivity; without one (e.g. a plain context host) it is skipped.
    val showPrompt: () -> Boolean = {
        val activity = BiometricPromptHelper.findFragmentActivity(context)
        if (activity != null) {
            BiometricPromptHelper.showBiometricPrompt(
                activity, loginState.value.savedUsername, authViewModel::loginWithBiometrics, authViewModel::onBiometricPromptError
            )
        }
        activity != null
    }

    // Runs again whenever the flag, the view model's fingerprint permission or device support
    // changes. The automatic prompt therefore appears as soon as all three are true, for example
    // once loginUiState turns canUseBiometrics on.
    LaunchedEffect(shouldAutoPrompt, state.canUseBiometrics, biometricAvailable) {
        // The flag is consumed only once the prompt is really shown, so a later chance still gets it.
        if (shouldAutoPrompt && state.canUseBiometrics && biometricAvailable && showPrompt()) {
            authViewModel.consumeAutoPromptBiometrics()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        val typography = MaterialTheme.typography
        Text(identity.empresa, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center, style = typography.headlineMedium)
        identity.rif?.takeIf { it.isNotBlank() }?.let { Text("RIF: $it", style = typography.bodyMedium) }
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = state.usernameInput,
            onValueChange = onUsernameChange,
            label = { Text("Usuario") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.passwordInput,
            onValueChange = onPasswordChange,
            label = { Text("Contraseña") },
            singleLine = true,
            visualTransformation = if (state.isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { PasswordVisibilityButton(authViewModel, loginState) },
            modifier = Modifier.fillMaxWidth()
        )

        LabeledSwitch("Recordar con huella", state.rememberWithBiometrics, onRememberChange)

        state.userMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }

        // Disabled while a submission is in progress, so repeated taps cannot start a second login
        // before the first one ends.
        Button(
            onClick = authViewModel::submitLogin,
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            LoginButtonLabel(loginState)
        }

        // Shown only when the view model allows fingerprint sign-in and the device supports it.
        // The prompt still needs a FragmentActivity, and without one a tap does nothing.
        if (state.canUseBiometrics && biometricAvailable) {
            OutlinedButton(
                onClick = { showPrompt() },
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth().height(52.dp)
            ) {
                FingerprintButtonLabel(loginState)
            }
        }

        TextButton(onClick = onOpenSettings) {
            Text("Configuración del servidor")
        }
    }
}
