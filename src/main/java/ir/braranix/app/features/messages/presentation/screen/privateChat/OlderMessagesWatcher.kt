package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

// Requests the next older page once the last visible item is within three items of the end.
@Suppress("unused")
suspend inline fun olderMessagesWatcher(listState: LazyListState, state: PrivateChatContract.State, screen: PrivateChatScreen) {
    snapshotFlow {
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        lastVisible?.index to listState.layoutInfo.totalItemsCount
    }.collect { (lastVisibleIndex, totalItems) ->
        if (state.hasOlder && lastVisibleIndex != null && totalItems > 0 && lastVisibleIndex >= totalItems - 3) {
            // With 50 items, index 47 or above triggers. snapshotFlow emits only when the pair
            // changes, so each scroll step in range sends again.
            screen.onEventSent(PrivateChatContract.Event.LoadOlder)
        }
    }
}
