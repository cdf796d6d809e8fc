package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.razjangal.RazJangalBoard
import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState
import kotlin.math.abs
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Bot strategy that infers which tree holds which treasure only from the public event stream.
 *
 * Per bot it remembers trees revealed by `TreeVisited` and successful `TreasureDeclared` events, and
 * for each target the trees ruled out by failed declarations.
 *
 * MOVEMENT: walks toward the nearest tree whose treasure is still unknown, or back to `n57` once the
 * current target has few enough candidates or every tree is known. GATE: skips when there is no
 * target or the bot already found it; otherwise names the single known candidate, or picks at random
 * when at most [GUESS_MAX_CANDIDATES] candidates remain, else skips.
 */
internal class SmartRazJangalBotStrategy : RazJangalBotStrategy {

    /** Most candidate trees for which the bot still guesses at the gate. */
    private companion object {
        const val GUESS_MAX_CANDIDATES = 2
    }

    private class Memory {
        /** Tree node → revealed treasure id. */
        val treeToTreasure = mutableMapOf<String, String>()
        /** Per target, the trees ruled out by failed declarations. */
        val excluded = mutableMapOf<String, MutableSet<String>>()
    }

    /**
     * Memory is kept per bot id and is never cleared for the life of this instance.
     */
    private val memories = mutableMapOf<String, Memory>()
    private fun memory(botId: String): Memory = memories.getOrPut(botId) { Memory() }

    override fun observe(botId: String, state: GameState, events: List<GameEvent>) {
        val mem = memory(botId)
        for (event in events.filterIsInstance<GameEvent.Custom>()) {
            // Events without a "treeNodeId" carry nothing to remember and are skipped.
            val tree = event.payload["treeNodeId"]?.jsonPrimitive?.content ?: continue
            when (event.type) {
                "TreeVisited" ->
                    // A visited tree reveals its treasure.
                    event.payload["treasureId"]?.jsonPrimitive?.content?.let { mem.treeToTreasure[tree] = it }

                "TreasureDeclared" -> {
                    // A missing or non-boolean "success" counts as a failure and excludes the
                    // tree.
                    if (event.payload["success"]?.jsonPrimitive?.booleanOrNull == true) {
                        event.payload["treasureId"]?.jsonPrimitive?.content?.let { mem.treeToTreasure[tree] = it }
                    } else {
                        // A failed declaration rules this tree out for the current target.
                        target(state)?.let { t -> mem.excluded.getOrPut(t) { mutableSetOf() }.add(tree) }
                    }
                }
            }
        }
    }

    override fun choose(
        state: GameState,
        botId: String,
        legal: List<CommandSpec>,
        moves: List<Pair<Command.ChoosePath, RazJangalMoveOption>>,
        rng: Rng,
    ): Command = when {
        // A pending gate offers options to choose from.
        legal.map { it.command }.filterIsInstance<Command.ChooseOption>().isNotEmpty() ->
            chooseAtGate(state, botId, memory(botId), legal.map { it.command }.filterIsInstance<Command.ChooseOption>(), rng)

        moves.isEmpty() -> Command.Roll
        else -> {
            // Goals are taken from the bot's first piece; the move with the lowest score wins.
            val myPiece = state.pieces.first { it.ownerId == botId }
            val goalSetList = goals(state, botId, memory(botId), myPiece.nodeId)
            // Distances are measured from each goal and then looked up at each landing.
            val dists = goalSetList.associateWith { distancesFrom(it) }
            moves
                .minBy { chooseScore(moves, goalSetList, dists, memory(botId), rng, it) }.first
        }
    }

    /** Lower = better: distance from the landing to the nearest goal, offset by the other die's
     *  steps, with a bonus for landing on an unseen tree and a small random tie-breaker. */
    private fun chooseScore(
        moves: List<Pair<Command.ChoosePath, RazJangalMoveOption>>,
        goals: List<String>,
        dists: Map<String, Map<String, Int>>,
        mem: Memory,
        rng: Rng,
        move: Pair<Command.ChoosePath, RazJangalMoveOption>,
    ): Double {
        val opt = move.second
        // Steps of a move using another die than this one, if any.
        val assigned = moves.map { it.second }.firstOrNull { it.dieIndex != opt.dieIndex }?.steps ?: 0
        // This stays at MAX_VALUE when no goal is reachable from the landing, so such a move loses
        // to any move that reaches one.
        var d = Double.MAX_VALUE
        for (s in goals) {
            val v = dists.getValue(s)[opt.landing]
            if (v != null) d = minOf(d, abs(v - assigned).toDouble())
        }
        var score = d
        // A landing on `n57` never earns the unseen-tree bonus.
        if (opt.landing in unseenTrees(mem) && opt.landing != "n57") score -= 0.5
        return score + rng.nextDouble() * 0.1
    }

