/*
 * Draws a fixed-size 340×200 dp bank card in Compose showing the bank name, a chip, the grouped
 * card number, the holder name and an optional SHABA number. One check decides the palette. When a
 * glass backdrop is available for cards, the card uses theme container colors and drops its
 * shadow. Otherwise it uses fixed blue and gold colors with white content. Tapping the card number
 * or the SHABA copies the raw value to the system clipboard and then calls onCopyContent with a
 * fixed message, which the caller can show. Displayed digits go through the private
 * toPersianDigits helper, while copied text keeps the caller's original characters.
 */
package ir.braranix.app.coreui.component.card

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.braranix.app.coreui.component.image.UIIcon
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlassBackground
import ir.braranix.app.coreui.designsystem.glass.appGlassBorder
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_bank
import ir.braranix.app.coreui.generated.resources.fi_rr_wifi_alt

@Composable
fun BankCard(
    bankName: String?,
    cardNumber: String,
    shabaNumber: String?,
    accountHolderName: String,
    onCopyContent: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val backdrop = LocalAppGlassBackdrop.current
    // Frosted mode is on only when appGlassBackdrop returns a non-null value for the Cards
    // component with the current backdrop. This flag picks between every theme color and fixed
    // color below.
    val isFrostedRendering = appGlassBackdrop(AppGlassComponent.Cards, backdrop) != null
    val colorScheme = MaterialTheme.colorScheme
    // contentColor tints all text and icons, and the faint decorations and border are derived from
    // it. So a single switch keeps the foreground readable on either background.
    val contentColor = if (isFrostedRendering) colorScheme.onPrimaryContainer else Color.White
    
    // Each of the three gradient stops is chosen by the same flag, so the gradient is either
    // entirely theme-based or entirely fixed. The gradient has no start or end set, so it uses
    // linearGradient's default direction.
    val cardGradient = Brush.linearGradient(
        colors = listOf(
            if (isFrostedRendering) colorScheme.primaryContainer else Color(0xFF1A237E),
            if (isFrostedRendering) colorScheme.secondaryContainer else Color(0xFF3949AB),
            if (isFrostedRendering) colorScheme.tertiaryContainer else Color(0xFF5C6BC0),
        )
    )
    val clipboardManager = LocalClipboardManager.current

    // The clip comes before the background and border, so the gradient follows the 24 dp rounded
    // corners. It also trims the decorative circles, whose offsets push them past the card's
    // edges. In frosted mode the elevation is 0 dp, so no shadow is drawn.
    Box(
        modifier = modifier
            .width(340.dp)
            .height(200.dp)
            .shadow(
                elevation = if (isFrostedRendering) 0.dp else 16.dp,
                shape = RoundedCornerShape(24.dp),
                spotColor = Color(0xFF4A6FFF).copy(alpha = 0.3f),
                ambientColor = Color(0xFF4A6FFF).copy(alpha = 0.3f)
            )
            .clip(RoundedCornerShape(24.dp))
            .appGlassBackground(cardGradient)
            .appGlassBorder(1.dp, contentColor.copy(alpha = 0.1f), RoundedCornerShape(24.dp))
    ) {
        // Subtle Decorative elements
        Box(
            modifier = Modifier
                .size(150.dp)
                .offset(x = (-40).dp, y = (-50).dp)
                .appGlassBackground(contentColor.copy(alpha = 0.08f), CircleShape)
        )
        // align(BottomEnd) is applied before the offset, so this circle is anchored to the
        // bottom-end corner and then shifted 50 dp and 30 dp further out. Only part of it stays
        // visible inside the clipped card.
        Box(
            modifier = Modifier
                .size(180.dp)
                .align(Alignment.BottomEnd)
                .offset(x = 50.dp, y = 30.dp)
                .appGlassBackground(contentColor.copy(alpha = 0.05f), CircleShape)
        )

        // With 20 dp padding, the column has 160 dp of height. SpaceBetween places the bank row at
        // the top, the card number block at the bottom and the chip in the gap between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Top Section: Bank Info & NFC
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Bank Logo & Name
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    UIIcon(
                        icon = Res.drawable.fi_rr_bank,
                        modifier = Modifier.size(18.dp),
                        tint = contentColor
                    )
                    Spacer(Modifier.width(6.dp))
                    // A null bankName falls back to a fixed label, so the top row always has text
                    // next to the bank icon.
                    Text(
                        text = bankName ?: "بانک",
                        color = contentColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                
                // Contactless indicator
                UIIcon(
                    icon = Res.drawable.fi_rr_wifi_alt,
                    modifier = Modifier.size(20.dp),
                    tint = contentColor.copy(alpha = 0.7f)
                )
            }

            // Middle Section: Chip
            Box(
                modifier = Modifier
                    .size(width = 38.dp, height = 28.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .appGlassBackground(
                        Brush.verticalGradient(
                            colors = if (isFrostedRendering) {
                                // In frosted mode the chip gradient comes from the theme's
                                // secondary and tertiary colors, keeping it in the same palette as
                                // the card.
                                listOf(colorScheme.secondary, colorScheme.tertiary)
                            } else {
                                listOf(Color(0xFFF7D774), Color(0xFFD6A843))
                            }
                        )
                    )
            )

            // Bottom Section: Card Number & Account Holder
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Card Number (Grouped)
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // For example, cardNumber "6037991234567890" is split into "6037 9912 3456
                    // 7890" before its digits are converted. A length that is not a multiple of 4
                    // leaves a shorter last group. An empty string gives an empty line. The LTR
                    // provider keeps this block laid out left to right, even under a right-to-left
                    // locale.
                    val formattedNumber = cardNumber.chunked(4).joinToString(" ").toPersianDigits()
                    // The lambda is remembered with the clipboard, number and callback as keys, so
                    // it is rebuilt only when one of them changes. This keeps a stable onClick
                    // across recompositions.
                    val onCopyCardClick = remember(clipboardManager, cardNumber, onCopyContent) {
                        {
                            // The raw cardNumber is copied rather than formattedNumber. The
                            // clipboard gets the caller's own characters, without added spaces or
                            // converted digits.
                            clipboardManager.setText(AnnotatedString(cardNumber))
                            onCopyContent("شماره کارت کپی شد!")
                        }
                    }
                    Text(
                        text = formattedNumber,
                        modifier = Modifier.clickable(onClick = onCopyCardClick),
                        color = contentColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.5.sp
                    )
                }

                Spacer(Modifier.height(12.dp))

                // Name and Shaba in a row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // weight(1f) gives the name column all the width the SHABA column does not
                    // use. A long accountHolderName then scrolls through basicMarquee on its
                    // single line instead of pushing the SHABA out of view.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "CARD HOLDER",
                            color = contentColor.copy(alpha = 0.5f),
                            fontSize = 8.sp,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Text(
                            text = accountHolderName,
                            modifier = Modifier.basicMarquee(),
                            color = contentColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1
                        )
                    }

                    // A null shabaNumber removes the spacer and the whole SHABA column, so the
                    // name column fills the row alone.
                    if (shabaNumber != null) {
                        Spacer(Modifier.width(16.dp))
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End
                        ) {
                            Text(
                                text = "SHABA",
                                color = contentColor.copy(alpha = 0.5f),
                                fontSize = 8.sp,
                                style = MaterialTheme.typography.labelSmall
                            )
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                val formattedShaba =
                                    ("IR" + shabaNumber.chunked(4).joinToString(" ")).toPersianDigits()
                                val onCopyShabaClick = remember(clipboardManager, shabaNumber, onCopyContent) {
                                    {
                                        // The copied value is "IR" plus the raw shabaNumber, with
                                        // no grouping spaces or converted digits. This mirrors how
                                        // the card number is copied.
                                        clipboardManager.setText(AnnotatedString("IR$shabaNumber"))
                                        onCopyContent("شماره شبا کپی شد!")
                                    }
                                }
                                Text(
                                    text = formattedShaba,
                                    modifier = Modifier.clickable(onClick = onCopyShabaClick),
                                    color = contentColor.copy(alpha = 0.7f),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only the ten ASCII digits are changed. Each one's char code is shifted by 1728, so '0' (48)
 * becomes code 1776 and '9' (57) becomes 1785. The digits stay in the same order in a contiguous
 * range. Every other character, including spaces and letters, is copied as is. The builder is
 * sized to the input length because each character maps to exactly one character.
 */
private fun String.toPersianDigits(): String {
    val sb = StringBuilder(this.length)
    for (c in this) {
        if (c in '0'..'9') {
            sb.append((c.code + 1728).toChar())
        } else {
            sb.append(c)
        }
    }
    return sb.toString()
}
