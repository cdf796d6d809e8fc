/*
 * Wraps any composable content in a Material 3 badge chosen by a BadgeItem: no badge, a plain dot,
 * or a badge showing a number. The content lambda is called once in each branch, so the caller's
 * content is drawn the same way whatever the badge.
 */
package ir.braranix.app.coreui.component.image

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.braranix.app.coreui.component.button.iconbutton.BadgeItem

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun UIBadgeIcon(
    item: BadgeItem,
    content: @Composable () -> Unit,
) {
    when (item) {
        // With None the content is drawn bare, with no BadgedBox wrapper around it.
        BadgeItem.None -> {
            content()
        }

        // An empty Badge draws as a small dot placed at the content's top end corner.
        BadgeItem.Badge -> {
            BadgedBox(badge = {
                Badge()
            }, content = {
                content()
            })
        }

        is BadgeItem.BadgeWithNumber -> {
            BadgedBox(badge = {
                Badge {
                    // The number is shown in full with no cap, so 7 reads "7" and 1200 reads
                    // "1200".
                    Text(item.number.toString())
                }
            }, content = {
                content()
            })
        }
    }
}
