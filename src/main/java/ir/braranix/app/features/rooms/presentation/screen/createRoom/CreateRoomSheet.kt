/*
 * Shows a modal bottom sheet where the user picks public or private visibility for a new room of
 * the given game and submits it. The composable renders entirely from the view model's state flow
 * and sends every user action back as a CreateRoomContract event through handleEvents. Two
 * collectors pass the model's effect and commonEffect streams to CreateRoomScreenHandler, together
 * with a bundle of screen controllers. When the state holds an already-in-room id, a confirm
 * dialog is drawn over the sheet, and each of its three outcomes sends a different event.
 */
package ir.braranix.app.features.rooms.presentation.screen.createRoom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppSelectableCard
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.rememberScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomVisibility

import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.parametersOf

@OptIn(ExperimentalMaterial3Api::class, KoinInternalApi::class)
@Composable
fun CreateRoomSheet(game: GameDto, onDismiss: () -> Unit) {
    val koin = getKoin()
    // Keyed on game, so recompositions keep the same view model instance and a new one is resolved
    // only when a different game is passed in.
    val model = remember(game) {
        // Resolved from Koin's root scope, with the game passed as a parameter.
        koin.scopeRegistry.rootScope.get<CreateRoomScreenViewModel> { parametersOf(game) }
    }
    val handler: CreateRoomScreenHandler = koinInject()
    val navigationController = LocalNavigationController.current
    val dialogController = LocalDialogController.current
    val bottomSheetController = LocalBottomSheetController.current
    val notificationController = LocalNotificationController.current
    val navigationStateReader = LocalNavigationStateReader.current
    // Bundles the five composition-local controllers so the handler can navigate and show dialogs,
    // sheets or notifications in response to effects.
    val controllers = rememberScreenControllers(
        navigationController,
        dialogController,
        bottomSheetController,
        notificationController,
        navigationStateReader,
    )

    // Each new state emission recomposes the sheet, so the selection, submitting flag, error and
    // dialog below all follow the model.
    val state by model.state.collectAsState()
    // skipPartiallyExpanded opens the sheet fully, with no half-expanded stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on model, so collection restarts with a new model and is cancelled when the sheet
    // leaves composition.
    LaunchedEffect(model) {
        model.effect.collect { handler.handleEffects(it, model, controllers) }
    }
    // Kept in its own LaunchedEffect because collect suspends until its flow ends, so a second
    // collect placed in the block above would never start while the first stream stays open.
    LaunchedEffect(model) {
        model.commonEffect.collect { handler.handleCommonEffect(it, controllers) }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = AppColors.surface,
    ) {
        // verticalScroll keeps the button reachable on short screens, and navigationBarsPadding
        // keeps it clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column {
                Text(
                    text = "ساخت اتاق",
                    color = AppColors.text,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Built from state.game rather than the game parameter; with minPlayers 3 and
                // maxPlayers 6 it reads the game name, then "3 تا 6 بازیکن".
                Text(
                    text = "${state.game.nameFa} - ${state.game.minPlayers} تا ${state.game.maxPlayers} بازیکن",
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Text(
                text = "چه کسانی می‌توانند ببینند؟",
                color = AppColors.text,
                style = MaterialTheme.typography.bodyMedium,
            )

            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AppSelectableCard(
                    title = "اتاق عمومی",
                    description = "در لیست باز هستند و هرکسی می‌تواند وارد شود",
                    icon = Icons.Default.Share,
                    selected = state.selectedVisibility == RoomVisibility.PUBLIC,
                    onClick = {
                        // Tapping the already selected card submits; otherwise it selects.
                        if (state.selectedVisibility == RoomVisibility.PUBLIC) {
                            // Prevents a second submit while a request is in flight, the same rule
                            // the primary button enforces through enabled.
                            if (!state.isSubmitting) {
                                model.handleEvents(CreateRoomContract.Event.OnSubmit)
                            }
                        } else {
                            model.handleEvents(CreateRoomContract.Event.OnVisibilitySelected(RoomVisibility.PUBLIC))
                        }
                    },
                )
                AppSelectableCard(
                    title = "اتاق خصوصی",
                    description = "فقط با کد وارد می‌شوند، در لیست عمومی نیست",
                    icon = Icons.Default.Lock,
                    selected = state.selectedVisibility == RoomVisibility.PRIVATE,
                    onClick = {
                        if (state.selectedVisibility == RoomVisibility.PRIVATE) {
                            // Same select-then-submit behaviour as the public card, for PRIVATE.
                            if (!state.isSubmitting) {
                                model.handleEvents(CreateRoomContract.Event.OnSubmit)
                            }
                        } else {
                            model.handleEvents(CreateRoomContract.Event.OnVisibilitySelected(RoomVisibility.PRIVATE))
                        }
                    },
                )
            }

            Text(
                text = "برای شروع بازی حداقل ۳ نفر لازم است، حداکثر ۶ نفر می‌توانند وارد شوند.",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )

            // The error line takes up space only while errorMessage is non-null.
            state.errorMessage?.let {
                Text(text = it, color = AppColors.error, style = MaterialTheme.typography.bodySmall)
            }

            // Every selection other than PUBLIC gets the private label.
            val submitLabel = if (state.selectedVisibility == RoomVisibility.PUBLIC)
                "ساخت اتاق عمومی"
            else
                "ساخت اتاق خصوصی"

            // Submits whichever visibility is currently selected, and is disabled rather than
            // guarded while isSubmitting is true.
            AppPrimaryButton(
                text = submitLabel,
                onClick = { model.handleEvents(CreateRoomContract.Event.OnSubmit) },
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // Drawn outside the ModalBottomSheet so it layers over it; the room id itself is not read
    // here, only whether it is present.
    if (state.alreadyInRoomDialogRoomId != null) {
        // Confirm returns to the existing room, the dismiss button leaves that room and retries
        // creation, and a back press or outside tap only sends the separate dismiss event.
        AppConfirmDialog(
            title = "شما از قبل در یک اتاق هستید",
            message = "می‌خوای برگردی به اتاقی که داخلش هستی؟",
            confirmText = "برگرد به اتاقت",
            dismissText = "نه، اتاق قبلی بسته شود و اتاق جدید بساز",
            onConfirm = { model.handleEvents(CreateRoomContract.Event.OnAlreadyInRoomDialogConfirm) },
            onDismiss = { model.handleEvents(CreateRoomContract.Event.OnAlreadyInRoomLeaveAndRetry) },
            onDismissRequest = { model.handleEvents(CreateRoomContract.Event.OnAlreadyInRoomDialogDismiss) },
        )
    }
}
