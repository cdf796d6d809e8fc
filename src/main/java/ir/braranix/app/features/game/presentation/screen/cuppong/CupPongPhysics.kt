package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.shared.engine.games.cuppong.Cup
import ir.braranix.app.shared.engine.games.cuppong.CupPongCodec
import ir.braranix.app.shared.engine.games.cuppong.ThrowOutcome
import ir.braranix.app.shared.engine.games.cuppong.simulateThrow
import ir.braranix.app.shared.engine.ruleset.Command
import kotlin.random.Random

/**
 * Bot throw selection. Samples random throws and sorts them, by the engine's own simulation, into
 * scoring and missing ones. [accuracy] in 0..1 is the chance of taking a scoring throw; otherwise a
 * missing throw is taken, falling back to a scoring one and then to a fixed default throw.
 */
fun chooseBotThrow(cups: List<Cup>, accuracy: Float, random: Random): Command.ChooseOption {
    val makeable = ArrayList<Command.ChooseOption>()
    val missable = ArrayList<Command.ChooseOption>()
    repeat(SAMPLES) {
        // Power lies in 0.35..1.0; e.g. nextFloat 0.5 gives 0.35 + 0.5 * 0.65 = 0.675.
        val power = 0.35f + random.nextFloat() * 0.65f
        // Horizontal offset lies in -0.8..0.8; nextFloat 0.25 gives -0.4.
        val relX = (random.nextFloat() * 2f - 1f) * 0.8f
        val option = CupPongCodec.encode(power, relX)
        // Classifies the vector decoded from the option itself, the same value the command
        // carries.
        val vector = CupPongCodec.decode(option.optionId)!!.throwVector
        (if (simulateThrow(cups, vector) is ThrowOutcome.Scored) makeable else missable) += option
    }
    // Roll once for whether this turn gets the makeable throw; otherwise the other pile is used.
    val takesMakeable = random.nextFloat() < accuracy
    // With accuracy 1 but no scoring sample, a missing throw is still chosen.
    if (takesMakeable && makeable.isNotEmpty()) return makeable.random(random)
    if (missable.isNotEmpty()) return missable.random(random)
    // No missing throw was sampled: fall back to a scoring one, or to a fixed default throw.
    return makeable.takeIf { it.isNotEmpty() }?.random(random) ?: CupPongCodec.encode(0.7f, 0f)
}

private const val SAMPLES = 60
