/*
 * Renders a metric card made of a short accent bar, an optional icon inside two nested tinted
 * circles, and three single-line texts (title, value, caption). Every size comes from the window's
 * compact flag. When isLoading is true, UIShimmerVisibility is handed a shimmer placeholder with
 * the same top-to-bottom stacking. The caller's modifier is passed to both the card and the
 * placeholder, so outer sizing applies in either state. The accent color drives every tint: 0.08
 * alpha for the backdrop gradient, 0.25 for the bar, and 0.15 and 0.10 for the icon rings.
 */
package ir.braranix.app.coreui.component.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.app.window.AppWindow
import ir.braranix.app.coreui.component.loading.UIShimmerBox
import ir.braranix.app.coreui.component.loading.UIShimmerVisibility
import ir.braranix.app.coreui.component.surface.AppSurface
import ir.braranix.app.coreui.designsystem.glass.appGlassBackground
import ir.braranix.app.coreui.designsystem.glass.appGlassBorderStroke

/**
 * KPI / metric card with an accent bar decoration, optional icon, and loading shimmer.
 * Pass title, value and caption in the calling language — the component does not localise.
 */
@Composable
fun AppSummaryMiniCard(
    title: String,
    value: String,
    caption: String,
    accentColor: Color,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    icon: (@Composable () -> Unit)? = null,
) {
    // The compact flag is read once here and every dimension below branches on it. For example,
    // compact gives 14dp corners, 10dp padding and 8dp gaps, while the wide layout gives 24dp,
    // 18dp and 14dp.
    val isCompact = AppWindow.current.isCompact
    val cardShape = RoundedCornerShape(if (isCompact) 14.dp else 24.dp)
    val innerPadding = if (isCompact) 10.dp else 18.dp
    val contentSpacing = if (isCompact) 8.dp else 14.dp
    val waveWidth = if (isCompact) 32.dp else 52.dp
    val waveHeight = if (isCompact) 5.dp else 8.dp
    val iconBoxSize = if (isCompact) 28.dp else 42.dp
    val labelSpacing = if (isCompact) 2.dp else 6.dp

    // The placeholder gets the same modifier and compact flag, so its footprint follows the
    // caller's constraints and the window class.
    UIShimmerVisibility(
        loading = isLoading,
        placeholder = { AppSummaryMiniCardShimmer(modifier, isCompact) },
    ) {
        // Both elevations are zero, so the edge comes only from the glass border stroke
        // (outlineVariant at 40% alpha) and the tinted backdrop.
        AppSurface(
            modifier = modifier,
            shape = cardShape,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = appGlassBorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)),
        ) {
            // The vertical gradient fades from the accent color at 8% alpha at the top to
            // transparent at the bottom, across the full card width.
            Box(
                modifier = Modifier.fillMaxWidth().appGlassBackground(
                    brush = Brush.verticalGradient(listOf(accentColor.copy(alpha = 0.08f), Color.Transparent)),
                ),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(innerPadding),
                    verticalArrangement = Arrangement.spacedBy(contentSpacing),
                ) {
                    // A 999.dp corner radius is far more than half of either bar height (5dp or
                    // 8dp), so both ends come out fully rounded as a pill, for example 32x5dp in
                    // compact mode.
                    Box(
                        modifier = Modifier
                            .width(waveWidth)
                            .height(waveHeight)
                            .appGlassBackground(accentColor.copy(alpha = 0.25f), androidx.compose.foundation.shape.RoundedCornerShape(999.dp)),
                    )
                    // No space is kept when icon is null, so the column loses the icon box and one
                    // spacing gap. In compact mode that is 28 + 8 = 36dp less height.
                    if (icon != null) {
                        AppSurface(
                            modifier = Modifier.size(iconBoxSize),
                            shape = CircleShape,
                            color = accentColor.copy(alpha = 0.15f),
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // The inner circle is fixed at 32.dp and does not follow
                                // isCompact. The icon is centered inside both circles.
                                AppSurface(
                                    modifier = Modifier.size(32.dp),
                                    shape = CircleShape,
                                    color = accentColor.copy(alpha = 0.10f),
                                ) {
                                    Box(contentAlignment = Alignment.Center) { icon() }
                                }
                            }
                        }
                    }
                    // Each text is limited to one line, so long strings do not wrap and the card's
                    // height depends only on the chosen styles. Title and value switch styles with
                    // isCompact, while caption always uses bodySmall.
                    Column(verticalArrangement = Arrangement.spacedBy(labelSpacing)) {
                        Text(
                            text = title,
                            style = if (isCompact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                        )
                        Text(
                            text = value,
                            style = if (isCompact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                        Text(
                            text = caption,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Keeps its own size table. Wide values match the card, but compact values differ (18dp corners,
 * 14dp padding, 34dp icon versus the card's 14, 10 and 28). It always draws an icon circle, even
 * when the card has no icon, and it draws no border.
 */
@Composable
private fun AppSummaryMiniCardShimmer(modifier: Modifier = Modifier, isCompact: Boolean) {
    val cardShape = RoundedCornerShape(if (isCompact) 18.dp else 24.dp)
    val innerPadding = if (isCompact) 14.dp else 18.dp
    val contentSpacing = if (isCompact) 10.dp else 14.dp
    val waveWidth = if (isCompact) 40.dp else 52.dp
    val waveHeight = if (isCompact) 6.dp else 8.dp
    val iconSize = if (isCompact) 34.dp else 42.dp
    val labelHeight = if (isCompact) 14.dp else 16.dp
    val valueHeight = if (isCompact) 22.dp else 28.dp

    AppSurface(
        modifier = modifier,
        shape = cardShape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(contentSpacing),
        ) {
            UIShimmerBox(
                modifier = Modifier.width(waveWidth).height(waveHeight),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(999.dp),
            )
            UIShimmerBox(
                modifier = Modifier.size(iconSize),
                shape = CircleShape,
            )
            // The three bars stand in for title, value and caption, at 45%, 30% and 42% of the
            // column width. Their heights roughly match the line heights of the matching text
            // styles.
            Column(verticalArrangement = Arrangement.spacedBy(if (isCompact) 6.dp else 8.dp)) {
                UIShimmerBox(
                    modifier = Modifier.fillMaxWidth(0.45f).height(labelHeight),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                )
                UIShimmerBox(
                    modifier = Modifier.fillMaxWidth(0.3f).height(valueHeight),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                )
                UIShimmerBox(
                    modifier = Modifier.fillMaxWidth(0.42f).height(if (isCompact) 12.dp else 14.dp),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                )
            }
        }
    }
}
