package ir.braranix.app.shared.engine.games.explodingkittens

/**
 * Card ids used by the Exploding Kittens rules; these constants name the ids the logic matches on.
 */
object EkCard {
    const val EXPLODE = "explode"
    const val DEFUSE = "defuse"
    const val NOPE = "nope"
    const val SKIP = "skip"
    const val ATTACK = "attack"
    const val FAVOR = "favor"
    const val SHUFFLE = "shuffle"
    const val FUTURE = "future"
    const val TATTACK = "tattack"

    /** Cat card ids. */
    val CATS = listOf("cat_taco", "cat_beard", "cat_rainbow", "cat_potato")

    /** Simple action card ids. */
    val SIMPLE = listOf(ATTACK, SKIP, SHUFFLE, FUTURE)

    /**
     * Only the four ids in CATS count as cats, so every action card id returns false here.
     */
    fun isCat(card: String) = card in CATS
}
