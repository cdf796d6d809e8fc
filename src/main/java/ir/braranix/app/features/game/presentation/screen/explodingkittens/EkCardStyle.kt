package ir.braranix.app.features.game.presentation.screen.explodingkittens

// Display metadata for a card: title, emoji, hint text and accent color.
data class EkCardStyle(
    val title: String,
    val emoji: String,
    val hint: String,
    /** ARGB accent color. */
    val colorArgb: Long,
)
