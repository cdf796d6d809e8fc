/*
 * Defines the app's fixed color palette as constant Compose colors, grouped into surfaces, text
 * and status, avatar rings and chip pairs. Values are written as ARGB hex, so the first byte is
 * alpha. The nested Chip object reuses several top-level colors, and AppTheme maps most of them
 * into a Material color scheme.
 */
package ir.braranix.app.coreui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color palette of the app: dark blue surfaces, light text and a single
 * warm accent.
 */
object AppColors {
    // Surfaces
    val background        = Color(0xFF0E1438)
    /**
     * The top and bottom stops of the vertical gradient that AppTheme paints behind all content.
     */
    val backgroundGradientTop = Color(0xFF151A4A)
    val backgroundGradientBottom = Color(0xFF0A0E28)
    val surface           = Color(0xFF1B2560)
    val surfaceVariant    = Color(0xFF232E6E)

    // Text, accents and status
    val text              = Color(0xFFF2F4FF)
    val textSecondary     = Color(0xFFC4CCF2)
    val accent            = Color(0xFFFFB547)
    val accentSoft        = Color(0xFFFFD98A)
    val success           = Color(0xFF7CF0D4)
    val error             = Color(0xFFFF6B6B)
    /**
     * Alpha byte 0x33 is 51 of 255, about 20 percent white, so outlines tint whatever lies beneath
     * them.
     */
    val outline           = Color(0x33FFFFFF)

    // Avatar ring colors.
    val avatarRingColors = listOf(
        Color(0xFF7CF0D4),
        Color(0xFFFFB547),
        Color(0xFFFF8FA3),
        Color(0xFF8FB8FF),
        Color(0xFFC79CFF),
        Color(0xFF6FE0A0),
        Color(0xFFFFD166),
        Color(0xFF6FD6FF),
        Color(0xFFFF9F6F),
        Color(0xFFB7F07C),
    )

    /**
     * Background and foreground pairs for chips. Each tinted background is its foreground hue at
     * 0x33 alpha, and the accent and warning pairs are currently identical.
     */
    object Chip {
        val neutralBg = Color(0x1FFFFFFF)
        val neutralFg = textSecondary

        val accentBg = Color(0x33FFB547)
        val accentFg = accent

        val warningBg = Color(0x33FFB547)
        val warningFg = accent

        val successBg = Color(0x337CF0D4)
        val successFg = success

        val errorBg = Color(0x33FF6B6B)
        val errorFg = error
    }
}
