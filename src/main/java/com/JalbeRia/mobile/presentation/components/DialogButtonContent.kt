/*
 * Fills a row with the forward-action label. Every page except the last shows "Siguiente" followed
 * by a forward arrow, and the last page shows "¡Empezar a usar!" with no arrow.
 */
package com.JalbeRia.mobile.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DialogButtonContent(
    isLastStep: Boolean
) {
    Text(
        text = if (isLastStep) "¡Empezar a usar!" else "Siguiente",
        fontWeight = FontWeight.Bold
    )
    if (!isLastStep) {
        Spacer(Modifier.width(6.dp))
        // The arrow has a null contentDescription because the text beside it already names the
        // action.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
    }
}
