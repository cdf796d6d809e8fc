package ir.braranix.app.shared.engine.games.bowling

/**
 * One solver constraint between two bodies.
 */
internal class Contact {
    /**
     * a is nullable while b is lateinit, so a may stay null but b must be assigned before it is
     * read.
     */
    var a: PinView? = null; lateinit var b: PinView       // the two bodies
    var nx = 0f; var ny = 0f; var nz = 0f               // normal
    var depth = 0f                                        // penetration to remove
    var target = 0f                                       // target velocity
    var mu = 0f                                           // Coulomb friction coefficient
    var kind = 0
    var e = 0f                                            // restitution
    var rax = 0f; var ray = 0f; var raz = 0f
    var rbx = 0f; var rby = 0f; var rbz = 0f
    var acc = 0f
}
