/*
 * Shows a first-run profile setup form where a newly signed-in user picks an avatar and a name
 * before starting. The screen carries the user record and both tokens and hands them to its
 * Koin-resolved view model. It then draws whatever state that view model exposes through Content.
 * Every user action (avatar choice, name edit, confirm, and anything the inline error emits) goes
 * back through onEventSent as a FirstTimeSetupContract.Event, so the form values, error and saving
 * flag are all read from state.
 */
package ir.braranix.app.features.auth.presentation.screen.firstTimeSetup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppAvatarGrid
import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppInlineError
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.users.MeResponse

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The two tokens are both String, so their order in parametersOf below is what tells them apart
 * for the view model.
 */
class FirstTimeSetupScreen(
    val user: MeResponse,
    val accessToken: String,
    val refreshToken: String,
) : BaseScreen<
        FirstTimeSetupContract.State,
        FirstTimeSetupContract.Event,
        FirstTimeSetupContract.Effect,
        FirstTimeSetupScreenViewModel
>(), KoinComponent {

    // Explicitly delegates to KoinComponent's default implementation rather than any other
    // inherited getKoin.
    override fun getKoin(): Koin = super<KoinComponent>.getKoin()

    // inject() yields a lazy delegate; marking its backing field transient keeps the handler out
    // of any serialized form of the screen, and it is resolved from Koin again on next access.
    @delegate:Transient
    override val handler: FirstTimeSetupScreenHandler by inject()

    // koinScreenModel ties the view model to this screen, so recompositions reuse one instance;
    // the lambda supplies its constructor parameters.
    @Composable
    override fun viewModel(): FirstTimeSetupScreenViewModel =
        koinScreenModel {
            parametersOf(user, accessToken, refreshToken)
        }

    @Composable
    override fun Content(state: FirstTimeSetupContract.State, controllers: ScreenControllers) {

        // The outer column scrolls so the form stays reachable on short viewports, and it spaces
        // items 20dp apart, centering them vertically when they are shorter than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "خوش اومدی!",
                    color = AppColors.text,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = "یه آواتار و اسم انتخاب کن",
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            AppAvatar(
                avatarId = state.avatarId,
                modifier = Modifier.padding(top = 8.dp),
                selected = true,
            )

            // The tag is read from state.user, not from the constructor's user, so it shows
            // whatever user the view model keeps in state.
            Text(
                text = "تگ تو: ${state.user.tag}",
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "آواتارت رو انتخاب کن",
                    color = AppColors.text,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Tapping only sends AvatarSelected; the grid highlight and the large preview
                // above both change once the view model writes the new avatarId into state.
                AppAvatarGrid(
                    avatarIds = state.avatars,
                    selectedAvatarId = state.avatarId,
                    onSelect = { onEventSent(FirstTimeSetupContract.Event.AvatarSelected(it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 16.dp),
                )

                Text(
                    text = "اسمت",
                    color = AppColors.text,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Controlled field: each keystroke goes to the view model, and the text shown is
                // whatever state.name becomes afterwards.
                AppTextField(
                    value = state.name,
                    onValueChange = { onEventSent(FirstTimeSetupContract.Event.NameChanged(it)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
                // Rendered only while formError is non-null; any event the error component raises
                // is forwarded unchanged.
                state.formError?.let {
                    AppInlineError(it, { event: FirstTimeSetupContract.Event -> onEventSent(event) })
                }

                // Height is applied before padding, so of the 54dp total the top 16dp is padding
                // and the button content gets 38dp; loading mirrors state.isSaving.
                AppPrimaryButton(
                    text = "شروع بازی",
                    onClick = { onEventSent(FirstTimeSetupContract.Event.Confirm) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .padding(top = 16.dp),
                    loading = state.isSaving,
                )
            }
        }
    }

}
