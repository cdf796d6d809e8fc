/*
 * Renders the settings page as a scrolling column of cards, built from the contract State plus
 * three Koin-injected sources: the update manager's status flow, the session manager's state flow
 * and the game feedback prefs. Most user actions go back to the view model as SettingsContract
 * events through onEventSent. The edit-profile row calls the constructor callback instead, the
 * update row calls the update manager directly, and the feedback toggles write straight to the
 * prefs. The collected sign-in state decides which account rows, the load error and the
 * subscription card appear, while the About dialog follows state.showAbout alone.
 */
package ir.braranix.app.features.settings.presentation.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppInfoDialog
import ir.braranix.app.coreui.component.AppInlineError
import ir.braranix.app.coreui.component.AppSettingsRow
import ir.braranix.app.coreui.component.selection.AppSwitch
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenBottomOverlayInset
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_mobile
import ir.braranix.app.coreui.generated.resources.fi_rr_pencil
import ir.braranix.app.coreui.generated.resources.fi_rr_refresh
import ir.braranix.app.coreui.generated.resources.fi_rr_shield_check
import ir.braranix.app.coreui.generated.resources.fi_rr_user
import ir.braranix.app.coreui.haptics.GameFeedbackSettings
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.appupdate.AppUpdateManager
import ir.braranix.app.features.appupdate.AppUpdateStatus
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import ir.braranix.app.features.subscription.domain.PurchaseBridge

import kotlin.jvm.Transient

