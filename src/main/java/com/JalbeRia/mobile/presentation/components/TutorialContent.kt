/*
 * Draws one step of the tutorial: a scrollable block with the step counter, icon, kicker, title,
 * subtitle, description and bullets, followed by a fixed row of navigation buttons. The step index
 * is a MutableIntState owned by the caller, and the buttons change it directly without any bounds
 * check. The caller's step, isFirstStep and isLastStep must therefore be derived from that same
 * index, or the buttons could move it past either end.
 */
package com.JalbeRia.mobile.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.JalbeRia.mobile.presentation.theme.JalbeRiaBlue

@Composable
internal fun TutorialContent(
    step: TutorialModuleStep,
    onDismiss: () -> Unit,
    currentStepIndex: MutableIntState,
    isFirstStep: Boolean,
    isLastStep: Boolean
) {
    // weight(1f, fill = false) lets the inner column shrink to the space left over after the
    // button row without stretching beyond its own content. This is what keeps the buttons on
    // screen.
    Column(Modifier.padding(22.dp)) {
        // Only the text scrolls; the buttons stay in view however long the step or small the screen.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // StepCounterText draws white text, so the pill keeps the dark brand blue in every theme.
            Box(Modifier.background(JalbeRiaBlue, RoundedCornerShape(50))) {
                // The counter receives the live index state rather than a plain number.
                StepCounterText(currentStepIndex)
            }
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative, so it has no content description; the texts below carry
                // the meaning.
                Icon(step.icon, null, Modifier.size(30.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
            Text(step.kicker, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            Text(step.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(step.subtitle, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(step.description, style = MaterialTheme.typography.bodyMedium)
            // With an empty bullets list, nothing is added after the description.
            step.bullets.forEach { bullet ->
                Row {
                    Text("•  ", color = MaterialTheme.colorScheme.primary)
                    Text(bullet, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Atrás is hidden on the first step, so this button cannot move the index below that
            // step.
            if (!isFirstStep) {
                TextButton(onClick = { currentStepIndex.intValue -= 1 }) { Text("Atrás") }
            }
            // The spacer pushes the main button to the right edge whether or not Atrás is shown.
            Spacer(Modifier.weight(1f))
            // On the last step the same button closes the dialog instead of advancing, so the
            // index never goes beyond the last step through this button. DialogButtonContent
            // receives the same flag.
            Button(onClick = { if (isLastStep) onDismiss() else currentStepIndex.intValue += 1 }) {
                DialogButtonContent(isLastStep)
            }
        }
    }
}
