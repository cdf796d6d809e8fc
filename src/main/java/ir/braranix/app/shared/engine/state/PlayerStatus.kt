package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable

@Serializable
sealed class PlayerStatus {
    @Serializable
    data object Playing : PlayerStatus()

    @Serializable
    data class Skipping(val remainingTurns: Int) : PlayerStatus()

    @Serializable
    data class Jailed(val remainingTurns: Int) : PlayerStatus()

    @Serializable
    data class Finished(val rank: Int) : PlayerStatus()

    @Serializable
    data object Left : PlayerStatus()
}
