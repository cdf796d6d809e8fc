/*
 * Shows a player's name and avatar in an alert dialog. When both a user id and a game id are
 * given, it also fetches that user's stats from the profile repository and adds a played/won line
 * for that one game. The repository comes from the current Koin scope. A LaunchedEffect keyed on
 * the two ids writes the counts into Compose state, which the dialog body reads, so the stats line
 * appears only after a successful fetch.
 */
package ir.braranix.app.features.game.presentation.hud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.overlay.dialog.AppAlertDialog
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.currentKoinScope
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.close
import ir.braranix.app.coreui.generated.resources.profile

/**
 * Dialog showing a player's name and avatar, plus the played/won counts for
 * the given game when both stats ids are set.
 *
 * The [onViewProfile] button is only shown when [canViewProfile] is true.
 */
@Composable
fun PlayerProfileDialog(
    name: String,
    avatarId: String,
    canViewProfile: Boolean,
    onViewProfile: () -> Unit,
    onDismiss: () -> Unit,
    /** null skips the stats fetch */
    statsUserId: String? = null,
    /** Game whose played/win counts are shown; null skips the stats fetch */
    statsGameId: String? = null,
) {
    val scope = currentKoinScope()
    // Keyed on the scope so the repository is looked up once per scope rather than on every
    // recomposition.
    val repository = remember(scope) { scope.get<ProfileRepository>() }
    // Holds played first and wins second. Keying on both ids resets it to null when either
    // changes, so the previous game's counts are hidden until the new fetch finishes.
    var statsForGame by remember(statsUserId, statsGameId) { mutableStateOf<Pair<Int, Int>?>(null) }

    // A change to either id cancels the running fetch and starts a new one.
    LaunchedEffect(statsUserId, statsGameId) {
        // If either id is null, no request is made, the state stays null and no stats line is
        // drawn.
        val uid = statsUserId ?: return@LaunchedEffect
        val gid = statsGameId ?: return@LaunchedEffect
        val result = repository.getPlayerStats(uid)
        // Any non-success result leaves the state untouched.
        if (result is ApiResult.Success) {
            val entry = result.data.stats.firstOrNull { it.gameId == gid }
            // When no entry matches the game, this yields (0, 0), so a zero line is shown instead
            // of none.
            statsForGame = (entry?.played ?: 0) to (entry?.wins ?: 0)
        }
    }

    AppAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (canViewProfile) {
                // When canViewProfile is false this slot stays empty.
                TextButton(onClick = onViewProfile) {
                    Text(stringResource(Res.string.profile))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(Res.string.close))
            }
        },
        title = {
            Text(text = name)
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                AppAvatar(avatarId = avatarId, size = 72.dp)
                // For (12, 5), each digit is shifted into the block starting at 0x06F0 before
                // being placed in the formatted line.
                statsForGame?.let { (played, wins) ->
                    Text(
                        text = "${played.toPersianDigits()} \u0628\u0627\u0632\u06cc \u00b7 ${wins.toPersianDigits()} \u0628\u0631\u062f",
                        color = AppColors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        },
    )
}

// Maps ASCII digits to Extended Arabic-Indic (Persian) digits.
private fun Int.toPersianDigits(): String =
    toString().map { c -> if (c in '0'..'9') (c - '0' + 0x06F0).toChar() else c }.joinToString("")
