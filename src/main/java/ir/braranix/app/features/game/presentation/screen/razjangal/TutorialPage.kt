package ir.braranix.app.features.game.presentation.screen.razjangal

import androidx.compose.runtime.Composable

/** A how-to-play page: title, body text, an optional tip and a composable illustration. */
internal class TutorialPage(
    val title: String,
    val body: String,
    val tip: String? = null,
    val art: @Composable () -> Unit,
)
