/*
 * Renders the current user's profile from ProfileContract.State and turns every tap, edit and
 * dialog choice into a ProfileContract.Event sent through onEventSent; the Koin-provided view
 * model and handler own the state changes. Content first picks one of three bodies: a centred
 * spinner while loading, an error view with retry when no profile is loaded, or the profile
 * column. Two overlays are then drawn on top of that body, each decided only by its own state
 * flags: the logout confirmation and the edit dialog. The edit dialog shows pending values
 * (editedName, pendingAvatarId) and changes nothing until SaveProfile or CancelEditing is sent.
 */
package ir.braranix.app.features.profile.presentation.screen.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppAvatarGrid
import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppOutlinedButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppSettingsRow
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_cross_circle
import ir.braranix.app.coreui.generated.resources.fi_rr_sign_out_alt
import ir.braranix.app.coreui.generated.resources.fi_rr_user
import ir.braranix.app.coreui.overlay.dialog.AppDialogWindow
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.friends.presentation.screen.friends.FriendsScreen
import ir.braranix.app.features.players.presentation.screen.blockedUsers.BlockedUsersScreen
import ir.braranix.app.platform.shareText

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// اسکرین نمایش و مدیریت پروفایل کاربر فعلی + ورود به لیست دوستان + لاگ‌اوت.
//
// ترتیب نمایش:
// آواتار → نام → ویرایش پروفایل → تگ → شماره موبایل → ردیف دوستان →
// ردیف کاربران بلاک‌شده → قرمز خروج از حساب.
//
// ردیف‌های دوستان و کاربران بلاک‌شده در یک AppCard و ردیف خروج از حساب
// در یک AppCard جداگانه قرار گرفته‌اند.
//
// دکمه "ویرایش پروفایل" رویداد `StartEditing` را می‌فرستد و فرم ویرایش
// در یک AppDialogWindow نمایش داده می‌شود.
class ProfileScreen(
    private val onBack: () -> Unit,
) : BaseScreen<ProfileContract.State, ProfileContract.Event, ProfileContract.Effect, ProfileScreenViewModel>(),
    KoinComponent {

    /**
     * Set to false so the base screen does not draw its own full-screen loader; Content handles
     * state.isLoading itself with the spinner below.
     */
    override val showFullScreenLoading: Boolean = false

    /**
     * Marks the lazy delegate's backing field as transient so it is skipped if the screen object
     * is serialized; the handler is resolved from Koin on first access.
     */
    @delegate:Transient
    override val handler: ProfileScreenHandler by inject()

    /**
     * The view model is resolved through Voyager's Koin integration, so it is tied to this
     * screen's model scope rather than to a single composition.
     */
    @Composable
    override fun viewModel(): ProfileScreenViewModel = koinScreenModel()

    // The model outlives the tab and a sign-out (the screen key stays), so the profile is read
    // again whenever the tab shows it anew: another account, or a name set in first-time setup.
    override fun onReturnedTop() = onEventSent(ProfileContract.Event.Retry)

    /**
     * Draws the screen for one State snapshot; the overlays at the end are drawn outside the
     * scrolling column, so they sit above the body instead of being part of it.
     */
    @Composable
    override fun Content(
        state: ProfileContract.State,
        controllers: ScreenControllers,
    ) {
        // The early return skips everything below, including the logout and edit dialogs, so
        // neither can be visible while a load is in progress.
        if (state.isLoading) {
            // The Box fills the whole screen and centres its only child, so the spinner appears in
            // the middle.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return
        }

        // داخل یک Column اسکرول‌پذیر قرار می‌گیریم تا همهٔ
        // ردیف‌ها (شامل "خروج از حساب") بدون برش نمایش داده شوند.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when {
                state.isLoading -> Unit
                // When me is null and loadError is also null, let yields null and this branch
                // draws nothing, leaving an empty column.
                state.me == null -> state.loadError?.let {
                    // Retry sends the same event that onReturnedTop sends, so a failed load can be
                    // retried by hand or again when the tab is shown anew.
                    AppErrorView(
                        message = it.message,
                        onRetry = { onEventSent(ProfileContract.Event.Retry) },
                    )
                }

                else -> {
                    // This branch is reached only when the null check above failed, so me is
                    // non-null here.
                    val me = state.me!!
                    // روی تبلت و وب عرض محتوا محدود می‌شود تا بی‌ریخت پخش نشود.
                    Column(
                        modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // ── هدر: آواتار + نام + گزینه ویرایش
                        AppAvatar(avatarId = me.avatarId)
                        Text(
                            text = me.displayName,
                            color = AppColors.text,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // The button only sends StartEditing; the edit dialog appears further down
                        // once the resulting state has isEditing set.
                        AppOutlinedButton(
                            text = "ویرایش پروفایل",
                            onClick = { onEventSent(ProfileContract.Event.StartEditing) },
                        )

                        // ── اطلاعات حساب: تگ + شماره موبایل
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            // LocalClipboardManager.current is read in the trailing composable and
                            // not inside onClick, because a composition local can only be read
                            // during composition; the lambdas then capture that instance.
                            AppSettingsRow(
                                title = "تگ",
                                value = me.tag,
                                trailing = {
                                    val clipboard = LocalClipboardManager.current
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // کپی تگ در کلیپ‌بورد
                                        AppTextActionButton(
                                            text = "کپی",
                                            onClick = {
                                                clipboard.setText(AnnotatedString(me.tag))
                                                controllers.notification.show("تگ کپی شد")
                                            },
                                        )
                                        // اشتراک‌گذاری تگ
                                        AppTextActionButton(
                                            text = "اشتراک‌گذاری",
                                            onClick = {
                                                shareText(
                                                    "من توی تیله‌ام! منو با این تگ اضافه کن: ${me.tag}"
                                                )
                                            },
                                        )
                                    }
                                },
                            )
                            // This row has no onClick or trailing content, so it is display-only.
                            AppSettingsRow(
                                title = "شماره موبایل",
                                value = me.maskedEmail,
                            )
                        }

                        // ── ناوبری: دوستان + بلاک‌لیست
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            // Each tap pushes a fresh FriendsScreen instance onto the navigator;
                            // back navigation returns here.
                            AppSettingsRow(
                                title = "دوستان",
                                icon = Res.drawable.fi_rr_user,
                                onClick = { controllers.navigation.push(FriendsScreen()) },
                            )
                            // Like the friends row, this pushes a new BlockedUsersScreen on every
                            // tap.
                            AppSettingsRow(
                                title = "کاربران بلاک‌شده",
                                icon = Res.drawable.fi_rr_cross_circle,
                                onClick = { controllers.navigation.push(BlockedUsersScreen()) },
                            )
                        }

                        // ── خروج از حساب (قرمز، در ردیف جداگانه)
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            // The tap does not sign out directly; it sends LogoutClicked, and the
                            // actual sign-out choice comes only from the confirm dialog below
                            // through LogoutConfirmed.
                            AppSettingsRow(
                                title = "خروج از حساب",
                                icon = Res.drawable.fi_rr_sign_out_alt,
                                titleColor = AppColors.error,
                                onClick = { onEventSent(ProfileContract.Event.LogoutClicked) },
                            )
                        }
                    }
                }
            }
        }

        // Driven only by showLogoutConfirm, so whether the dialog shows depends solely on that
        // flag and not on which branch of the body was drawn.
        if (state.showLogoutConfirm) {
            // Confirming sends LogoutConfirmed and dismissing sends LogoutDismissed; the dialog
            // itself closes only when the state clears showLogoutConfirm.
            AppConfirmDialog(
                title = "خروج از حساب",
                message = "مطمئنی می‌خوای از حسابت خارج بشی؟",
                confirmText = "خروج",
                dismissText = "انصراف",
                onConfirm = { onEventSent(ProfileContract.Event.LogoutConfirmed) },
                onDismiss = { onEventSent(ProfileContract.Event.LogoutDismissed) },
            )
        }

        // The me != null check guards the me!! fallbacks inside the dialog; without it, isEditing
        // with no loaded profile would throw.
        if (state.isEditing && state.me != null) {
            // Dismissing the window from outside sends the same CancelEditing as the cancel
            // button, so both exits go through one event.
            AppDialogWindow(onDismissRequest = { onEventSent(ProfileContract.Event.CancelEditing) }) {
                // The card fills the window's width and holds the whole form.
                AppCard(modifier = Modifier.fillMaxWidth()) {
                    // The form scrolls on its own state, separate from the page's scroll, so a
                    // long avatar grid stays reachable in a short window.
                    Column(
                        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Dialog title, drawn above the avatar preview.
                        Text(
                            text = "ویرایش پروفایل",
                            color = AppColors.text,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Shows the picked avatar if one is pending, otherwise the saved one: with
                        // pendingAvatarId null and me.avatarId 3, avatar 3 is shown; after
                        // selecting 7, avatar 7 is shown before saving.
                        AppAvatar(
                            avatarId = state.pendingAvatarId ?: state.me!!.avatarId,
                        )
                        // The field is controlled: its text is state.editedName, and each
                        // keystroke only sends NameChanged, so the text changes only when the
                        // state carries the new value.
                        AppTextField(
                            value = state.editedName,
                            onValueChange = { onEventSent(ProfileContract.Event.NameChanged(it)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Any loadError present in state is also shown here under the name field
                        // while the dialog is open.
                        state.loadError?.let { error ->
                            Text(
                                text = error.message,
                                color = AppColors.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Section label filling the row's width above the avatar choices.
                        Text(
                            text = "آواتار",
                            modifier = Modifier.fillMaxWidth(),
                            color = AppColors.text,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Options come from state.avatars, and the highlighted one uses the same
                        // fallback as the preview, so preview and grid always show the same
                        // selection.
                        AppAvatarGrid(
                            avatarIds = state.avatars,
                            selectedAvatarId = state.pendingAvatarId ?: state.me!!.avatarId,
                            onSelect = { onEventSent(ProfileContract.Event.AvatarSelected(it)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // While isSaving is true the button shows its loading state; the tap sends
                        // SaveProfile, which carries the pending name and avatar kept in state.
                        AppPrimaryButton(
                            text = "ذخیره",
                            loading = state.isSaving,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { onEventSent(ProfileContract.Event.SaveProfile) },
                        )
                        // Sends CancelEditing, the same event as dismissing the window.
                        AppTextActionButton(
                            text = "انصراف",
                            onClick = { onEventSent(ProfileContract.Event.CancelEditing) },
                        )
                    }
                }
            }
        }
    }
}
