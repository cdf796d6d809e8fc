/*
 * Describes one tutorial page: title, body, optional tip, and art.
 */
package ir.braranix.app.features.game.presentation.screen.mench

class TutorialPage(
    val title: String,
    val body: String,
    val tip: String? = null,
    val art: String,
)
