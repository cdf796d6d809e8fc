/*
 * Shows a bottom sheet for entering a room code and sends every user action to the view model as a
 * JoinByCodeContract event through handleEvents. The view model's state drives what is drawn: the
 * typed code, the error text, the submit-button state, a shake of the input and two dialogs. Its
 * two effect streams are collected in separate coroutines and passed to the handler along with the
 * screen controllers. The sheet never closes itself; it only reports dismissal to the caller.
 */
package ir.braranix.app.features.rooms.presentation.screen.joinByCode

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppOtpInput
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.component.AppUpdateDialog
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.base.rememberScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.platform.AppInfo
import org.koin.compose.getKoin
import org.koin.compose.koinInject

/**
 * Sets both the number of input cells and the exact length the join button requires, so changing
 * it changes both together.
 */
private const val CODE_LENGTH = 6

/**
 * Bottom sheet for joining a room using a 6-character code: an OTP input,
 * a button to paste the code from the clipboard, and a primary join button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun JoinByCodeSheet(onDismiss: () -> Unit) {
    val koin = getKoin()
    // Kept in remember so recompositions reuse one instance; whether a fresh koin.get call would
    // return a new instance depends on how it is declared in Koin.
    val viewModel = remember { koin.get<JoinByCodeScreenViewModel>() }
    val handler = koinInject<JoinByCodeScreenHandler>()
    // This one controllers bundle is given to the handler for both specific and common effects.
    val controllers = rememberScreenControllers(
        LocalNavigationController.current,
        LocalDialogController.current,
        LocalBottomSheetController.current,
        LocalNotificationController.current,
        LocalNavigationStateReader.current,
    )
    val state by viewModel.state.collectAsState()
    // Skipping the partial state makes the sheet open fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The clipboard is read only inside the paste button's click handler, not during composition.
    val clipboard = LocalClipboardManager.current

    // Subscribe to ViewModel effects and common effects, dispatching via the handler.
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, so collection starts once and restarts only if a different view
        // model instance is supplied.
        viewModel.effect.collect { effect ->
            handler.handleEffects(effect, viewModel, controllers)
        }
    }
    LaunchedEffect(viewModel) {
        viewModel.commonEffect.collect { effect ->
            handler.handleCommonEffect(effect, controllers)
        }
    }

    // OTP shake animation — fired when state.shakeTrigger changes to a non-zero value.
    val shakeOffset = remember { Animatable(0f) }
    LaunchedEffect(state.shakeTrigger) {
        // The effect also runs on first composition, so this check stops a shake when the sheet
        // opens with the initial zero.
        if (state.shakeTrigger == 0) return@LaunchedEffect
        // Because LaunchedEffect reruns only when its key changes, the view model must emit a new
        // value each time, for example by incrementing. A new value mid-shake cancels this run and
        // restarts from the current offset.
        repeat(3) {
            // Three swings of 100 ms plus a 50 ms settle take 350 ms in total, moving between +10
            // and -10 pixels before returning to 0.
            shakeOffset.animateTo(+10f, tween(50))
            shakeOffset.animateTo(-10f, tween(50))
        }
        shakeOffset.animateTo(0f, tween(50))
    }

    // Swipe-down or an outside tap only calls onDismiss; the caller must remove this composable to
    // close it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = AppColors.surface,
    ) {
        // Scrolling keeps the join button reachable on short screens, and navigationBarsPadding
        // keeps it above the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = "ورود با کد",
                    style = MaterialTheme.typography.titleLarge,
                    color = AppColors.text,
                )
                Text(
                    text = "کد ۶ حرفی اتاق را وارد کن",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                )
            }

            // translationX moves only the drawn layer, so the shake does not shift the layout of
            // the surrounding texts and buttons.
            AppOtpInput(
                value = state.code,
                onValueChange = { raw -> viewModel.handleEvents(JoinByCodeContract.Event.OnCodeChanged(raw)) },
                length = CODE_LENGTH,
                isError = state.isError,
                modifier = Modifier.graphicsLayer { translationX = shakeOffset.value },
            )

            // The helper hint and the error message take the same slot, so the layout height stays
            // steady when an error appears.
            if (state.isError) {
                Text(
                    text = state.errorMessage,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.error,
                )
            } else {
                Text(
                    text = "کد را از دوستت بگیر، که اتاق ساخته",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                )
            }

            // A missing clipboard gives an empty string, which still sends OnCodeChanged and
            // clears the code. For example, "AB-12 34" becomes "AB1234". The length is not checked
            // here.
            AppTextActionButton(
                text = "چسباندن کد",
                onClick = {
                    val pasted = clipboard.getText()?.text.orEmpty()
                    val sanitized = pasted.replace(" ", "").replace("-", "")
                    viewModel.handleEvents(JoinByCodeContract.Event.OnCodeChanged(sanitized))
                },
            )

            // A 5-character code leaves the button disabled. It also stays disabled while a submit
            // is in flight, which blocks a second OnSubmit.
            AppPrimaryButton(
                text = "ورود به اتاق",
                modifier = Modifier.fillMaxWidth(),
                onClick = { viewModel.handleEvents(JoinByCodeContract.Event.OnSubmit) },
                enabled = state.code.length == CODE_LENGTH && !state.isSubmitting,
            )
        }
    }

    // Update-required dialog.
    if (state.showUpdateRequiredDialog) {
        // Shown purely from state, so it stays visible until the view model clears
        // showUpdateRequiredDialog.
        AppUpdateDialog(
            gameName = "این بازی",
            requiredVersion = "جدیدتر",
            currentVersion = AppInfo.versionName,
            onUpdateClick = { viewModel.handleEvents(JoinByCodeContract.Event.OnUpdateAppClicked) },
            onDismiss = { viewModel.handleEvents(JoinByCodeContract.Event.OnUpdateRequiredDialogDismiss) },
        )
    }

    // Already-in-room dialog.
    if (state.alreadyInRoomDialogRoomId != null) {
        // The room id itself is not passed; each of the three callbacks sends a distinct event,
        // and the view model acts on the id it holds.
        AppConfirmDialog(
            title = "شما از قبل در یک اتاق هستید",
            message = "می\u200cخوای برگردی به اتاقی که داخلش هستی؟",
            confirmText = "برگرد به اتاقت",
            dismissText = "نه، از اتاق قبلی خارج شو و وارد شو",
            onConfirm = { viewModel.handleEvents(JoinByCodeContract.Event.OnAlreadyInRoomDialogConfirm) },
            onDismiss = { viewModel.handleEvents(JoinByCodeContract.Event.OnAlreadyInRoomLeaveAndRetry) },
            onDismissRequest = { viewModel.handleEvents(JoinByCodeContract.Event.OnAlreadyInRoomDialogDismiss) },
        )
    }
}