    /**
     * The gate: skips when there is no target or the bot already found it; otherwise names the single
     * known candidate, or a random one when at most [GUESS_MAX_CANDIDATES] remain, else skips.
     */
    private fun chooseAtGate(
        state: GameState,
        botId: String,
        mem: Memory,
        options: List<Command.ChooseOption>,
        rng: Rng,
    ): Command {
        // This throws if the gate offers no "skip" option.
        val skip = options.first { it.optionId == "skip" }
        val t = target(state) ?: return skip
        val inPack = foundBy(state, botId).contains(t)
        if (inPack) return skip                       // target already found by this bot
        val cands = candidates(mem, t)
        // No candidates, or more than GUESS_MAX_CANDIDATES, falls through to skip.
        val answer = cands.singleOrNull()
            ?: cands.takeIf { it.size in 2..GUESS_MAX_CANDIDATES }?.let { rng.pick(it) }
            ?: return skip
        // If the chosen tree is not among the offered options, the bot skips.
        return options.firstOrNull { it.optionId == answer } ?: skip
    }

    // ── helpers ──────────────────────────────────────────────────────────────────────

    /**
     * Where to walk: `n57` when the current target has one or two candidates or every tree is known,
     * otherwise the unseen tree nearest to [from] by BFS distance.
     */
    private fun goals(state: GameState, botId: String, mem: Memory, from: String): List<String> {
        val t = target(state)
        if (t != null && t !in foundBy(state, botId)) {
            val c = candidates(mem, t).size
            // Zero candidates does not send the bot to `n57`; it keeps exploring instead.
            if (c in 1..GUESS_MAX_CANDIDATES) return listOf("n57")
        }
        val unseen = unseenTrees(mem)
        if (unseen.isEmpty()) return listOf("n57")
        val d = distancesFrom(from)
        // Trees unreachable from `from` rank last. The result always holds exactly one goal.
        return listOf(unseen.minBy { d[it] ?: Int.MAX_VALUE })
    }

    /** Trees whose treasure has not been revealed yet. */
    private fun unseenTrees(mem: Memory): Set<String> =
        RazJangalBoard.treeNodes.filter { it !in mem.treeToTreasure }.toSet()

    /** Inferred candidate trees for [target]. Known reveal ⇒ that tree; else unknown trees minus misses. */
    private fun candidates(mem: Memory, target: String): List<String> {
        val known = mem.treeToTreasure.entries.find { (_, tid) -> tid == target }
        // A known reveal overrides any exclusions. If several trees revealed the same treasure,
        // the first one remembered wins.
        if (known != null) return listOf(known.key)
        val excluded = mem.excluded[target] ?: emptySet()
        return unseenTrees(mem).filter { it !in excluded }
    }

    private fun target(state: GameState): String? = state.custom["currentTarget"]?.jsonPrimitive?.content

    private fun foundBy(state: GameState, botId: String): List<String> =
        state.custom["found"]?.jsonObject?.get(botId)?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()

    /**
     * Entries are never invalidated, so the cache relies on the board graph staying fixed. It is
     * shared by all bots.
     */
    private val distanceCache = mutableMapOf<String, Map<String, Int>>()

    /** BFS hop-distance from [source] to all reachable nodes (cached). */
    private fun distancesFrom(source: String): Map<String, Int> = distanceCache.getOrPut(source) {
        val dist = mutableMapOf(source to 0)
        val queue = ArrayDeque(listOf(source))
        while (queue.isNotEmpty()) {
            val n = queue.removeFirst()
            for (nb in RazJangalBoard.graph.neighbors(n)) {
                // Breadth-first order guarantees the first time a node is reached is its shortest
                // hop count.
                if (nb !in dist) { dist[nb] = dist.getValue(n) + 1; queue.addLast(nb) }
            }
        }
        dist
    }

}
