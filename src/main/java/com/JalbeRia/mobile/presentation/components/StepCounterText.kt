/*
 * Draws a one-based progress label from the shared step index holder and the size of
 * tutorialSteps.
 */
package com.JalbeRia.mobile.presentation.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun StepCounterText(
    currentStepIndex: MutableIntState
) {
    // The stored index is zero-based, hence the + 1: with seven steps, index 0 shows "PASO 1 DE 7"
    // and index 6 shows "PASO 7 DE 7".
    Text(
        text = "GUÍA DE USO • PASO ${currentStepIndex.intValue + 1} DE ${tutorialSteps.size}",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
