package ir.braranix.app.shared.engine.games.bowling

/**
 * Ten-pin bowling scoring as pure functions of the flat roll history.
 *
 * The state carries only the ordered list of knocked-pin counts; frame/turn boundaries are
 * derived here. A result is `null` until it can be known; the UI renders it blank rather than
 * guessing.
 */
object BowlingScoring {

    /**
     * Where play stands: [frame] is the 0-based frame currently being aimed at (9 once the game is
     * over); [rollInFrame] is how many rolls that frame already has (0 = fresh rack); [done] when
     * all ten frames are complete.
     */
    data class Progress(val frame: Int, val rollInFrame: Int, val done: Boolean)

    /**
     * Frames 1–9 take one roll for a strike and two otherwise, so the tenth frame gets whatever
     * remains. Example: [10, 3, 4] gives frame 2, rollInFrame 0.
     */
    fun progress(rolls: List<Int>): Progress {
        var i = 0
        for (f in 0 until 9) {
            if (i >= rolls.size) return Progress(f, 0, false)
            if (rolls[i] == 10) {
                i += 1                       // strike
            } else {
                if (i + 1 >= rolls.size) return Progress(f, 1, false)
                i += 2
            }
        }
        // Tenth frame.
        return when (rolls.size - i) {
            0 -> Progress(9, 0, false)
            1 -> Progress(9, 1, false)
            // A strike or spare in the first two tenth-frame rolls earns a third roll; an open
            // tenth ends the game after two.
            2 -> if (rolls[i] == 10 || rolls[i] + rolls[i + 1] == 10) Progress(9, 2, false)
                 else Progress(9, 2, true)
            else -> Progress(9, 3, true)
        }
    }

    /** Cumulative score after each frame; `null` for a frame whose bonus rolls haven't happened. */
    fun frameScores(rolls: List<Int>): List<Int?> {
        val out = ArrayList<Int?>(10)
        var running: Int? = 0
        var i = 0
        for (f in 0 until 10) {
            val frameScore: Int? = if (f < 9) {
                if (i >= rolls.size) null
                else if (rolls[i] == 10) {                       // strike: next two rolls
                    // Example: [10, 3, 4] scores the strike as 10 + 3 + 4 = 17, then the open
                    // frame adds 7 for 24.
                    val s = if (i + 2 < rolls.size) 10 + rolls[i + 1] + rolls[i + 2] else null
                    i += 1; s
                } else if (i + 1 < rolls.size) {
                    val second = rolls[i + 1]
                    val s = if (rolls[i] + second == 10) {       // spare: + next roll
                        if (i + 2 < rolls.size) 10 + rolls[i + 2] else null
                    } else rolls[i] + second
                    i += 2; s
                } else { i += 1; null }
            } else {
                // The tenth has no lookahead bonus: its score is the plain sum of its own rolls,
                // known only once the game is done.
                if (progress(rolls).done) rolls.drop(i).sum() else null    // tenth plays out greedily
            }
            // Once one frame is null, running stays null, so every later cumulative score is null
            // as well.
            running = if (running != null && frameScore != null) running + frameScore else null
            out += running
        }
        return out
    }

    /** Game total as far as it's determined (the last known cumulative frame score). */
    fun total(rolls: List<Int>): Int =
        frameScores(rolls).lastOrNull { it != null } ?: 0

    /**
     * Per-frame scorecard symbols. Frames 1–9: `["X"]`, `["3", "/"]`, `["-", "7"]`, or `[]` if not
     * started. Frame 10: a list of up to three symbols (`X` strike, `/` spare, digit/`-` otherwise).
     */
    fun symbols(rolls: List<Int>): List<List<String>> {
        val out = ArrayList<List<String>>(10)
        var i = 0
        for (f in 0 until 10) {
            if (f < 9) {
                when {
                    i >= rolls.size -> out += emptyList<String>()
                    rolls[i] == 10 -> { out += listOf("X"); i += 1 }
                    i + 1 < rolls.size -> {
                        val second = rolls[i + 1]; out += listOf(single(rolls[i]),
                            if (rolls[i] + second == 10) "/" else single(second)); i += 2
                    }
                    else -> { out += listOf(single(rolls[i])); i += 1 }
                }
            } else {
                val tenth = rolls.drop(i)
                val syms = ArrayList<String>()
                var leftInRack = 10
                var tenthRolls = 0
                for (r in tenth) {
                    val s = when {
                        // A strike needs all ten pins from a fresh rack; clearing a partly knocked
                        // rack is a spare. Example: tenth [7, 3, 10] shows 7, /, X.
                        r == leftInRack && leftInRack == 10 -> "X"
                        r == leftInRack -> "/"
                        else -> single(r)
                    }
                    syms += s
                    leftInRack -= r
                    tenthRolls += 1
                    // fresh rack after clearing the pins or after the third roll of the frame
                    if (leftInRack == 0 || tenthRolls == 3) leftInRack = 10
                }
                out += syms
            }
        }
        return out
    }

    private fun single(pins: Int): String = if (pins == 0) "-" else "$pins"
}
