/*
 * Renders a blocked user as a glass list row: avatar on the left, display name as title, a Persian
 * "blocked N days ago" subtitle, and an unblock button that hands control back through
 * onUnblockClick.
 */
package ir.braranix.app.features.players.presentation.screen.blockedUsers

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.features.messages.presentation.toPersianDigits
import ir.braranix.app.shared.safety.BlockedUserDto
import kotlin.ranges.coerceAtLeast
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * now defaults to the system clock in epoch milliseconds, and a caller can pass a fixed instant
 * instead.
 */
@OptIn(ExperimentalTime::class)
fun blockedAgoLabel(
    blockedAt: Long,
    
    now: Long = Clock.System.now().toEpochMilliseconds(),
): String {
    // Integer division truncates partial days, so 47 hours gives 1. A blockedAt later than now
    // yields a negative count, which is clamped to 0.
    val days = ((now - blockedAt) / DAY_MS).toInt().coerceAtLeast(0)
    // Any gap under one full day takes the "today" branch.
    return if (days == 0) {
        "مسدود شده امروز"
    } else {
        "مسدود شده در ${(days)} روز پیش".toPersianDigits()
    }
}

private const val DAY_MS = 86_400_000L

@Composable
fun BlockedUserRow(
    user: BlockedUserDto,
    onUnblockClick: () -> Unit,
) {
    // The subtitle is computed from the clock only when this composes, so it does not refresh by
    // itself.
    AppGlassListRow(
        title = user.displayName,
        subtitle = blockedAgoLabel(user.blockedAt),
        leading = {
            AppAvatar(
                avatarId = user.avatarId,
                size = 44.dp,
                ringColor = ringColorFor(user.avatarId),
            )
        },
        trailing = {
            AppSecondaryButton(
                text = "رفع مسدود",
                onClick = onUnblockClick,
            )
        },
    )
}