import org.koin.compose.koinInject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SettingsScreen(
    private val onEditProfile: () -> Unit,
) : BaseScreen<SettingsContract.State, SettingsContract.Event, SettingsContract.Effect, SettingsScreenViewModel>(),
    KoinComponent {

    /**
     * Turns off the base screen's full-screen loading overlay, so this screen always draws its
     * content in place.
     */
    override val showFullScreenLoading: Boolean = false

    /**
     * Resolved lazily through Koin on first access; the Transient delegate annotation marks the
     * backing delegate field transient, so it is skipped if the screen object is serialized.
     */
    @delegate:Transient
    override val handler: SettingsScreenHandler by inject()

    /**
     * Obtained through Voyager's Koin integration, which scopes the model to this screen instead
     * of creating a new one on every recomposition.
     */
    @Composable
    override fun viewModel(): SettingsScreenViewModel =
        koinScreenModel<SettingsScreenViewModel>()

    @Suppress("ParamsComparedByRef")
    @Composable
    override fun Content(state: SettingsContract.State, controllers: ScreenControllers) {
        // Taken once so every click lambda below forwards events through the same reference.
        val send = onEventSent
        val updateManager: AppUpdateManager = koinInject()
        // Collected as Compose state, so the update row appears or disappears on its own whenever
        // the manager's status changes, with no event involved.
        val updateStatus by updateManager.status.collectAsState()
        val session = koinInject<SessionManager>()
        val sessionState by session.state.collectAsState()
        // Any session state other than SignedIn counts as signed out and shows the login row in
        // place of the profile rows.
        val isSignedIn = sessionState is SessionState.SignedIn
        val gamePrefs: GameFeedbackPrefs = koinInject()

        // Available and Required both carry info, so either one shows the update row, while None
        // yields null and hides it. The explicit casts are needed because updateStatus is a
        // delegated property, which Kotlin cannot smart-cast.
        val update = when (updateStatus) {
            is AppUpdateStatus.Available -> (updateStatus as AppUpdateStatus.Available).info
            is AppUpdateStatus.Required -> (updateStatus as AppUpdateStatus.Required).info
            AppUpdateStatus.None -> null
        }

        // The extra bottom padding equal to LocalScreenBottomOverlayInset sits after
        // verticalScroll, so it belongs to the scrolling content and lets the last card scroll
        // clear of the bottom overlay.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .padding(bottom = LocalScreenBottomOverlayInset.current),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "تنظیمات",
                color = AppColors.text,
                style = MaterialTheme.typography.headlineSmall,
            )

            if (isSignedIn) {
                // The error is shown only to signed-in users, and any event the error component
                // emits is forwarded unchanged to the view model.
                state.loadError?.let { AppInlineError(it, { e: SettingsContract.Event -> send(e) }) }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                if (isSignedIn) {
                    AppSettingsRow(
                        title = "ویرایش پروفایل",
                        icon = Res.drawable.fi_rr_pencil,
                        onClick = onEditProfile,
                    )
                    // Masked email; falls back to a dash while the profile isn't loaded.
                    AppSettingsRow(
                        title = "شماره موبایل",
                        icon = Res.drawable.fi_rr_mobile,
                        value = state.me?.maskedEmail ?: "—",
                        enabled = false,
                    )
                } else {
                    // For signed-out users this row only sends LoginClicked; what happens next is
                    // left to the view model and handler.
                    AppSettingsRow(
                        title = "ورود / ثبت‌نام",
                        icon = Res.drawable.fi_rr_user,
                        titleColor = AppColors.accent,
                        onClick = { send(SettingsContract.Event.LoginClicked) },
                    )
                }
                // Shown whether or not the user is signed in; enabled = false leaves it as a
                // read-only line.
                AppSettingsRow(
                    title = "نسخه‌ی برنامه",
                    icon = Res.drawable.fi_rr_shield_check,
                    value = state.appVersion,
                    enabled = false,
                )
                if (update != null) {
                    // Unlike most rows, the click calls openDownload on the injected manager
                    // directly rather than sending an event.
                    AppSettingsRow(
                        title = "نسخه‌ی جدید موجوده",
                        icon = Res.drawable.fi_rr_refresh,
                        value = update.latestVersionName,
                        badge = "به‌روزرسانی",
                        titleColor = AppColors.accent,
                        onClick = { updateManager.openDownload() },
                    )
                }
                AppSettingsRow(
                    title = "درباره‌ی تیله",
                    icon = Res.drawable.fi_rr_user,
                    onClick = { send(SettingsContract.Event.AboutClicked) },
                )
            }

            // ── subscription card ────────────────────────────────────────────
            // Shown only to signed-in users when the paywall is enabled:
            //   1. Status row — "دوره‌ی آزمایشی" / "فعال" / "غیرفعال"
            //   2. Buy — shown unless the subscription is active without a trial
            //   3. Restore or refresh — restore when a purchase launcher is available
            val sub = state.subscription
            // All three conditions must hold. A null subscription (not yet loaded) hides the card,
            // and so does paywallEnabled = false, even for an active subscriber.
            if (isSignedIn && sub != null && sub.paywallEnabled) {
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    // Status — secondary text varies with state.
                    val statusLabel = when {
                        // The order matters: with trialEndsAt set and active = true the trial
                        // label wins. With trialEndsAt set but active = false, the first two
                        // branches fail and the inactive label is shown.
                        sub.trialEndsAt != null && sub.active -> "دوره‌ی آزمایشی"
                        sub.active -> "فعال"
                        else -> "غیرفعال"
                    }
                    AppSettingsRow(
                        title = "اشتراک تیله",
                        icon = Res.drawable.fi_rr_shield_check,
                        value = statusLabel,
                        enabled = false,
                    )
                    // Buy CTA — disabled while a subscription request is busy; hidden
                    // when the subscription is active and not a trial.
                    if (!sub.active || sub.trialEndsAt != null) {
                        // Tapping only sends SubscriptionClicked; the busy flag from state
                        // disables the row until the request finishes.
                        AppSettingsRow(
                            title = "خرید اشتراک از کافه‌بازار",
                            icon = Res.drawable.fi_rr_shield_check,
                            onClick = { send(SettingsContract.Event.SubscriptionClicked) },
                            enabled = !state.subscriptionBusy,
                            titleColor = AppColors.accent,
                        )
                        // Restore when a purchase launcher is available, otherwise
                        // just refresh the subscription state.
                        val launcher = PurchaseBridge.launcher
                        // The label reads the launcher captured during composition, but the click
                        // reads PurchaseBridge.launcher again at tap time. The event sent
                        // therefore follows the launcher's availability at the moment of the tap.
                        AppSettingsRow(
                            title = if (launcher?.available == true) "بازیابی خرید" else "بررسی وضعیت اشتراک",
                            icon = Res.drawable.fi_rr_refresh,
                            onClick = {
                                send(
                                    if (PurchaseBridge.launcher?.available == true) SettingsContract.Event.RestoreSubscriptionClicked
                                    else SettingsContract.Event.RefreshSubscriptionClicked
                                )
                            },
                            enabled = !state.subscriptionBusy,
                        )
                    }
                }
            }

            // ── game feedback ────────────────────────────────────────────────
            // Three toggles backed by `GameFeedbackPrefs`, each hosted in the
            // trailing-content slot of `AppSettingsRow`.
            AppCard(modifier = Modifier.fillMaxWidth()) {
                // Each switch reads its current value from GameFeedbackSettings and writes through
                // the matching gamePrefs setter, passed as a method reference.
                AppSettingsRow(
                    title = "صدای بازی",
                    trailing = {
                        AppSwitch(
                            checked = GameFeedbackSettings.soundEnabled,
                            onCheckedChange = gamePrefs::setSoundEnabled,
                        )
                    },
                )
                // Same pattern as the sound row: the read goes through
                // GameFeedbackSettings.musicEnabled and the write through
                // gamePrefs.setMusicEnabled.
                AppSettingsRow(
                    title = "موسیقی منو",
                    trailing = {
                        AppSwitch(
                            checked = GameFeedbackSettings.musicEnabled,
                            onCheckedChange = gamePrefs::setMusicEnabled,
                        )
                    },
                )
                // Same pattern again: the read goes through GameFeedbackSettings.vibrationEnabled
                // and the write through gamePrefs.setVibrationEnabled.
                AppSettingsRow(
                    title = "ویبره",
                    trailing = {
                        AppSwitch(
                            checked = GameFeedbackSettings.vibrationEnabled,
                            onCheckedChange = gamePrefs::setVibrationEnabled,
                        )
                    },
                )
            }
        }

        // Placed outside the scrolling column, so it is not part of the scrolled content.
        // Dismissing only sends AboutDismissed, and the dialog stays until the state sets
        // showAbout back to false.
        if (state.showAbout) {
            AppInfoDialog(
                title = "درباره‌ی تیله",
                message = "تیله، پلتفرم بازی‌های رومیزی آنلاین.\nنسخه‌ی ${state.appVersion}",
                dismissLabel = "باشه",
                onDismiss = { send(SettingsContract.Event.AboutDismissed) },
            )
        }
    }
}
