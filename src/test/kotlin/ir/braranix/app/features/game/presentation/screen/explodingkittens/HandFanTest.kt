/*
 * Composes HandFan with three cards in a Robolectric activity and records the centre that each
 * card reports through onCardPlaced. Idling the main looper once after setContent lets composition
 * and layout run, and layout is where the map gets filled. The test then checks that the slots are
 * evenly spaced and that the dimmed card sits lower than the playable one beside it.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandFanTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After
    fun stop() {
        activity.pause().stop().destroy()
        // Idles after destroy so that disposal work queued by the teardown runs before the next
        // test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachCardReportsItsOwnSlotAndLift() {
        val placed = mutableMapOf<String, Offset>()
        activity.get().setContent {
            HandFan(
                cards = listOf("skip", "attack", "shuffle"),
                cardWidth = 64.dp,
                isDimmed = { it == "attack" },
                onTap = {},
                onLongPress = {},
                onCardPlaced = { card, centre -> placed[card] = centre },
            )
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The destructuring follows the order of the card list, and getValue throws if a card
        // never reported a centre.
        val (skip, attack, shuffle) = listOf("skip", "attack", "shuffle").map { placed.getValue(it) }
        // Equal steps between the slots, and the dimmed card sits lower than the playable ones.
        assertTrue(attack.x > skip.x)
        // The 1f tolerance allows for rounding. For example, with skip at 100 and attack at 150,
        // shuffle must land between 199 and 201.
        assertEquals(attack.x - skip.x, shuffle.x - attack.x, 1f)
        // Compose's y axis points down, so a larger y means lower on screen. Only skip is compared
        // here, not shuffle.
        assertTrue(attack.y > skip.y)
    }
}
