/*
 * Renders the one-time-code entry step as a Voyager screen whose view model comes from Koin and is
 * built from the email and the starting resend countdown. Typed input, codes pulled from incoming
 * SMS and resend taps all reach that view model only as events through onEventSent. Content draws
 * code, loading, error and countdown solely from the state it is given.
 */
package ir.braranix.app.features.auth.presentation.screen.otp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppCard
import ir.braranix.app.coreui.component.AppInlineError
import ir.braranix.app.coreui.component.AppOtpInput
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.platform.SmsOtpAutoFill

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class OtpEntryScreen(
    val email: String,
    val resendAvailableInSeconds: Int,
) : BaseScreen<OtpEntryContract.State, OtpEntryContract.Event, OtpEntryContract.Effect, OtpEntryScreenViewModel>(),
    KoinComponent {

    /**
     * Injected lazily through KoinComponent, so it is resolved on first access rather than when
     * the screen is constructed.
     */
    override val handler: OtpEntryScreenHandler by inject()

    /**
     * parametersOf passes email and then resendAvailableInSeconds by position, so the view model's
     * Koin definition must read them in that same order.
     */
    @Composable
    override fun viewModel(): OtpEntryScreenViewModel =
        koinScreenModel { parametersOf(email, resendAvailableInSeconds) }

    @Suppress("LongMethod")
    @Composable
    override fun Content(
        state: OtpEntryContract.State,
        controllers: ScreenControllers,
    ) {
        // Pull a 5-digit code (Latin, Persian or Arabic-Indic digits) out of an incoming SMS.
        SmsOtpAutoFill { sms ->
            sms?.let { Regex("[0-9۰-۹٠-٩]{5}").find(it) }?.value?.let { code ->
                onEventSent(OtpEntryContract.Event.CodeChanged(code))
            }
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
        ) {
            AppCard(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = "کد رو وارد کن",
                    color = AppColors.text,
                    style = MaterialTheme.typography.titleMedium,
                )
                // replace swaps every "+98" in the string, not just a leading one, so
                // "+989121234567" becomes "09121234567".
                Text(
                    text = "کد ۵ رقمی به ${state.email.replace("+98", "0")} فرستادیم",
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp, bottom = 20.dp),
                )
                AppOtpInput(
                    value = state.code,
                    onValueChange = { code -> onEventSent(OtpEntryContract.Event.CodeChanged(code)) },
                    modifier = Modifier.fillMaxWidth(),
                )

                // The spinner is shown alongside the input without disabling it, so the code can
                // still be edited while loading.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
                }
                // onRetry forwards whatever event AppInlineError supplies straight back to the
                // view model.
                state.formError?.let { error ->
                    AppInlineError(message = error, onRetry = { onEventSent(it) })
                }

                // The countdown drives both the label and the enabled flag: 30 shows the seconds
                // and disables the button, while 0 or any negative value shows the plain label and
                // enables it.
                val resendText = if (state.resendAvailableInSeconds > 0) {
                    "ارسال دوباره تا ${state.resendAvailableInSeconds} ثانیه دیگه"
                } else {
                    "ارسال دوباره\u200cی کد"
                }
                val isResendEnabled = state.resendAvailableInSeconds <= 0
                AppTextActionButton(
                    text = resendText,
                    enabled = isResendEnabled,
                    modifier = Modifier.padding(top = 12.dp),
                    onClick = {
                        onEventSent(OtpEntryContract.Event.Resend)
                    },
                )
            }
        }
    }
}
