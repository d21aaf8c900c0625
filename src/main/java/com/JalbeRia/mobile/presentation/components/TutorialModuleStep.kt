package com.JalbeRia.mobile.presentation.components

import androidx.compose.ui.graphics.vector.ImageVector

/** One page of the tutorial: a short kicker above the title, then the text and its bullets. */
data class TutorialModuleStep(
    val kicker: String,
    val title: String,
    val subtitle: String,
    val description: String,
    val icon: ImageVector,
    val bullets: List<String>
)
