package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable

/** وضعیت نوبت — بازیکن فعلی و شمارهٔ نوبت. */
@Serializable
data class TurnState(
    val currentPlayerId: String,
    val number: Int,
)
