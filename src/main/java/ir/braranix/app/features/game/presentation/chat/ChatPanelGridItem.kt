/*
 * Draws one emoji cell of a lazy grid. The string at the index is shown as centered 22sp text
 * inside an 8dp rounded clip, and a tap changes the shared draft state.
 */
package ir.braranix.app.features.game.presentation.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.shared.rooms.ChatLimits

/**
 * The draft is a shared MutableState, so a write from any cell is seen by everything that reads
 * the same state object.
 */
private class ChatPanelGridItem(private val items: List<Any?>, private val draft: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every element must be a String, or this cast throws.
        val emoji = items[index] as String
        Text(
            emoji,
            Modifier
                .clip(RoundedCornerShape(8.dp))
                // Appends the tapped entry to the draft, capped at 300 characters
                .clickable { draft.value = (draft.value + emoji).take(ChatLimits.MAX_TEXT_LENGTH) }
                .padding(4.dp),
            fontSize = 22.sp,
            textAlign = TextAlign.Center,
        )
    }
}
