/*
 * Renders the home screen's game grid for tablets in two variants, both built on the shared
 * GameGrid with isWide set to true. The split variant also looks up the selected game in State
 * and, while one matches, shows a dialog for it. Everything the user does is sent back as Event
 * values through onEvent. The dialog is shown or hidden only by State: it disappears once a
 * recomposition no longer finds a matching game.
 */
package ir.braranix.app.features.home.presentation.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import ir.braranix.app.coreui.component.AppOutlinedButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.home.presentation.screen.home.HomeContract.Event
import ir.braranix.app.features.home.presentation.screen.home.HomeContract.State
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsScreen

/**
 * Grid-only tablet variant: a headline and the wide game grid, with no detail dialog, so no
 * selection lookup happens here.
 */
@Composable
fun HomeTabletGridLayout(
    state: State,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        Text(
            "بازی‌ها",
            style = MaterialTheme.typography.headlineSmall,
            color = AppColors.text
        )
        // Events from the grid, such as tapping a game, go through the same onEvent callback the
        // caller supplied.
        GameGrid(
            state = state,
            isWide = true,
            onEvent = onEvent
        )
    }
}

/**
 * Tablet layout: games grid, with the selected game's details shown in a dialog
 * (offline play, login hint or the open rooms list).
 */
@Composable
fun HomeTabletSplitLayout(
    state: State,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier
) {
    // Recomputed on every recomposition; it is null when selectedGameId is null or no game in the
    // list has that id, and in both cases no dialog is composed.
    val selected = state.games.firstOrNull { it.id == state.selectedGameId }

    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        Text(
            "بازی‌ها",
            style = MaterialTheme.typography.titleMedium,
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        GameGrid(
            state = state,
            isWide = true,
            onEvent = onEvent
        )
    }

    // The dialog is a sibling of the Column, so it is emitted only while the lookup above succeeds
    // and overlays the grid.
    if (selected != null) {
        // With usePlatformDefaultWidth off, the platform's default dialog width no longer limits
        // the content, so the Surface's fixed 480dp width applies.
        AppDialogWindow(
            onDismissRequest = { onEvent(Event.GameDetailDismissed) },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // The height is 85% of the space the dialog gets; in a window 1000dp tall, for
            // example, that is 850dp.
            Surface(
                modifier =
                    Modifier
                        .width(480.dp)
                        .fillMaxHeight(0.85f),
                shape = RoundedCornerShape(24.dp),
                color = AppColors.surface
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // SpaceBetween puts the game name at the start edge and the close button at
                    // the end edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            selected.nameFa,
                            style = MaterialTheme.typography.titleLarge,
                            color = AppColors.text,
                            fontWeight = FontWeight.Bold
                        )
                        // Sends the same event as tapping outside or pressing back, so every way
                        // of closing takes the same path through State.
                        IconButton(onClick = { onEvent(Event.GameDetailDismissed) }) {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = "Close"
                            )
                        }
                    }

                    // Offline option
                    if (OFFLINE_GAME_IDS.contains(selected.id)) {
                        // The dismissal event is sent before PlayOfflineClicked, so the handler
                        // clears the dialog before it receives the play request.
                        AppPrimaryButton(
                            text = "بازی آفلاین (بدون اینترنت)",
                            onClick = {
                                onEvent(Event.GameDetailDismissed)
                                onEvent(Event.PlayOfflineClicked(selected))
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Only one of the two branches is composed, so signed-out users never create
                    // an OpenRoomsScreen. Each branch takes the space left below the header and
                    // the optional offline button through weight(1f).
                    if (!state.isSignedIn) {
                        // Auth required for online play — inline login hint.
                        Column(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "برای بازی آنلاین وارد شو",
                                style = MaterialTheme.typography.titleSmall,
                                color = AppColors.text,
                                textAlign = TextAlign.Center
                            )
                            Text(
                                "اتاق‌های باز «${selected.nameFa}» بعد از ورود نمایش داده می‌شه.",
                                style = MaterialTheme.typography.bodySmall,
                                color = AppColors.textSecondary,
                                textAlign = TextAlign.Center
                            )
                            // As with the offline button, GameDetailDismissed comes first and
                            // LoginClicked second, and both carry the same selected game.
                            AppOutlinedButton(
                                text = "ورود / ثبت‌نام",
                                onClick = {
                                    onEvent(Event.GameDetailDismissed)
                                    onEvent(Event.LoginClicked(selected))
                                }
                            )
                        }
                    } else {
                        // Open rooms list for the selected game, embedded in the dialog.
                        val gameId = selected.id
                        // The screen object survives recompositions and is created again only when
                        // the game id changes. It is keyed on the id, so a new game object that
                        // keeps the same id still reuses the instance built from the earlier
                        // object.
                        val roomScreen = remember(gameId) { OpenRoomsScreen(selected) }
                        // The Box takes the leftover dialog height and pins the rooms content to
                        // its top-start corner.
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The embedded screen draws its own content inside this Box rather
                            // than as a separate destination.
                            roomScreen.Content()
                        }
                    }
                }
            }
        }
    }
}
