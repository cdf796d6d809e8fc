package ir.braranix.app.features.subscription.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.features.subscription.application.SubscriptionManager

import org.koin.compose.koinInject

/**
 * Host for the premium upsell dialog. It shows whenever the subscription
 * manager has a pending premium prompt. The "upgrade" action starts the
 * purchase, and any feedback from that flow is shown inside this dialog.
 */
@Composable
fun PremiumPromptHost() {
    val subscriptionManager = koinInject<SubscriptionManager>()
    val message by subscriptionManager.premiumPrompt.collectAsState()
    // While busy, the confirm button only changes its label and does not start a second purchase.
    val busy by subscriptionManager.busy.collectAsState()
    // Purchase-flow feedback rendered in the dialog.
    var feedback by remember { mutableStateOf<String?>(null) }
    // No dialog while no prompt is pending. The remember call sits before this return, so feedback
    // is kept while hidden.
    val currentMessage = message ?: return
    // Feedback goes after a blank line: "A" with feedback "B" gives "A\n\nB". Null feedback adds
    // nothing.
    val text = currentMessage + (feedback?.let { "\n\n$it" } ?: "")
    AppConfirmDialog(
        title = "نیاز به اشتراک",
        message = text,
        confirmText = if (busy) "صبر کن..." else "خرید اشتراک",
        dismissText = "بعداً",
        onConfirm = {
            if (!busy) subscriptionManager.startPurchase { feedback = it }
        },
        onDismiss = {
            feedback = null
            subscriptionManager.dismissPrompt()
        },
    )
}
