/*
 * Animates the list to the first bubble row whose message serverId, as a string, equals the given
 * id.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToRowHandler(private val rows: List<ChatRow>, private val scope: CoroutineScope, private val listState: LazyListState) : (String) -> Unit {
    override fun invoke(id: String) {
        val index = rows.indexOfFirst { r -> r is ChatRow.Bubble && r.message.serverId?.toString() == id }
        // An unknown id, or an id that matches no message because those messages have no serverId,
        // gives -1, so nothing scrolls.
        if (index >= 0) {
            scope.launch { listState.animateScrollToItem(index) }
        }
    }
}
