package ir.braranix.app.coreui.sound

/** A sound with separate [play] and [stop] actions. */
class StoppableSound(
    val play: () -> Unit,
    val stop: () -> Unit,
)
