/*
 * Shows a full-width modal tutorial that pages through a fixed list of seven module descriptions,
 * one page at a time. The dialog owns the current page index as saveable state, reads the matching
 * entry from tutorialSteps and derives first/last flags from it. It then hands the entry, the
 * flags, the index holder and the dismiss callback to TutorialContent, which draws the card body.
 * StepCounterText reads the same index holder together with tutorialSteps.size, and
 * DialogButtonContent switches on the same last-step flag.
 */
package com.JalbeRia.mobile.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Fixed, ordered list of seven steps whose list order is the page order: index 0 is the welcome
 * step and index 6 (lastIndex) is the security step. Adding or removing entries changes the
 * counter total and which page counts as last, with no other change needed in this file.
 */
internal val tutorialSteps = listOf(
    TutorialModuleStep(
        kicker = "BIENVENIDA • PANEL PRINCIPAL",
        title = "Inicio y Navegación Rápida",
        subtitle = "Tu centro de control comercial en tiempo real",
        description = "Desde la pantalla de Inicio y la barra inferior puedes moverte al instante entre todas las áreas operativas de la empresa.",
        icon = Icons.Outlined.Dashboard,
        bullets = listOf(
            "Barra inferior con 4 secciones: Inicio, Clientes, Gestión y Más.",
            "Indicador superior en tiempo real que confirma si el servidor y la base de datos están conectados.",
            "Tarjetas de acceso directo para saltar en un toque a Clientes, Artículos, Facturas, Cuentas por Cobrar y Pedidos."
        )
    ),
    TutorialModuleStep(
        kicker = "MÓDULO 1 • CLIENTES",
        title = "Directorio y Ficha de Clientes",
        subtitle = "Consulta comercial y crediticia al instante",
        description = "Encuentra cualquier cliente de tu cartera escribiendo su nombre, código o RIF en el buscador inteligente.",
        icon = Icons.Outlined.PeopleOutline,
        bullets = listOf(
            "Búsqueda rápida con filtro automático mientras escribes.",
            "Visualiza de inmediato el saldo pendiente, estado (Activo/Inactivo) y condición de crédito.",
            "Toca cualquier cliente para abrir su ficha completa con dirección, teléfonos, límite de crédito y vendedor asignado."
        )
    ),
    TutorialModuleStep(
        kicker = "MÓDULO 2 • ARTÍCULOS",
        title = "Catálogo e Inventario",
        subtitle = "Disponibilidad real y precios actualizados",
        description = "Consulta el stock disponible para la venta y los precios oficiales directamente desde Profit Plus.",
        icon = Icons.Outlined.Inventory2,
        bullets = listOf(
            "Muestra la disponibilidad real para vender (Existencia física menos stock comprometido).",
            "Busca por código de artículo o descripción y desplázate con carga continua de páginas.",
            "Al tocar un artículo verás su ficha detallada con precios, unidad de medida, línea, categoría y desglose por almacén."
        )
    ),
    TutorialModuleStep(
        kicker = "MÓDULO 3 • FACTURAS",
        title = "Facturas y Conversión Bs ↔ $",
        subtitle = "Cabecera, tasa de cambio y renglones facturados",
        description = "Revisa el historial de facturación y alterna los importes entre Bolívares y Dólares con un solo toque.",
        icon = Icons.Outlined.Description,
        bullets = listOf(
            "Usa los botones 'Bs' y '$' en la parte superior para convertir automáticamente Total Neto y Saldo según la tasa de cada factura.",
            "Busca facturas por número de documento, código o nombre del cliente.",
            "Toca cualquier factura para ver todos sus renglones detallados (artículos, cantidades, almacén y precios en Bs o $)."
        )
    ),
    TutorialModuleStep(
        kicker = "MÓDULO 4 • CUENTAS POR COBRAR",
        title = "Cuentas por Cobrar y Vencimientos",
        subtitle = "Semáforo inteligente de cobranza pendiente",
        description = "Controla únicamente las facturas pendientes de pago (con saldo mayor a cero) y su estado de vencimiento.",
        icon = Icons.AutoMirrored.Outlined.ReceiptLong,
        bullets = listOf(
            "Etiqueta Verde (Vigente): la factura aún tiene más de 3 días antes de su fecha de vencimiento.",
            "Etiqueta Amarilla (Por vencer): faltan 3 días o menos para que venza la factura.",
            "Etiqueta Roja (Vencida): la fecha de vencimiento (fec_venc) ya fue superada. Incluye también el botón para ver saldos en Bs o $."
        )
    ),
    TutorialModuleStep(
        kicker = "MÓDULO 5 • PEDIDOS",
        title = "Toma de Pedidos en Línea",
        subtitle = "Envío directo y seguro hacia Profit Plus",
        description = "Crea pedidos para tus clientes validando existencias en tiempo real y evitando duplicados.",
        icon = Icons.Outlined.ShoppingCart,
        bullets = listOf(
            "Paso 1: Selecciona el cliente de tu cartera comercial.",
            "Paso 2: Agrega artículos al carrito (el sistema controla automáticamente que no superes el stock disponible).",
            "Paso 3: Revisa el total exacto, añade un comentario opcional y presiona confirmar para registrar el pedido en Profit Plus."
        )
    ),
    TutorialModuleStep(
        kicker = "SEGURIDAD Y AJUSTES • MÁS",
        title = "Huella Dactilar y Configuración",
        subtitle = "Acceso biométrico y reproducción de esta guía",
        description = "Tu sesión está protegida con cifrado de hardware y puedes personalizar la experiencia desde la pestaña 'Más'.",
        icon = Icons.Outlined.Fingerprint,
        bullets = listOf(
            "Ingreso con Huella: si tu teléfono tiene lector de huella, puedes desbloquear tu sesión o iniciar sesión con un toque.",
            "En 'Más → Configuración' puedes ajustar colores dinámicos y verificar el estado del servidor.",
            "¿Necesitas repasar esta guía? En 'Configuración' tienes el botón 'Ver tutorial de la aplicación' para abrirlo cuando quieras."
        )
    )
)

