/*
 * Shared number and date formatting plus the Compose pieces that the module screens are built
 * from. ModuleScaffold frames a screen. ModuleSearchField, CurrencyToggle and ModuleStatus sit at
 * its top, and ModuleCard and FacturaCard draw each row. Amounts always take the same path: a Bs
 * value goes through Factura.monto for the chosen currency, then formatMonto adds the symbol and
 * formatMoney lays out the digits with comma decimals and dot grouping. None of these composables
 * keeps state of its own. The currency flag, query text and loading flags come from the caller,
 * and every change goes back through the callbacks.
 */
package com.JalbeRia.mobile.presentation.components

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.domain.model.EstadoVencimiento
import com.JalbeRia.mobile.domain.model.Factura
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** "1.234,56" whatever the device locale, as amounts read in the ERP. */
fun formatMoney(value: Number): String {
    // Locale.ROOT only supplies the base symbols, and both separators are then overwritten, so the
    // output does not depend on the device. Examples: 1234.5 gives "1.234,50", 0 gives "0,00", and
    // a negative value keeps a leading minus, such as "-1.234,50".
    val symbols = DecimalFormatSymbols(Locale.ROOT).apply { decimalSeparator = ','; groupingSeparator = '.' }
    // DecimalFormat is not thread-safe, so each call makes its own.
    return DecimalFormat("#,##0.00", symbols).apply { roundingMode = RoundingMode.HALF_UP }.format(value)
}

/** An amount already converted by Factura.monto, with its currency: "Bs 1.234,56" or "$ 12,34". */
fun formatMonto(value: Double, enDolares: Boolean): String = (if (enDolares) "$ " else "Bs ") + formatMoney(value)

/** Whole quantities without decimals ("7"), fractional ones like money ("2,50"). */
fun formatCantidad(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else formatMoney(value)

/**
 * A null date, such as an invoice without an expiry, prints as a dash. Other dates print day
 * first, then month, then a four-digit year, separated by slashes. A new formatter is built on
 * every call.
 */
fun formatFecha(date: LocalDate?): String = date?.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) ?: "—"

/** Scaffold with the module's top bar; the back arrow and settings icon appear only with their callbacks. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModuleScaffold(
    title: String,
    onBack: (() -> Unit)? = null,
    onSettings: (() -> Unit)? = null,
    scrollable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The Scaffold's inner padding is applied first, so the column starts below the top bar and
    // not under it.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = {
                if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") }
            },
            actions = {
                if (onSettings != null) IconButton(onClick = onSettings) { Icon(Icons.Filled.Settings, "Configuración") }
            }
        )
    }) { padding ->
        val base = Modifier.padding(padding).fillMaxSize()
        // Scrolling is optional because the list screens put a LazyColumn inside and pass false: a
        // lazy list inside a vertically scrolling parent is measured with unbounded height and
        // fails. The detail screens pass true. The horizontal padding comes after the scroll
        // modifier, so it sits inside the scrolling area.
        Column(
            modifier = (if (scrollable) base.verticalScroll(rememberScrollState()) else base).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content
        )
    }
}

/** A card of text lines; clickable when [onClick] is given. */
@Composable
fun ModuleCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The body is built once as a lambda so that both Card calls below share it.
    val inner: @Composable () -> Unit = {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
    }
    // The Material3 Card that takes onClick is a separate overload with click semantics and a
    // ripple. The branch keeps cards without a callback plain instead of passing them a click that
    // does nothing.
    if (onClick != null) Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) { inner() }
    else Card(modifier = Modifier.fillMaxWidth()) { inner() }
}

@Composable
fun ModuleSearchField(value: String, onValueChange: (String) -> Unit, label: String) {
    // The field is controlled and keeps no text of its own. Each keystroke goes to onValueChange,
    // so the caller must feed the new value back through value, or typing shows nothing.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/** The filled button marks the currency in use. */
@Composable
fun CurrencyToggle(enDolares: Boolean, onChange: (Boolean) -> Unit) {
    // Both buttons call onChange, including the one already selected, so the callback can receive
    // the current value again.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each pair is the dollar flag and its label: Bs is false and $ is true, drawn in that
        // order from left to right.
        listOf(false to "Bs", true to "$").forEach { (dolares, label) ->
            if (dolares == enDolares) Button(onClick = { onChange(dolares) }) { Text(label) }
            else OutlinedButton(onClick = { onChange(dolares) }) { Text(label) }
        }
    }
}

/** A progress bar while loading, else the error text, else an empty-result note. */
@Composable
fun ModuleStatus(isLoading: Boolean, error: String?, isEmpty: Boolean = false) {
    // The order of the branches matters. While loading, any error and the empty note are hidden,
    // and an error hides the empty note. So the screens' isEmpty = list.isEmpty() only shows once
    // loading has ended without an error. With all three flags false, nothing is drawn.
    when {
        isLoading -> LinearProgressIndicator(Modifier.fillMaxWidth())
        error != null -> Text(error, color = MaterialTheme.colorScheme.error)
        isEmpty -> Text("No se encontraron resultados.")
    }
}

@Composable
fun EstadoVencimientoLabel(estado: EstadoVencimiento) {
    // Each state gets a fixed background and text colour pair rather than theme colours, so the
    // badge looks the same in every theme.
    val (background, content) = when (estado) {
        EstadoVencimiento.VIGENTE -> Color(0xFF2E7D32) to Color.White
        EstadoVencimiento.POR_VENCER -> Color(0xFFFFB300) to Color.Black
        EstadoVencimiento.VENCIDA -> Color(0xFFC62828) to Color.White
    }
    Surface(color = background, contentColor = content, shape = RoundedCornerShape(8.dp)) {
        Text(estado.label, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelMedium)
    }
}

/** Invoice header shared by the invoice list, its detail and accounts receivable. */
@Composable
fun FacturaCard(factura: Factura, enDolares: Boolean, onClick: (() -> Unit)? = null, badge: @Composable () -> Unit = {}) {
    // onClick goes straight to ModuleCard, so without it the card cannot be tapped. The badge sits
    // beside the invoice number and draws nothing by default.
    ModuleCard(onClick) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Factura N° ${factura.factNum}", style = MaterialTheme.typography.titleMedium)
            badge()
        }
        Text("${factura.cliDes} (${factura.coCli})")
        Text("Emisión: ${formatFecha(factura.fecEmis)}   Vence: ${formatFecha(factura.fecVenc)}")
        // Both amounts are converted with the invoice's own tasa before formatting. For example, a
        // saldo of 3650 Bs at a tasa of 36.5 shows as "$ 100,00" when dollars are chosen and as
        // "Bs 3.650,00" otherwise.
        Text("Total Neto: ${formatMonto(factura.monto(factura.totNeto, enDolares), enDolares)}")
        Text("Saldo: ${formatMonto(factura.monto(factura.saldo, enDolares), enDolares)}", style = MaterialTheme.typography.titleSmall)
    }
}
