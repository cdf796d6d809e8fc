/*
 * Looks up a player profile by a normalized tag inside a bottom sheet and offers a friend action
 * on the match. AddFriendByTagSheet holds the tag text, a searching flag, the found profile and an
 * error message. search() fills either the profile or the message from getProfile.byTag. When a
 * profile is found, TagResultCard loads its friendship status by userId and turns that status into
 * a button label and enabled flag. A click either sends or accepts a request, then calls onChanged
 * after a success. The cleanTag extension normalizes both the initial tag and every edit, so the
 * field and the query share one format.
 */
package ir.braranix.app.features.friends.presentation.screen.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.overlay.bottomsheet.AppModalBottomSheet
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.users.PublicProfileResponse

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Finds a player by their tag (up to 8 characters, whitespace and '@' stripped, uppercased)
 * and, if found, lets the user send or accept a friend request right from here.
 *
 * Searching is not gated. Sending a new request while [SubscriptionManager] reports the
 * user as locked shows a premium prompt instead of firing the request; accepting an
 * already-received request never prompts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFriendByTagSheet(
    onDismiss: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onChanged: () -> Unit,
    initialTag: String = ""
) {
    val getProfile: GetPlayerProfileUseCase = koinInject()
    val scope = rememberCoroutineScope()

    // The prefill is cleaned before it is cut to 8 characters, so " @ab3k9xq2z " becomes
    // "AB3K9XQ2Z" and then "AB3K9XQ2".
    val tag = remember { mutableStateOf(initialTag.cleanTag().take(8)) }
    val searching = remember { mutableStateOf(false) }
    val found = remember { mutableStateOf<PublicProfileResponse?>(null) }
    val message = remember { mutableStateOf<String?>(null) }

    // search() cleans the tag again and returns early when it is empty or a lookup is already
    // running. This keeps repeated IME search and button presses during loading from starting a
    // second request.
    fun search() {
        val q = tag.value.cleanTag()
        if (q.isEmpty() || searching.value) return
        scope.launch {
            searching.value = true
            // The old card and message are cleared before the request, so nothing stale shows
            // while the new lookup runs.
            found.value = null
            message.value = null
            // Every ServerError is shown as one fixed not-found text, whatever the server said.
            // Only NetworkError takes its text from failureMessage().
            when (val result = getProfile.byTag(q)) {
                is ApiResult.Success -> found.value = result.data
                is ApiResult.ServerError -> message.value = "کاربری با این تگ پیدا نشد. تگ را دوباره بررسی کن."
                is ApiResult.NetworkError -> message.value = result.failureMessage()
            }
            // The flag is reset after every branch, so the button leaves its loading state and
            // search() can run again.
            searching.value = false
        }
    }

    // If the sheet was opened with a tag already prefilled, search it right away.
    LaunchedEffect(Unit) {
        if (tag.value.isNotEmpty()) search()
    }

    AppModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("افزودن دوست با تگ", color = AppColors.text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                "تگ هر بازیکن یک کد ۸ حرفی است که در پروفایلش می\u200cبینی. از دوستت بخواه تگش را برایت بفرستد.",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )

            // Each edit is cleaned and truncated like the prefill. It also clears the found
            // profile and the message, so a result card never stays on screen for a tag that no
            // longer matches the field. isError follows the message, so the field is marked only
            // after a failed search.
            AppTextField(
                value = tag.value,
                onValueChange = {
                    tag.value = it.cleanTag().take(8)
                    found.value = null
                    message.value = null
                },
                placeholder = "مثلا\u064b AB3K9XQ2",
                isError = message.value != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(onSearch = { search() }),
            )

            // The button is enabled only for a non-empty tag. search() has its own empty check, so
            // the IME action gets the same rule.
            AppPrimaryButton(
                text = "جستجو",
                enabled = tag.value.isNotEmpty(),
                loading = searching.value,
                modifier = Modifier.fillMaxWidth(),
                onClick = { search() }
            )

            message.value?.let {
                Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            }

            val result = found.value
            // The card is composed only while a profile is held. Any edit or new search removes
            // it, which also drops its remembered state.
            if (result != null) TagResultCard(result, onOpenProfile, onChanged)
        }
    }
}

