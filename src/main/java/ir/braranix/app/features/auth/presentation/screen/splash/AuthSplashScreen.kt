/*
 * Shows a centered spinner at launch while it decides which screen comes first. A launched effect
 * runs the steps in order: it waits up to five seconds for the update check, stops if an update is
 * required, restores the session and, for a signed-in user, fetches the profile. A user whose
 * profile has a current room goes back to that room's lobby unless an invite code is pending.
 * Every other path that gets past the update check ends on the main shell.
 */
package ir.braranix.app.features.auth.presentation.screen.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppForceUpdateDialog
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.appupdate.AppUpdateManager
import ir.braranix.app.features.appupdate.AppUpdateStatus
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.mainshell.presentation.MainShell
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import ir.braranix.app.platform.AppInfo
import ir.braranix.app.platform.InviteLinks
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject

class AuthSplashScreen : BaseSimpleScreen() {

    @Composable
    override fun Content(controllers: ScreenControllers) {
        val sessionManager = koinInject<SessionManager>()
        val getMe = koinInject<GetMeUseCase>()
        val appUpdateManager = koinInject<AppUpdateManager>()
        // Collected as state, so the force-update dialog appears as soon as the status turns
        // Required, including when the check finishes inside the effect below.
        val updateStatus by appUpdateManager.status.collectAsState()

        updateStatus.let { status ->
            if (status is AppUpdateStatus.Required) {
                AppForceUpdateDialog(
                    latestVersionName = status.info.latestVersionName,
                    currentVersionName = AppInfo.versionName,
                    onUpdateClick = { appUpdateManager.openDownload() },
                )
            }
        }

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }

        // The Unit key runs this effect once per composition, so recompositions caused by status
        // changes don't restart the check or the navigation.
        LaunchedEffect(Unit) {
            // Never leave the user stuck on the splash: a slow/blocked update probe
            // must not gate login — treat timeout as "no blocking update".
            withTimeoutOrNull(5_000) { appUpdateManager.check() }
            // On Required we stay on the splash, dialog blocks progression.
            if (appUpdateManager.status.value is AppUpdateStatus.Required) return@LaunchedEffect
            // The restore has to finish first, because the next line reads the session state right
            // away.
            sessionManager.restore()
            val next = if (sessionManager.state.value is SessionState.SignedIn) {
                // Any result other than Success becomes null, so a failed profile fetch leads to
                // the main shell instead of stopping here.
                val me = getMe.execute().let { if (it is ApiResult.Success) it.data else null }
                val currentRoomId = me?.currentRoomId
                when {
                    // A pending invite code wins over resuming. With a room id set and a non-null
                    // code, the user lands on the main shell.
                    currentRoomId != null && InviteLinks.pendingCode.value == null -> LobbyScreen(currentRoomId, resuming = true)
                    else -> MainShell()
                }
            } else {
                MainShell()
            }
            controllers.navigation.replaceAll(next)
        }
    }
}
