/*
 * A chat-starting picker sheet whose friend list comes from a server-side search on the typed
 * query, with a fallback lookup by tag when nothing matches. Two effects share the sheet state.
 * The first loads friends into allFriends or error, keyed on query and retryKey. The second reacts
 * to that result: when the list comes back empty and the normalised query is exactly eight
 * characters, it fills byTag. The body then chooses error, spinner, empty-state or list from those
 * values in a fixed priority.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.overlay.bottomsheet.AppModalBottomSheet
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.friends.presentation.screen.friends.TagResultCard
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.users.PublicProfileResponse
import java.util.Locale
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * Bottom sheet for starting a new chat.
 *
 * Lists the player's friends matching the search box; tapping one calls
 * [onPick]. When no friend matches a full 8-character tag, the tag is looked
 * up and the matching profile is shown as a card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FriendPickerSheet(
    onDismiss: () -> Unit,
    onPick: (FriendDto) -> Unit,
    // Opens the profile of a user found by tag.
    onOpenProfile: (String) -> Unit,
) {
    val getFriends: GetFriendsUseCase = koinInject()
    // Null only until the first successful load; later loads overwrite it but never clear it, so
    // the previous list stays on screen while a new search is in flight.
    var allFriends by remember { mutableStateOf<List<FriendDto>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by the error view's retry button; as an effect key, each change reruns the friends
    // load with the same query.
    var retryKey by remember { mutableStateOf(0) }
    // Search query: sent to the friends lookup; a full 8-char tag that matches
    // no friend is also resolved as a public profile.
    var query by remember { mutableStateOf("") }
    val getProfile: GetPlayerProfileUseCase = koinInject()
    // Profile found by the tag lookup; stays null when no lookup ran, the lookup failed, or it
    // found nothing.
    var byTag by remember { mutableStateOf<PublicProfileResponse?>(null) }
    // True while a tag lookup is pending, so the empty state can say it is searching instead of
    // reporting no result.
    var tagBusy by remember { mutableStateOf(false) }

    // Each change of query or retryKey cancels the running block, including its delay, and starts
    // again, so fast typing sends a request only after a 300 ms pause; a blank query loads at
    // once.
    LaunchedEffect(retryKey, query) {
        if (query.isNotBlank()) delay(300) // debounce
        // Cleared before each request so an old failure message cannot outlive a newer attempt.
        error = null
        when (val r = getFriends.friends(query)) {
            is ApiResult.Success -> allFriends = r.data
            else -> error = r.failureMessage()
        }
    }
    // The server already filters by query, so no local filtering happens here.
    val filtered = allFriends
    // Normalised tag: whitespace and '@' removed, upper-cased.
    val tagQuery = remember(query) {
        // For example " @ab12 cd34" becomes "AB12CD34", which has eight characters and so
        // qualifies for the tag lookup.
        query.filterNot { it.isWhitespace() || it == '@' }
            .uppercase(Locale.ROOT)
    }
    // False while the list is still null, so no tag lookup starts before a friends load has
    // succeeded.
    val noFriendMatch = filtered?.isEmpty() == true

    LaunchedEffect(tagQuery, noFriendMatch) {
        // Resets run before the length check, so an old profile or spinner never lingers for a
        // query that no longer qualifies.
        byTag = null
        tagBusy = false
        // For example "AB12CD3" (seven characters), or any query that still matches a friend,
        // leaves byTag null.
        if (tagQuery.length != 8 || !noFriendMatch) return@LaunchedEffect
        tagBusy = true
        // A later key change cancels the block during this wait, so brief intermediate states do
        // not trigger a request.
        delay(250)
        // Any non-success result is treated the same as "not found".
        byTag = (getProfile.byTag(tagQuery) as? ApiResult.Success)?.data
        tagBusy = false
    }

    AppModalBottomSheet(onDismissRequest = onDismiss) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "شروع گفتگو",
                style = MaterialTheme.typography.titleMedium,
                color = AppColors.text,
                fontWeight = FontWeight.Bold,
            )
        }

        AppTextField(
            value = query,
            onValueChange = {
                query = it
            },
            placeholder = "نام دوست یا تگ ۸ حرفی\u200cاش را بنویس",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        )

        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp, max = 420.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Order matters: the error view shows only when no list has ever loaded; after that,
            // failures leave the last list in place.
            when {
                filtered == null && error != null -> AppErrorView(
                    message = error.orEmpty(),
                    onRetry = { retryKey++ },
                )
                filtered == null -> CircularProgressIndicator(color = AppColors.accent)
                filtered.isEmpty() -> Column(
                    Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Checks run in priority order. An empty list for a blank query means the
                    // player has no friends at all. A busy lookup outranks its result. "Tag not
                    // found" appears only once the lookup for an eight-character tag has finished
                    // without a profile.
                    val msg = when {
                        query.isBlank() ->
                            "هنوز دوستی نداری. برای افزودن دوست، تگ ۸ حرفی او را در کادر بالا بنویس."
                        tagBusy -> "در حال جستجوی تگ…"
                        byTag != null -> "این کاربر هنوز دوست تو نیست:"
                        tagQuery.length == 8 -> "کاربری با این تگ پیدا نشد."
                        else -> "بین دوستانت پیدا نشد. برای افزودن دوست جدید، تگ کامل ۸ حرفی را بنویس."
                    }
                    Text(
                        msg,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                    // Tag matched a user who isn't a friend yet: show their card.
                    byTag?.let { p ->
                        TagResultCard(result = p, onOpenProfile = onOpenProfile, onChanged = { })
                    }
                }
                else -> LazyColumn(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // LazyColumn requires unique keys; keying by userId keeps each row's identity
                    // when the list is replaced by a new search.
                    items(filtered, key = { it.userId }) { friend ->
                        AppGlassListRow(
                            title = friend.displayName,
                            subtitle = friend.tag,
                            leading = {
                                AppAvatar(
                                    friend.avatarId,
                                    size = 44.dp,
                                    ringColor = ringColorFor(friend.avatarId),
                                )
                            },
                            onClick = { onPick(friend) },
                        )
                    }
                }
            }
        }
    }
}
