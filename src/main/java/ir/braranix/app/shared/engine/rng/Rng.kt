package ir.braranix.app.shared.engine.rng

/**
 * Source of randomness used by the engine.
 */
interface Rng {
    fun nextInt(bound: Int): Int
    /**
     * Parameter names follow Kotlin's convention: from is inclusive, until is exclusive.
     */
    fun nextInt(from: Int, until: Int): Int
    fun nextDouble(): Double
    fun nextLong(): Long
    fun <T> shuffled(items: List<T>): List<T>
    fun <T> pick(items: List<T>): T
}
