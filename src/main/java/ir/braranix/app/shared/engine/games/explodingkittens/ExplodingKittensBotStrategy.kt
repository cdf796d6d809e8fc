/*
 * Picks one command for a bot player in an Exploding Kittens game, following a fixed order of
 * priority. A pending action to react to comes first, then putting a card back into the deck, then
 * handing a card to another player, and only after those the bot's own turn. On its own turn the
 * bot estimates how likely the next draw is to explode. When that risk is high it plays skip,
 * attack, targeted attack or shuffle. Otherwise it may take a card with favor or a cat pair, and
 * then it draws.
 */
package ir.braranix.app.shared.engine.games.explodingkittens

import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.state.GameState

object ExplodingKittensBotStrategy {

  fun choose(state: GameState, botId: String, rng: Rng): Command {
    val pend = EkLogic.pending(state)
    if (pend != null) return react(state, pend, botId, rng)
    if (EkLogic.isReinserting(state)) return reinsert(state, rng)
    EkLogic.giver(state)?.let { return give(state, it) }

    val hand = EkLogic.hand(state, botId)
    val peek = EkLogic.peek(state, botId)
    // Clamped to 1 so the ratio below never divides by zero when the deck is empty.
    val deck = EkLogic.deckSize(state).coerceAtLeast(1)
    val hasDef = hand.contains("defuse")
    val others = EkLogic.alive(state).filter { it != botId && EkLogic.handCount(state, it) > 0 }

    // With no known top card, the bot plays see-the-future two times in three, because nextInt(3)
    // returns 1 or 2 in two of its three outcomes.
    if (peek.isEmpty() && hand.contains("future") && rng.nextInt(3) != 0) return play("future")

    // A known top card gives certainty; otherwise the risk is kittens per remaining card, so 2
    // kittens among 8 cards gives 0.25.
    val danger: Double =
      if (peek.isNotEmpty()) {
        if (peek.first() == "explode") 1.0 else 0.0
      } else {
        EkLogic.kittensLeft(state).toDouble() / deck
      }

    // Holding a defuse raises the bar: a danger of 0.25 triggers evasion without a defuse (0.25 >=
    // 0.18) but not with one (0.25 < 0.45).
    if (danger >= if (hasDef) 0.45 else 0.18) {
      if (hand.contains("skip")) return play("skip")
      if (hand.contains("attack")) return play("attack")
      if (hand.contains("tattack")) {
        val targets = EkLogic.alive(state).filter { it != botId }
        if (targets.isNotEmpty()) return play("tattack:${rng.pick(targets)}")
      }
      if (peek.isNotEmpty() && hand.contains("shuffle")) return play("shuffle")
      if (peek.isEmpty() && !hasDef && hand.contains("shuffle") && rng.nextInt(2) == 0) return play("shuffle")
    }

    if (others.isNotEmpty() && rng.nextInt(3) != 0) {
      if (hand.contains("favor")) return play("favor:${rng.pick(others)}")
      // Takes the first cat, in EkCard.CATS order, that the bot holds at least twice.
      val pair = EkCard.CATS.firstOrNull { c -> hand.count { it == c } >= 2 }
      if (pair != null) return play("pair:$pair:${rng.pick(others)}")
    }

    return Command.ChooseOption("draw", "draw")
  }

  private fun react(
    state: GameState, p: EkLogic.Pending, botId: String, rng: Rng,
  ): Command {
    val nope = Command.ChooseOption("nope", "nope")
    val pass = Command.ChooseOption("pass", "pass")
    if (botId !in EkLogic.eligible(state)) return Command.ChooseOption("resolve", "resolve")
    // An odd number of nopes means the pending action is currently cancelled
    val noped = (p.nopes % 2) == 1
    val ownTurnEnding = p.by == botId
    // Spec fields are separated by colons; the target is at index 1 for favor and tattack and at
    // index 2 for pair, while a plain attack hits the next alive player after the actor.
    val forMe = p.spec.split(":").let { s ->
      (s[0] == "favor" && s[1] == botId) ||
        (s[0] == "pair" && s[2] == botId) ||
        (s[0] == "tattack" && s[1] == botId) ||
        (s[0] == "attack" && EkLogic.nextAlive(state, p.by) == botId)
    }
    // The first matching branch wins, so the bot's own action scores 70 when cancelled and 0 when
    // live; a cancelled action aimed at the bot scores 0.
    val pct =
      when {
        ownTurnEnding -> if (noped) 70 else 0
        forMe && !noped -> 75
        noped && !forMe -> 5
        !noped -> 10
        else -> 0
      }
    // The bot nopes with a probability of pct percent, for example 75 for a live action aimed at
    // it.
    return if (rng.nextInt(100) < pct) nope else pass
  }

  private fun give(state: GameState, giver: String): Command {
    val inv = state.inventory[giver].orEmpty().map { it.itemId }
    // Gives away the lowest-cost card; on a tie the earliest index wins, and an empty inventory
    // yields index 0.
    val victim = inv.indices.minByOrNull { cost(inv[it]) } ?: 0
    return Command.ChooseOption("give", victim.toString())
  }

  private fun cost(c: String): Int =
    when (c) {
      "defuse" -> 9
      "attack", "tattack", "skip" -> 5
      "future", "shuffle" -> 3
      "favor" -> 2
      else -> 1
    }

  /**
   * With n cards in the deck, picks slot n or slot 0 a quarter of the time each, and otherwise a
   * slot in 0..min(n,3); n=10 gives 0 to 3, and n=0 gives 0 in every case.
   */
  private fun reinsert(state: GameState, rng: Rng): Command {
    val n = EkLogic.deckSize(state)
    val slot =
      when (rng.nextInt(4)) {
        0 -> n
        1 -> 0
        else -> rng.nextInt(minOf(n, 3) + 1)
      }
    return Command.ChooseOption("reinsert", slot.toString())
  }

  private fun play(spec: String): Command.ChooseOption = Command.ChooseOption("play", spec)
}
