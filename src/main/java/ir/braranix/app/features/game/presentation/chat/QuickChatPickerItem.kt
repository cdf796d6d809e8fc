/*
 * Draws one quick-chat chip in a lazy grid. The (id, label) pair at the index shows its label as
 * white centered text on a translucent background with a thin border, and a tap passes the id to
 * onPick.
 */
package ir.braranix.app.features.game.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class QuickChatPickerItem(private val items: List<Any?>, private val chipShape: RoundedCornerShape, private val onPick: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast checks only that the element is a Pair. Its String type arguments are erased,
        // so they are not checked here.
        val (id, label) = items[index] as Pair<String, String>
        // Clip comes before clickable so the press ripple stays inside chipShape. Padding comes
        // last, so the padded area can also be tapped.
        Text(
            text = label,
            modifier = Modifier
                .clip(chipShape)
                .background(Color(0x33FFFFFF))
                .border(1.dp, Color(0x40FFFFFF), chipShape)
                .clickable { onPick(id) }
                .padding(horizontal = 6.dp, vertical = 8.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
