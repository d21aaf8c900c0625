/*
 * UI tests that drive the whole app through the Compose rule inherited from AppTest. They find
 * each control by its visible Spanish text and wait for the text each step should produce. Every
 * test starts with launch, and most then log in. Server checks go to StubServer's address, so the
 * status lines read as the stub answers. One test also reads the tutorial flag straight from the
 * DataStore, because the screen alone cannot show that the flag was written.
 */
package com.JalbeRia.mobile

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.JalbeRia.mobile.config.apiConfigDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Jobs 2, 7, 8, 15 and 16: settings, dashboard, tutorial, Gestión and Más. */
class ShellJobsTest : AppTest() {
    /**
     * performScrollTo brings the button into view inside its scrolling container before the click.
     * onNodeWithText fails if no node, or more than one node, carries the text.
     */
    private fun scrollClick(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun settingsBeforeSignInValidateSaveTestResetAndOpenTutorial() {
        launch()
        click("Configuración del servidor")
        waitText("URL del servidor")
        // Clearing the field should make Guardar refuse with the empty-URL message.
        rule.onNodeWithText("URL del servidor").performTextReplacement("")
        scrollClick("Guardar")
        waitText("La URL base del servidor no puede estar vacía.")
        rule.onNodeWithText("URL del servidor").performTextReplacement(StubServer.url.removePrefix("http://"))
        scrollClick("Guardar")
        waitText("Configuración guardada y aplicada correctamente.")
        scrollClick("Probar conexión")
        waitText("Servidor: Servidor en línea")
        waitText("Base de datos: Base de datos disponible", substring = true)
        // Resetting puts the template address back into the field, replacing the stub URL saved
        // above.
        scrollClick("Restablecer plantilla")
        waitText("http://203.0.113.10:8081/")
        scrollClick("Ver tutorial de la aplicación")
        waitText("PASO 1 DE 7", substring = true)
    }

    @Test
    fun tutorialShowsOnFirstRunStepsAndStaysDismissed() {
        // tutorialSeen = false makes this a first run, so the tutorial appears right after login.
        launch(tutorialSeen = false)
        login()
        waitText("PASO 1 DE 7", substring = true)
        click("Siguiente")
        waitText("PASO 2 DE 7", substring = true)
        click("Atrás")
        waitText("PASO 1 DE 7", substring = true)
        // From step 1, six Siguiente clicks reach step 7 of 7.
        repeat(6) { click("Siguiente") }
        waitText("PASO 7 DE 7", substring = true)
        click("¡Empezar a usar!")
        // The dialog counts as closed once no node shows "PASO".
        rule.waitUntil(5_000) { rule.onAllNodesWithText("PASO", substring = true).fetchSemanticsNodes().isEmpty() }
        // The dialog hides before the flag is written, so the test waits for the write.
        rule.waitUntil(5_000) { runBlocking { context.apiConfigDataStore.data.first()[booleanPreferencesKey("has_seen_tutorial")] } == true }
    }

    @Test
    fun dashboardShowsStatusAndOnlyTheUsersShortcuts() {
        launch()
        login(user = "vendedor1", password = "venta123")
        waitText("Hola, Carlos Pérez")
        waitText("Servidor: Servidor en línea")
        waitText("Base de datos: Base de datos disponible", substring = true)
        listOf("Artículos", "Pedidos", "Inicio", "Gestión", "Más").forEach { rule.onNodeWithText(it).assertExists() }
        // vendedor1's dashboard must lack these modules, which the other tests' default login is
        // not checked against.
        listOf("Facturas", "Cuentas por Cobrar").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        // Inicio shows the dashboard again from a module and from the dashboard's own entries.
        listOf("Pedidos" to "Paso 1: Seleccione el cliente", "Todos los módulos" to "Módulos", "Más opciones" to "Usuario: vendedor1")
            .forEach { (entry, shown) ->
                rule.onNodeWithText(entry).performScrollTo().performClick()
                // Each entry must reach its own screen, shown by the paired text, before Inicio is
                // pressed.
                waitText(shown)
                click("Inicio")
                waitText("Hola, Carlos Pérez")
            }
    }

    @Test
    fun gestionOpensModulesAndThePlaceholderLeadsToClientes() {
        launch()
        login()
        click("Gestión")
        waitText("Módulos")
        click("Vendedores")
        waitText("Buscar por nombre o código")
        rule.onNodeWithContentDescription("Volver").performClick()
        waitText("Módulos")
        // Reportes may lie past the visible part of the module list, so the scrollable list is
        // scrolled to it before the click.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Reportes"))
        click("Reportes")
        waitText("Este módulo estará disponible próximamente.")
        // Reportes only shows the placeholder, and its button must open the Clientes search.
        click("Ir a Clientes")
        waitText("Buscar por nombre, código o RIF")
    }

    @Test
    fun masShowsTheUserOpensSettingsAndLogsOut() {
        launch()
        login()
        click("Más")
        waitText("Usuario: admin")
        waitText("Servidor: Servidor en línea")
        click("Configuración")
        waitText("URL del servidor")
        rule.onNodeWithContentDescription("Volver").performClick()
        click("Cerrar sesión")
        waitText("Iniciar Sesión")
    }
}
