/*
 * Loads the current account's blocked users and shows one of four states: a spinner, an error with
 * retry, an empty message, or a list of rows that can each be unblocked. A LaunchedEffect keyed on
 * reloadKey fetches the list and fills either blocked or errorMessage, and those two values choose
 * which branch the Column draws. A successful unblock removes that user from the local list, while
 * a failed one bumps reloadKey so the list is fetched again. The header and empty state only take
 * plain values from this state.
 */
package ir.braranix.app.features.players.presentation.screen.blockedUsers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.GetBlockedUsersUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.safety.BlockedUserDto
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Lists the users blocked by the current account and lets each one be
 * unblocked.
 */
class BlockedUsersScreen : BaseSimpleScreen() {
    @Composable
    override fun Content(controllers: ScreenControllers) {
        // The use cases come from Koin. The scope belongs to this composition, so unblock calls
        // started with it are cancelled when the screen leaves composition.
        val getBlockedUsers = koinInject<GetBlockedUsersUseCase>()
        val blockUser = koinInject<BlockUserUseCase>()
        val scope = rememberCoroutineScope()

        // Reload trigger key — bumped on retry and after a
        // failed unblock so the LaunchedEffect re-runs and
        // refreshes the list from the server.
        val reloadKey = remember { mutableStateOf(0) }
        // Null means no successful load yet, and an empty list means the load succeeded with no
        // entries. The when block below treats these two cases differently.
        val blocked = remember { mutableStateOf<List<BlockedUserDto>?>(null) }
        val errorMessage = remember { mutableStateOf<String?>(null) }

        // Runs on first composition and again whenever reloadKey changes, cancelling a fetch that
        // is still running. Clearing errorMessage first brings the spinner back during a retry,
        // but only while blocked is still null.
        LaunchedEffect(reloadKey.value) {
            errorMessage.value = null
            val result = getBlockedUsers.execute()
            if (result is ApiResult.Success) {
                blocked.value = result.data
            } else {
                // On failure, blocked keeps its old value, so a list that was already loaded stays
                // on screen and the error view appears only when no list exists.
                errorMessage.value = result.failureMessage()
            }
        }

        // Remembered so the lambda keeps the same identity across recompositions; it is rebuilt
        // only when controllers changes.
        val onBack = remember(controllers) { { controllers.navigation.pop() } }
        // Incrementing the key, for example from 0 to 1, restarts the LaunchedEffect above.
        val retry = remember { { reloadKey.value = reloadKey.value + 1 } }

        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
        ) {
            // Read once so that the header and every branch below see the same value. It is
            // smart-cast to non-null after the first two branches.
            val list = blocked.value
            // Shows 0 while the list is loading or has failed to load.
            BlockedUsersHeader(
                count = list?.size ?: 0,
                onBackClick = onBack,
            )
            Spacer(Modifier.padding(top = 8.dp))
            // Branch order matters. The spinner needs both values to be null, the error view
            // catches a null list that has a message, and so list is non-null in the last two
            // branches.
            when {
                list == null && errorMessage.value == null -> Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = AppColors.accent)
                }
                // Falls back to an empty message if errorMessage is cleared between the check and
                // this read.
                list == null -> AppErrorView(
                    message = errorMessage.value ?: "",
                    onRetry = retry,
                    modifier = Modifier.weight(1f),
                )
                // weight(1f) makes the empty state fill the height left below the header, so its
                // content can be centred vertically.
                list.isEmpty() -> BlockedUsersEmptyState(modifier = Modifier.weight(1f))
                else -> LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                ) {
                    // Rows are keyed by userId so that each row keeps its remembered lambda when
                    // another row is removed. LazyColumn requires these keys to be unique.
                    items(list, key = { it.userId }) { user ->
                        val unblock = remember(scope, blockUser, user) {
                            {
                                // Launched in the screen's scope rather than the row's, so the
                                // request keeps running even if the row scrolls out of
                                // composition.
                                scope.launch {
                                    // The filter on success reads blocked.value at the moment the
                                    // response arrives, not the captured list, so overlapping
                                    // unblocks each remove their own user.
                                    val response = blockUser.unblock(user.userId)
                                    when (response) {
                                        is ApiResult.Success -> {
                                            // Remove the unblocked user
                                            // from the local list.
                                            blocked.value = blocked.value?.filter { it.userId != user.userId }
                                        }
                                        else -> {
                                            val message = response.failureMessage()
                                            // Refetch the list on failure.
                                            reloadKey.value = reloadKey.value + 1
                                            errorMessage.value = message
                                        }
                                    }
                                }
                            }
                        }
                        // The click only calls the remembered lambda; BlockedUserRow never sees
                        // the scope or the use case.
                        BlockedUserRow(
                            user = user,
                            onUnblockClick = { unblock() },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BlockedUsersHeader(
    count: Int,
    onBackClick: () -> Unit,
) {
    // Stacks a row holding the back button and title above a centred line that shows the count.
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIconPillButton(icon = Res.drawable.fi_rr_arrow_right, onClick = onBackClick)
            Text(
                text = "کاربران مسدود",
                modifier = Modifier.weight(1f),
                color = AppColors.text,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // Balances the back button on the opposite side, so the weighted title stays roughly
            // centred in the row.
            Spacer(modifier = Modifier.width(40.dp))
        }
        // The count is placed before a fixed suffix, for example 3 becomes "3 نفر".
        Text(
            text = "$count نفر",
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The caller passes a weighted modifier, which lets Arrangement.Center centre the content
 * vertically in the leftover space.
 */
@Composable
private fun BlockedUsersEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the icon as decorative. Padding applied after
        // size(56.dp) leaves a 56 by 40 dp area for the icon, with a 16 dp gap beneath it.
        Icon(
            imageVector = Icons.Default.Block,
            contentDescription = null,
            modifier = Modifier.size(56.dp).padding(bottom = 16.dp),
            tint = AppColors.textSecondary,
        )
        Text(
            text = "کسی را مسدود نکرده‌ای",
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The side padding of 24 dp narrows the centred hint text so that it wraps inside the
        // screen's own 16 dp padding.
        Text(
            text = "اگر کسی اذیتت کرد، از پروفایلش می‌توانی مسدودش کنی.",
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp, end = 24.dp),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