/**
 * Shows the found profile as a tappable row, with one action button driven by the current
 * friendship status.
 */
@Composable
fun TagResultCard(
    result: PublicProfileResponse,
    onOpenProfile: (String) -> Unit,
    onChanged: () -> Unit
) {
    val getStatus: GetFriendshipStatusUseCase = koinInject()
    val manage: ManageFriendshipUseCase = koinInject()
    val subscription: SubscriptionManager = koinInject()
    val scope = rememberCoroutineScope()

    // Status and message are keyed on userId, so a different profile starts again at NONE with no
    // message. acting is not keyed.
    val status = remember(result.userId) { mutableStateOf(FriendshipStatus.NONE) }
    val acting = remember { mutableStateOf(false) }
    val message = remember(result.userId) { mutableStateOf<String?>(null) }

    // Only a successful lookup replaces the status. On failure or an empty userId it stays NONE,
    // and the button offers to send a request.
    LaunchedEffect(result.userId) {
        if (result.userId.isEmpty()) return@LaunchedEffect
        val resolved = getStatus.execute(result.userId)
        if (resolved is ApiResult.Success) status.value = resolved.data
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AppGlassListRow(
            title = result.displayName,
            subtitle = result.tag,
            leading = {
                AppAvatar(
                    avatarId = result.avatarId,
                    size = 44.dp,
                    ringColor = ringColorFor(result.avatarId)
                )
            },
            onClick = {
                if (result.userId.isNotEmpty()) onOpenProfile(result.userId)
            }
        )

        // Only NONE and REQUEST_RECEIVED give an enabled button. REQUEST_SENT and FRIENDS show a
        // disabled label.
        val (label, enabled) = when (status.value) {
            FriendshipStatus.NONE -> "ارسال درخواست دوستی" to true
            FriendshipStatus.REQUEST_SENT -> "درخواست ارسال شد، منتظر پاسخ" to false
            FriendshipStatus.REQUEST_RECEIVED -> "قبول درخواست دوستی" to true
            FriendshipStatus.FRIENDS -> "از قبل دوست هستید" to false
        }

        // With an empty userId the row cannot open a profile and no action button is shown.
        if (result.userId.isNotEmpty()) {
            AppPrimaryButton(
                text = label,
                enabled = enabled,
                loading = acting.value,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    scope.launch {
                        // The subscription check applies only to a new outgoing request. It
                        // returns before acting is set, so the prompt never shows a spinner, and
                        // accepting a received request skips it.
                        val isOutgoingRequest = status.value == FriendshipStatus.NONE
                        if (isOutgoingRequest && subscription.isLocked()) {
                            subscription.promptPremium("برای فرستادن درخواست دوستی اشتراک لازم است. قبول کردن درخواست\u200cها رایگان است.")
                            return@launch
                        }
                        acting.value = true
                        message.value = null
                        // Any status other than REQUEST_RECEIVED goes to sendRequest. Since the
                        // button is disabled for REQUEST_SENT and FRIENDS, a click reaches this
                        // branch from NONE.
                        if (status.value != FriendshipStatus.REQUEST_RECEIVED) {
                            val outcome = manage.sendRequest(result.userId)
                            if (outcome is ApiResult.Success) {
                                // After a send, the status comes from the server's reply rather
                                // than being assumed, for example REQUEST_SENT.
                                status.value = outcome.data
                                onChanged()
                            } else {
                                message.value = outcome.failureMessage()
                            }
                        } else {
                            val outcome = manage.accept(result.userId)
                            if (outcome is ApiResult.Success) {
                                // After an accept, the status is set to FRIENDS locally, because
                                // the accept result's data is not read.
                                status.value = FriendshipStatus.FRIENDS
                                onChanged()
                            } else {
                                message.value = outcome.failureMessage()
                            }
                        }
                        // acting is cleared after both success and failure, so the button always
                        // leaves its loading state.
                        acting.value = false
                    }
                }
            )
        }

        message.value?.let {
            Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Drops every whitespace character and '@' anywhere in the string, then uppercases. For example,
 * "ab 3k@9" becomes "AB3K9". It sets no length limit, so callers apply take(8) themselves.
 */
private fun String.cleanTag(): String = filter { !it.isWhitespace() && it != '@' }.uppercase()
