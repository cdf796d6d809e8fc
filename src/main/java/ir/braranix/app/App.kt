/*
 * Composes the app's root: reuses or starts the global Koin container, forces two singletons to be
 * built, then draws the themed shell with the auth splash, a right-to-left premium prompt and the
 * menu music host.
 */
package ir.braranix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.LayoutDirection
import ir.braranix.app.core.di.AppModule
import ir.braranix.app.coreui.app.AppRoot
import ir.braranix.app.coreui.app.ProvideLayoutDirection
import ir.braranix.app.coreui.sound.MenuMusicHost
import ir.braranix.app.coreui.theme.AppTheme
import ir.braranix.app.features.auth.presentation.screen.splash.AuthSplashScreen
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.features.subscription.presentation.PremiumPromptHost
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.ksp.generated.module

/**
 * The app's root: starts Koin once per process (screens resolve from the global context), then the
 * splash inside the app shell, with the app-wide premium prompt and menu music beside it.
 */
@Composable
fun App(onExitApp: () -> Unit) {
    // remember runs this once per composition of App, and getOrNull reuses a container already
    // running in the process, so a recreated App never starts Koin a second time.
    remember { GlobalContext.getOrNull() ?: startKoin { modules(AppModule().module) }.koin }
    // Singles whose init matters: the subscription status follows sign-in, the saved sound,
    // music and vibration toggles are applied.
    koinInject<SubscriptionManager>()
    // Both lookups exist only to build the singles; they must come after the Koin start above,
    // since koinInject resolves from that global context.
    koinInject<GameFeedbackPrefs>()
    AppTheme {
        AppRoot(AuthSplashScreen(), onExitApp = onExitApp)
        ProvideLayoutDirection(LayoutDirection.Rtl) { PremiumPromptHost() }
        MenuMusicHost()
    }
}
