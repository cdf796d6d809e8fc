/*
 * Maps string avatar ids to bundled drawables and ring colors, then draws them as circular
 * avatars, small badges and a scrolling picker grid. The private lookup and ringColorFor both take
 * the same id string, but they are independent: an id with no drawable still gets its own ring
 * color. AppAvatar combines the two, AppAvatarGrid lays out many AppAvatar calls and reports taps
 * through onSelect, and the two badge composables are meant to be passed into the badge slot.
 */
package ir.braranix.app.coreui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.generated.resources.*
import ir.braranix.app.coreui.theme.AppColors
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Returns the `DrawableResource` for any avatar id (numeric 1..53 or bot-1..bot-5).
 * Unknown ids fall back to `avatar_01` instead of crashing.
 */
private fun drawableFor(avatarId: String): DrawableResource = when (avatarId) {
    "1" -> Res.drawable.avatar_01
    "2" -> Res.drawable.avatar_02
    "3" -> Res.drawable.avatar_03
    "4" -> Res.drawable.avatar_04
    "5" -> Res.drawable.avatar_05
    "6" -> Res.drawable.avatar_06
    "7" -> Res.drawable.avatar_07
    "8" -> Res.drawable.avatar_08
    "9" -> Res.drawable.avatar_09
    "10" -> Res.drawable.avatar_10
    "11" -> Res.drawable.avatar_11
    "12" -> Res.drawable.avatar_12
    "13" -> Res.drawable.avatar_13
    "14" -> Res.drawable.avatar_14
    "15" -> Res.drawable.avatar_15
    "16" -> Res.drawable.avatar_16
    "17" -> Res.drawable.avatar_17
    "18" -> Res.drawable.avatar_18
    "19" -> Res.drawable.avatar_19
    "20" -> Res.drawable.avatar_20
    "21" -> Res.drawable.avatar_21
    "22" -> Res.drawable.avatar_22
    "23" -> Res.drawable.avatar_23
    "24" -> Res.drawable.avatar_24
    "25" -> Res.drawable.avatar_25
    "26" -> Res.drawable.avatar_26
    "27" -> Res.drawable.avatar_27
    "28" -> Res.drawable.avatar_28
    "29" -> Res.drawable.avatar_29
    "30" -> Res.drawable.avatar_30
    "31" -> Res.drawable.avatar_31
    "32" -> Res.drawable.avatar_32
    "33" -> Res.drawable.avatar_33
    "34" -> Res.drawable.avatar_34
    "35" -> Res.drawable.avatar_35
    "36" -> Res.drawable.avatar_36
    "37" -> Res.drawable.avatar_37
    "38" -> Res.drawable.avatar_38
    "39" -> Res.drawable.avatar_39
    "40" -> Res.drawable.avatar_40
    "41" -> Res.drawable.avatar_41
    "42" -> Res.drawable.avatar_42
    "43" -> Res.drawable.avatar_43
    "44" -> Res.drawable.avatar_44
    "45" -> Res.drawable.avatar_45
    "46" -> Res.drawable.avatar_46
    "47" -> Res.drawable.avatar_47
    "48" -> Res.drawable.avatar_48
    "49" -> Res.drawable.avatar_49
    "50" -> Res.drawable.avatar_50
    "51" -> Res.drawable.avatar_51
    "52" -> Res.drawable.avatar_52
    "53" -> Res.drawable.avatar_53
    "bot-1" -> Res.drawable.bot_avatar_1
    "bot-2" -> Res.drawable.bot_avatar_2
    "bot-3" -> Res.drawable.bot_avatar_3
    "bot-4" -> Res.drawable.bot_avatar_4
    "bot-5" -> Res.drawable.bot_avatar_5
    else -> Res.drawable.avatar_01
}

/**
 * Deterministic ring color for an avatar id.
 * Numeric ids cycle through AppColors.avatarRingColors.
 * Bot ids are offset by 52 before indexing; unparsable ids use index of id 1.
 */
fun ringColorFor(avatarId: String): Color {
    // Plain integers, including "0" and negative values, are used as they are. Otherwise a "bot-"
    // prefix is stripped and 52 is added, so "bot-3" becomes 55. Anything still unparsable, such
    // as "abc" or "bot-x", becomes 1.
    val idNum = avatarId.toIntOrNull() ?: (avatarId.removePrefix("bot-").toIntOrNull()?.plus(52) ?: 1)
    // Kotlin's % keeps the sign of the dividend, so the extra "+ size, % size" step keeps the
    // index from going negative. With an 8-color list, "-3" gives (-4 % 8 + 8) % 8 = 4, and "0"
    // gives the last color, 7.
    val index = ((idNum - 1) % AppColors.avatarRingColors.size + AppColors.avatarRingColors.size) % AppColors.avatarRingColors.size
    // Each id that resolves to the same number gets the same color on every call, so a given
    // avatar keeps its ring color across screens.
    return AppColors.avatarRingColors[index]
}

