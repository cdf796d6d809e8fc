package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * Plays the ding when the newest message changed to one that isn't mine (never on the
 * first load, while no key has been recorded yet), remembers the newest key, and scrolls
 * to item 0 when the newest message is mine or the list is already showing the first items.
 */
@Suppress("unused")
suspend inline fun newestMessageEffect(newestMessage: ChatMessageUi?, playDing: () -> Unit, listState: LazyListState, lastDingKey: MutableState<String?>) {
    val last = lastDingKey.value
    if (newestMessage != null && last != null &&
        newestMessage.key != last &&
        !newestMessage.fromMe
    ) {
        playDing()
    }
    // Recorded after the comparison above. A null newest message resets this to null, so the next
    // message after an empty list plays no ding.
    lastDingKey.value = newestMessage?.key
    if (newestMessage != null && (newestMessage.fromMe || listState.firstVisibleItemIndex <= 1)) {
        listState.animateScrollToItem(0)
    }
}
