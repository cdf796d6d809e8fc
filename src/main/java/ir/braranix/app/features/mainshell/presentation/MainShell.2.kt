package ir.braranix.app.features.mainshell.presentation

import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.component.AppTabSpec
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_comment
import ir.braranix.app.coreui.generated.resources.fi_rr_home
import ir.braranix.app.coreui.generated.resources.fi_rr_settings
import ir.braranix.app.coreui.generated.resources.fi_rr_user
import ir.braranix.app.features.auth.presentation.component.LoginRequiredView
import ir.braranix.app.features.home.presentation.screen.home.HomeScreen
import ir.braranix.app.features.messages.presentation.screen.messagesList.MessagesListScreen
import ir.braranix.app.features.profile.presentation.screen.profile.ProfileScreen
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreen

/**
 * Not referenced by anything in this file.
 */
private const val TABLET_WIDTH_DP = 840

/**
 * Four entries, one for each of the four MainTab values; keep the counts equal when adding a tab.
 */
private val tabSpecs: List<AppTabSpec> = listOf(
    AppTabSpec("خانه", Res.drawable.fi_rr_home),
    AppTabSpec("پیام‌ها", Res.drawable.fi_rr_comment),
    AppTabSpec("حساب کاربری", Res.drawable.fi_rr_user),
    AppTabSpec("تنظیمات", Res.drawable.fi_rr_settings),
)

@Composable
private fun TabContent(
    tab: MainTab,
    isSignedIn: Boolean,
    onLoginClick: () -> Unit,
    onNavigateToTab: (MainTab) -> Unit,
) {
    when (tab) {
        // Opening the profile switches to the ACCOUNT tab, which shows the login prompt for
        // signed-out users.
        MainTab.HOME -> HomeScreen(
            onOpenProfile = { onNavigateToTab(MainTab.ACCOUNT) },
        ).Content()
        // MESSAGES and ACCOUNT are gated on sign-in, while HOME and SETTINGS always render their
        // screens.
        MainTab.MESSAGES -> if (isSignedIn) {
            MessagesListScreen().Content()
        } else {
            // Signed-out users see a prompt whose login button calls the shared onLoginClick.
            LoginRequiredView(
                title = "برای پیام دادن وارد شو",
                subtitle = "با ورود به حسابت می‌تونی با دوستات چت کنی و دعوت‌نامه بفرستی.",
                onLoginClick = onLoginClick,
            )
        }
        MainTab.ACCOUNT -> if (isSignedIn) {
            ProfileScreen(
                onNavigateHome = { onNavigateToTab(MainTab.HOME) },
            ).Content()
        } else {
            LoginRequiredView(
                title = "هنوز وارد نشدی",
                subtitle = "برای داشتن پروفایل، آمار و دوستان، وارد شو یا ثبت‌نام کن.",
                onLoginClick = onLoginClick,
            )
        }
        MainTab.SETTINGS -> SettingsScreen(
            onOpenProfile = { onNavigateToTab(MainTab.ACCOUNT) },
        ).Content()
    }
}

/**
 * The exhaustive when in TabContent needs a branch for every value added here.
 */
private enum class MainTab {
    HOME,
    MESSAGES,
    ACCOUNT,
    SETTINGS,
}