/**
 * Bundled avatar with optional colored ring and selection state.
 *
 * Avatars are looked up against the local Res registry.
 *
 * @param size total diameter. Ring draws inside the bounds.
 * @param selected when true, ring is rendered in `AppColors.accent`.
 * @param showRing when false, no ring is drawn unless selected.
 * @param ringColor explicit ring color; falls back to [ringColorFor] when null.
 * @param badge optional slot rendered at bottom-end (e.g. AppCrownBadge or AppOnlineDotBadge).
 */
@Composable
fun AppAvatar(
    avatarId: String,
    modifier: Modifier = Modifier,
    size: Dp = 72.dp,
    selected: Boolean = false,
    showRing: Boolean = true,
    ringColor: Color? = null,
    badge: (@Composable () -> Unit)? = null,
) {
    // The outer Box fixes the avatar's footprint at the requested size, and the caller's modifier
    // (for example the grid's clickable) is applied before that size.
    Box(modifier = modifier.size(size)) {
        // The explicit ringColor wins. It is only used when the avatar is not selected, because
        // selection overrides the color further down.
        val resolvedRing = ringColor ?: ringColorFor(avatarId)
        // Selection takes priority over showRing, so a selected avatar always gets the thicker 3dp
        // ring. If neither is set, the width is 0dp.
        val ringStroke = when {
            selected -> 3.dp
            showRing -> 2.dp
            else -> 0.dp
        }
        // The color choice mirrors the stroke choice: accent when selected, otherwise the resolved
        // ring color, whether or not the ring is shown.
        val ringBrush = when {
            selected -> AppColors.accent
            else -> resolvedRing
        }

        // The image is clipped to a circle before the border is applied, so the ring follows the
        // same circle. ContentScale.Crop fills the circle without letterboxing.
        Image(
            painter = painterResource(drawableFor(avatarId)),
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .border(ringStroke, ringBrush, CircleShape),
            contentScale = ContentScale.Crop,
        )

        // The badge is optional. When no badge is given, only the image is drawn.
        if (badge != null) {
            // Because it comes after the Image in the same Box, the badge is drawn on top of the
            // avatar at its bottom-end corner.
            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                badge()
            }
        }
    }
}

/** Small accent-colored star badge. */
@Composable
fun AppCrownBadge(modifier: Modifier = Modifier) {
    // A 20dp accent circle with a 2dp border in the background color, which sets it apart from the
    // avatar it overlaps.
    Box(
        modifier = modifier
            .size(20.dp)
            .background(AppColors.accent, CircleShape)
            .border(2.dp, AppColors.background, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Unicode star glyph instead of an image asset.
        Text(
            text = "★",
            color = AppColors.background,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Small online/offline dot badge. */
@Composable
fun AppOnlineDotBadge(online: Boolean, modifier: Modifier = Modifier) {
    // A 14dp dot that uses the success color when online and the secondary text color otherwise,
    // with the same background-colored border as the crown badge.
    Box(
        modifier = modifier
            .size(14.dp)
            .background(
                if (online) AppColors.success else AppColors.textSecondary,
                CircleShape,
            )
            .border(2.dp, AppColors.background, CircleShape),
    )
}

/**
 * 4-row horizontally-scrolling avatar grid for the picker.
 */
@Composable
fun AppAvatarGrid(
    avatarIds: List<String>,
    selectedAvatarId: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll state is remembered, so the picker keeps its horizontal position across
    // recompositions.
    val scrollState = rememberScrollState()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Ids are split in order into columns of at most four. For example, 10 ids give columns of
        // 4, 4 and 2, so only the last column can be shorter.
        avatarIds.chunked(4).forEach { columnIds ->
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only an id equal to selectedAvatarId is drawn as selected, so a null selection
                // highlights nothing. Tapping an avatar passes its id to onSelect; the grid does
                // not track the selection itself.
                columnIds.forEach { id ->
                    AppAvatar(
                        avatarId = id,
                        selected = id == selectedAvatarId,
                        modifier = Modifier.clickable { onSelect(id) },
                    )
                }
            }
        }
    }
}
