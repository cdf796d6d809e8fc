/*
 * Draws the sign-in entry screen, where the user types a mobile number and asks for a login code.
 * It runs on BaseScreen's state, event and effect loop. Content only reads the State it is given:
 * state.email fills the text field, state.formError marks the field and shows an inline error, and
 * state.isLoading drives the button's loading indicator. Each user action becomes an Event passed
 * to onEventSent, so validation and submission stay in the view model. The view model comes from
 * Koin through koinScreenModel, and the handler is injected lazily. The only navigation done
 * directly here is the skip button popping this screen.
 */
package ir.braranix.app.features.auth.presentation.screen.email

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppInlineError
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.icon
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenContract.Effect
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenContract.Event
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenContract.State
import ir.braranix.app.platform.GoogleSignInOutcome
import ir.braranix.app.shared.validation.LoginIdentifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Binds the generic BaseScreen to this feature's contract types and view model, and implements
 * KoinComponent so that the inject() delegate below can resolve the handler.
 */
class EmailEntryScreen :
    BaseScreen<State, Event, Effect, EmailEntryScreenViewModel>(),
    KoinComponent {

    @delegate:Transient
    override val handler: EmailEntryScreenHandler by inject()

    /**
     * koinScreenModel keeps the view model scoped to this screen in Voyager's navigator.
     * Recomposition therefore reuses the same instance instead of creating a fresh one with empty
     * state.
     */
    @Composable
    override fun viewModel(): EmailEntryScreenViewModel {
        return koinScreenModel<EmailEntryScreenViewModel>()
    }

    @Composable
    override fun Content(state: State, controllers: ScreenControllers) {
        // The children of this Box are stacked in declaration order: the vertical gradient
        // background, the radial glow, the scrollable content, and last the skip button, so the
        // button is drawn on top of everything else.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            AppColors.backgroundGradientTop,
                            AppColors.background,
                            AppColors.backgroundGradientBottom,
                        ),
                    ),
                ),
        ) {
            // Adds a glow centred on the top-left corner, at Offset(0, 0), fading from 14% accent
            // to transparent. The 1400 radius is in pixels, not dp, so the glow covers a different
            // share of the screen at different densities.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                AppColors.accent.copy(alpha = 0.14f),
                                Color.Transparent,
                            ),
                            center = Offset(0f, 0f),
                            radius = 1400f,
                        ),
                    ),
            )
            // safeDrawingPadding keeps the content clear of system bars and cutouts, and
            // imePadding keeps it clear of the on-screen keyboard. BoxWithConstraints then exposes
            // the remaining maxHeight, which the inner column uses for its minimum height.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .imePadding(),
            ) {
                // verticalScroll measures this column with unbounded height, so Arrangement.Center
                // on its own cannot centre anything vertically. Vertical centring comes from the
                // minimum height set on the inner column.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Width is capped at 440 dp so the form stays narrow on wide screens. The
                    // minimum height is maxHeight minus 48 dp, which matches the 24 dp top and
                    // bottom padding of the scroll column. For example, 800 dp of available height
                    // gives 752 dp, so the content exactly fills one viewport and spacedBy(24.dp,
                    // CenterVertically) centres the three sections. When the keyboard reduces
                    // maxHeight, or the content grows taller, the column scrolls instead.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 440.dp)
                            .fillMaxWidth()
                            .heightIn(min = this@BoxWithConstraints.maxHeight - 48.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Branding header: the logo over a soft glow, then the app name and a
                        // tagline, stacked 8 dp apart and centred horizontally.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A Box draws its children in order, so the 180 dp glow circle sits
                            // behind the 104 dp logo, with both centred on the same point.
                            Box(contentAlignment = Alignment.Center) {
                                Box(
                                    modifier = Modifier
                                        .size(180.dp)
                                        .background(
                                            Brush.radialGradient(
                                                listOf(
                                                    AppColors.accent.copy(alpha = 0.35f),
                                                    Color.Transparent,
                                                ),
                                            ),
                                            CircleShape,
                                        ),
                                )
                                // The shadow and the clip use the same 28 dp rounded shape, so the
                                // shadow's outline follows the clipped corners of the image. The
                                // accent colour tints both the ambient and the spot shadow.
                                Image(
                                    painter = painterResource(Res.drawable.icon),
                                    contentDescription = "تیله",
                                    modifier = Modifier
                                        .size(104.dp)
                                        .shadow(
                                            elevation = 24.dp,
                                            shape = RoundedCornerShape(28.dp),
                                            ambientColor = AppColors.accent,
                                            spotColor = AppColors.accent,
                                        )
                                        .clip(RoundedCornerShape(28.dp)),
                                )
                            }
                            Text(
                                text = "تیله",
                                style = MaterialTheme.typography.displayMedium,
                                fontWeight = FontWeight.Bold,
                                color = AppColors.text,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                            Text(
                                text = "بازی‌های رومیزی آنلاین، با دوستات",
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center,
                                color = AppColors.textSecondary,
                            )
                        }

                        // Form card: a heading, a hint line, the input with its inline error, and
                        // then the submit button, in that vertical order.
                        AppCard(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = "شماره موبایلت رو وارد کن",
                                style = MaterialTheme.typography.titleMedium,
                                color = AppColors.text,
                            )
                            Text(
                                text = "یه کد ورود برات پیامک می‌کنیم، با آن وارد شو.",
                                style = MaterialTheme.typography.bodySmall,
                                color = AppColors.textSecondary,
                            )
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 16.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Each keystroke is sent as EmailChanged, while the field displays
                                // state.email. The visible text therefore changes only once the
                                // view model writes the new value back into state. isError
                                // reflects only whether a form error is currently present. The
                                // phone keyboard and the Done action fit a numeric identifier.
                                AppTextField(
                                    value = state.email,
                                    onValueChange = { onEventSent(Event.EmailChanged(it)) },
                                    placeholder = "09123456789",
                                    isError = state.formError != null,
                                    leadingIcon = {
                                        Icon(
                                            imageVector = Icons.Filled.PhoneAndroid,
                                            contentDescription = null,
                                            tint = AppColors.textSecondary,
                                        )
                                    },
                                    trailingIcon = if (LoginIdentifier.normalize(state.email) != null) {
                                        {
                                            // The check mark is shown only when
                                            // LoginIdentifier.normalize returns non-null for the
                                            // current text, and this is re-evaluated on every
                                            // recomposition. It is purely a visual hint: Submit is
                                            // sent whether or not the number normalizes, and the
                                            // view model decides what happens next.
                                            Icon(
                                                imageVector = Icons.Filled.CheckCircle,
                                                contentDescription = "شماره موبایل معتبر",
                                                tint = AppColors.accent,
                                                modifier = Modifier.size(18.dp),
                                            )
                                        }
                                    } else {
                                        null
                                    },
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Phone,
                                        imeAction = ImeAction.Done,
                                    ),
                                    keyboardActions = KeyboardActions(
                                        onDone = { onEventSent(Event.Submit) },
                                    ),
                                    singleLine = true,
                                )
                                // The inline error appears only while state.formError is non-null,
                                // directly below the field. Any event that AppInlineError emits is
                                // passed unchanged to onEventSent, so its actions go through the
                                // same view model path as the rest of the screen.
                                state.formError?.let { formError ->
                                    AppInlineError(
                                        formError,
                                        { event -> onEventSent(event) },
                                    )
                                }
                            }
                            // Sends the same Submit event as the keyboard's Done action, so both
                            // submission paths reach the view model identically. loading mirrors
                            // state.isLoading; whether the button also ignores taps while loading
                            // depends on AppPrimaryButton.
                            AppPrimaryButton(
                                text = "دریافت کد",
                                onClick = { onEventSent(Event.Submit) },
                                loading = state.isLoading,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 16.dp),
                            )
                        }

                        val coroutineScope = rememberCoroutineScope()

                        // Consent notice, spanning the full width and centred, placed below the
                        // card as the last of the three spaced sections.
                        Text(
                            text = "با ادامه دادن، قوانین و حریم خصوصی تیله رو می‌پذیری.",
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            color = AppColors.textSecondary,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            // Declared after the content, so it is drawn above it and stays pinned at the
            // top-start corner while the form scrolls underneath. It needs its own
            // safeDrawingPadding because it sits outside the padded BoxWithConstraints. Pressing
            // it pops the navigator directly, without sending any event to the view model.
            AppTextActionButton(
                text = "بعداً",
                onClick = { controllers.navigation.pop() },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .safeDrawingPadding()
                    .padding(8.dp),
            )
        }
    }

    // Runs the Google sign-in flow and forwards its outcome as an event.
    private fun launchGoogleSignIn(
        scope: CoroutineScope,
        googleSignIn: suspend () -> GoogleSignInOutcome,
        screen: EmailEntryScreen,
    ) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            when (val outcome = googleSignIn()) {
                is GoogleSignInOutcome.Success ->
                    screen.onEventSent(Event.GoogleTokenReceived(outcome.idToken, outcome.accessToken))
                GoogleSignInOutcome.Failed ->
                    screen.onEventSent(Event.GoogleFailed)
                GoogleSignInOutcome.Cancelled -> Unit
            }
        }
    }
}
