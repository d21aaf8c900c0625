/*
 * Edits the server settings: base URL, environment, connect and read timeouts, and dynamic
 * colours, all held as input in SettingsViewModel's state. Every control writes straight to the
 * view model. Saving, testing the connection, resetting the template and opening the tutorial are
 * each a single view model call. Results come back through the same state as error and success
 * messages and as optional server and database health lines. LabeledSwitch is shared with the
 * login screen.
 */
package com.JalbeRia.mobile.presentation.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.JalbeRia.mobile.config.AppEnvironment
import com.JalbeRia.mobile.presentation.viewmodel.SettingsViewModel

/** The app bar takes no window insets: the NavHost's Scaffold already keeps the status bar clear. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Configuración") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Volver")
                }
            },
            windowInsets = WindowInsets(0.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = state.baseUrlInput,
                onValueChange = viewModel::onBaseUrlChange,
                label = { Text("URL del servidor") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth()
            )
            Text("Ambiente", style = MaterialTheme.typography.titleSmall)
            Row {
                // One option per AppEnvironment value. The whole row carries the click and the
                // radio-button semantics, and the RadioButton has no handler of its own, so the
                // row is the only touch target.
                AppEnvironment.entries.forEach { env ->
                    Row(
                        modifier = Modifier
                            .selectable(
                                selected = state.environment == env,
                                onClick = { viewModel.onEnvironmentChange(env) },
                                role = Role.RadioButton
                            )
                            .padding(end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = state.environment == env, onClick = null)
                        Spacer(Modifier.width(6.dp))
                        Text(environmentLabel(env))
                    }
                }
            }
            // Timeouts are kept as text, and this screen neither parses them nor checks their
            // range.
            NumberField(state.connectTimeoutInput, viewModel::onConnectTimeoutChange, "Tiempo de conexión (s)")
            NumberField(state.readTimeoutInput, viewModel::onReadTimeoutChange, "Tiempo de lectura (s)")
            LabeledSwitch("Colores dinámicos", state.useDynamicColors, viewModel::onDynamicColorsChange)

            // Error and success are separate fields, so both lines show if the state holds both.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.successMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            state.backendHealth?.let { HealthStatusLine("Servidor", it) }
            state.sqlHealth?.let { HealthStatusLine("Base de datos", it) }

            // Guardar has no enabled guard, so it can be pressed while a connection test is
            // running.
            Button(onClick = viewModel::saveConfiguration, modifier = Modifier.fillMaxWidth()) {
                Text("Guardar")
            }
            // Disabled while isTesting, so only one test runs at a time; the small spinner beside
            // the label shows that it is running.
            OutlinedButton(
                onClick = viewModel::testConnection,
                enabled = !state.isTesting,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (state.isTesting) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                Text("Probar conexión")
            }
            OutlinedButton(onClick = viewModel::resetToDefaultTemplate, modifier = Modifier.fillMaxWidth()) {
                Text("Restablecer plantilla")
            }
            TextButton(onClick = viewModel::openTutorial, modifier = Modifier.fillMaxWidth()) {
                Text("Ver tutorial de la aplicación")
            }
        }
    }
}

/**
 * A when over the enum with no else branch, so adding an AppEnvironment value fails to compile
 * until it gets a label here.
 */
private fun environmentLabel(env: AppEnvironment): String = when (env) {
    AppEnvironment.DEVELOPMENT -> "Desarrollo"
    AppEnvironment.PRODUCTION -> "Producción"
}

/**
 * KeyboardType.Number only chooses the keyboard. Pasted or typed text of any kind still reaches
 * onValueChange.
 */
@Composable
private fun NumberField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth()
    )
}

/** The whole row toggles, so the label is as easy to tap as the switch itself. */
@Composable
internal fun LabeledSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable reports the flipped value to onCheckedChange, so a tap while checked is true
    // passes false. The Switch has no handler and only mirrors checked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onCheckedChange, role = Role.Switch),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
