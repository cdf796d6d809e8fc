/*
 * Builds the app's Material 3 theme from AppColors and wraps content in a full-screen gradient
 * background. The color scheme and shapes are top-level values created once. Typography depends on
 * a font loaded inside composition, so it is built through two chained remember helpers. The font
 * family is remembered first, then the typography is keyed on it, and AppTheme passes that result
 * to MaterialTheme.
 */
package ir.braranix.app.coreui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.iransanse_font

import org.jetbrains.compose.resources.Font

/**
 * Maps the palette onto Material roles. For example, primary is the warm accent and onPrimary is
 * the dark background, so content drawn on primary-colored components uses dark blue.
 */
private val AppColorScheme = darkColorScheme(
    primary = AppColors.accent,
    onPrimary = AppColors.background,
    background = AppColors.background,
    onBackground = AppColors.text,
    surface = AppColors.surface,
    onSurface = AppColors.text,
    surfaceVariant = AppColors.surfaceVariant,
    onSurfaceVariant = AppColors.textSecondary,
    error = AppColors.error,
    outline = AppColors.outline,
)

/**
 * Corner radii grow from small to large as 12, 20 and 28 dp.
 */
private val AppShapes = Shapes(
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(28.dp),
)

@Composable
private fun rememberAppFontFamily(): FontFamily {
    // All five entries load the same font resource and differ only in their declared weight. Each
    // weight used in the typography must appear here to map to this font.
    val regular = Font(Res.font.iransanse_font, FontWeight.Normal)
    val medium = Font(Res.font.iransanse_font, FontWeight.Medium)
    val semiBold = Font(Res.font.iransanse_font, FontWeight.SemiBold)
    val bold = Font(Res.font.iransanse_font, FontWeight.Bold)
    val extraBold = Font(Res.font.iransanse_font, FontWeight.ExtraBold)

    // Keyed on all five Font values, so the FontFamily instance is rebuilt only when one of them
    // compares unequal. Otherwise the dependent Typography would be rebuilt on every
    // recomposition.
    return remember(regular, medium, semiBold, bold, extraBold) {
        FontFamily(
            regular,
            medium,
            semiBold,
            bold,
            extraBold,
        )
    }
}

@Composable
private fun rememberAppTypography(): Typography {
    val fontFamily = rememberAppFontFamily()

    // Rebuilt only when the family instance changes, so the Typography stays the same object
    // across recompositions.
    return remember(fontFamily) {
        // Line heights are set explicitly, well above the font sizes. For example, bodyLarge uses
        // 28 sp over 16 sp, which is 1.75 times the size, and displayLarge uses 76 sp over 57 sp,
        // about 1.33 times.
        Typography(
            displayLarge = TextStyle(fontFamily = fontFamily, fontSize = 57.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 76.sp),
            displayMedium = TextStyle(fontFamily = fontFamily, fontSize = 45.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 60.sp),
            displaySmall = TextStyle(fontFamily = fontFamily, fontSize = 36.sp, fontWeight = FontWeight.Bold, lineHeight = 50.sp),
            headlineLarge = TextStyle(fontFamily = fontFamily, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 44.sp),
            headlineMedium = TextStyle(fontFamily = fontFamily, fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 40.sp),
            headlineSmall = TextStyle(fontFamily = fontFamily, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp),
            titleLarge = TextStyle(fontFamily = fontFamily, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp),
            titleMedium = TextStyle(fontFamily = fontFamily, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp),
            titleSmall = TextStyle(fontFamily = fontFamily, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp),
            bodyLarge = TextStyle(fontFamily = fontFamily, fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 28.sp),
            bodyMedium = TextStyle(fontFamily = fontFamily, fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp),
            bodySmall = TextStyle(fontFamily = fontFamily, fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 22.sp),
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp),
            labelSmall = TextStyle(fontFamily = fontFamily, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp),
        )
    }
}

/**
 * App-wide theme wrapper. Provides the dark palette, a soft vertical
 * gradient behind the content, and builds Material 3 typography from the
 * app font.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only typography is computed here. The color scheme and shapes are shared file-level
    // instances.
    MaterialTheme(
        colorScheme = AppColorScheme,
        shapes = AppShapes,
        typography = rememberAppTypography(),
    ) {
        // The Box is placed inside MaterialTheme, so content reads the theme. It fills the
        // available space, and the gradient runs from its top edge to its bottom edge behind the
        // content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            AppColors.backgroundGradientTop,
                            AppColors.backgroundGradientBottom,
                        ),
                    ),
                ),
        ) {
            // Content is drawn after the background, so it appears on top of the gradient.
            content()
        }
    }
}