/**
 * Has no visibility flag of its own. The dialog is on screen for as long as the caller keeps this
 * call in composition, so onDismiss must make the caller stop calling it.
 */
@Composable
fun AppTutorialDialog(
    onDismiss: () -> Unit
) {
    // rememberSaveable keeps the index across configuration changes such as rotation, so the user
    // stays on the same page; each fresh entry into composition starts again at 0.
    val currentStepIndex = rememberSaveable { mutableIntStateOf(0) }
    // Indexing throws if the value ever leaves 0..lastIndex (0..6 here), so anything that writes
    // the state must keep it inside that range.
    val step = tutorialSteps[currentStepIndex.intValue]
    // Both flags are recomputed from the state on every recomposition. For example, index 6 gives
    // isFirstStep false and isLastStep true, and a one-entry list would make both true at once.
    val isFirstStep = currentStepIndex.intValue == 0
    val isLastStep = currentStepIndex.intValue == tutorialSteps.lastIndex

    // A back press calls onDismiss, but the Dialog does not hide itself. Taps outside the card are
    // ignored, so a stray touch cannot close the guide.
    Dialog(
        onDismissRequest = onDismiss,
        // Only the back button dismisses; the card sizes itself instead of using the platform width
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Because the platform width is turned off, fillMaxWidth spans the whole window. The
        // padding is applied before the card's own shape and background, so it acts as an 18dp
        // margin on each side and 24dp above and below.
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 24.dp),
            shape = RoundedCornerShape(26.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 8.dp)
        ) {
            // The state holder itself is passed, not its value, so a write made through it
            // recomposes this function and swaps step and both flags.
            TutorialContent(
                step = step,
                onDismiss = onDismiss,
                currentStepIndex = currentStepIndex,
                isFirstStep = isFirstStep,
                isLastStep = isLastStep
            )
        }
    }
}
