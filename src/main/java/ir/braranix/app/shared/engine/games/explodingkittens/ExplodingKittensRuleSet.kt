/*
 * Runs an Exploding Kittens match as pure state transitions: setup deals hands and builds the draw
 * pile, legalCommands lists the ChooseOption moves open to a player, and apply routes each move to
 * play, window, draw or reinsert, each returning a new GameState plus events. Both legalCommands
 * and apply check the game's phases in the same order: a pending nope window first, then a favor
 * waiting for a card, then the current player's turn, where a defused kitten must be reinserted
 * before anything else. Shared bookkeeping, such as the pending play, owed turns, the elimination
 * order, peeks and the card id counter, is read and written through EkLogic helpers. Card effects
 * run only after the nope window closes, and every change of turn after setup goes through
 * handOver.
 */
package ir.braranix.app.shared.engine.games.explodingkittens

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.kits.DeckKit
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.ruleset.Feature
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.RuleSetContext
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem
import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.PlayerStatus
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Exploding Kittens as a [RuleSet]. There is no board, only cards kept as
 * per-player [Visibility.Private] hands and one draw [DeckState]:
 *
 * - **draw**: take the top card; an exploding kitten is defused from the hand
 *   or eliminates the drawer, anything else joins the hand.
 * - **reinsert** (after a defuse): the drawer picks a position 0..deck size
 *   for the kitten.
 * - **play**: skip, attack, targeted attack, favor, see-the-future (the top
 *   three cards as a private peek), shuffle, and cat pairs that steal a random
 *   card from a rival.
 * - **nope / pass / resolve**: every play opens a pending window; eligible
 *   players may nope (an odd count cancels the play) or pass, and the play
 *   resolves once nobody is left to react.
 * - **give** (favor): the target hands over a card chosen by its hand index.
 */
class ExplodingKittensRuleSet : RuleSet {

    override val gameId = GAME_ID
    /**
     * Copied into each state that setup builds.
     */
    override val rulesVersion = 1
    override val features: Set<Feature> = setOf(Feature.CARDS, Feature.INVENTORY, Feature.HIDDEN)

    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        // Outside 2..5 players setup throws IllegalArgumentException instead of returning a state.
        require(playerIds.size in MIN_PLAYERS..MAX_PLAYERS) { "Exploding Kittens needs 2-5 players" }

        // The base pile holds 16 plain actions, 2 targeted attacks, 5 see-the-future, 5 nopes and
        // four of each cat. Kittens and spare defuses are added only after dealing, so no starting
        // hand can hold a kitten.
        val deck = buildList {
            repeat(4) { add("attack"); add("skip"); add("favor"); add("shuffle") }
            repeat(2) { add("tattack") }
            repeat(5) { add("future"); add("nope") }
            for (cat in EkCard.CATS) repeat(4) { add(cat) }
        }.let { rng.shuffled(it) }

        // Counts every card instance created so ids stay unique; the final value is stored under
        // custom "seq" for later draws and transfers.
        var seq = 0
        val hands = playerIds.mapIndexed { i, id ->
            val dealt = deck.subList(i * HAND_SIZE, (i + 1) * HAND_SIZE)
            // Each hand is one defuse plus the four dealt cards, five in all, visible only to its
            // owner, with ids c0, c1, ... in deal order.
            val items = (listOf("defuse") + dealt).map { kind ->
                InventoryItem("c${seq++}", kind, Visibility.Private(setOf(id)))
            }
            id to items
        }.toMap()

        val restDeck = deck.drop(playerIds.size * HAND_SIZE)
        // There is one kitten fewer than the player count, so three players face two kittens. The
        // pile is shuffled again so these cards are mixed in.
        val withKittens = restDeck + List(playerIds.size - 1) { "explode" } +
            List(EXTRA_DEFUSES) { "defuse" }
        val shuffled = rng.shuffled(withKittens)

        var state = GameState(
            players = playerIds.mapIndexed { i, id -> PlayerState(id = id, seat = i) },
            emptyList(),
            turn = TurnState(currentPlayerId = playerIds.first(), number = 1),
            boardVersion = boardVersion,
            inventory = hands,
            decks = mapOf(DRAW to DeckState(id = DRAW, cardIds = shuffled)),
            awaiting = Awaiting.Roll(playerId = playerIds.first()),
            custom = JsonObject(mapOf("seq" to JsonPrimitive(seq))),
            rulesVersion = rulesVersion,
        )
        // The elimination order starts empty, and the first player owes one turn, which endOneTurn
        // counts down.
        state = EkLogic.withOut(state, emptyList())
        state = EkLogic.withOwed(state, 1)
        return state
    }

    /**
     * Returns nothing once the game is finished. Otherwise it checks the same phases as apply, in
     * the same order.
     */
    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state)) return emptyList()
        // While a play waits for reactions, only eligible players may nope or pass. The opener
        // gets resolve once nobody is eligible, and everyone else, including the turn holder, gets
        // no moves.
        EkLogic.pending(state)?.let { pending ->
            val eligible = EkLogic.eligible(state)
            return when {
                playerId in eligible -> listOf(
                    CommandSpec(Command.ChooseOption(NOPE, "nope")),
                    CommandSpec(Command.ChooseOption(PASS, "pass")),
                )
                eligible.isEmpty() && playerId == pending.by ->
                    listOf(CommandSpec(Command.ChooseOption(RESOLVE, "resolve")))
                else -> emptyList()
            }
        }
        // During a favor only the giver may act, with one option per hand index: a three-card hand
        // offers 0, 1 and 2.
        EkLogic.giver(state)?.let { giver ->
            return if (playerId != giver) emptyList()
            else (0 until EkLogic.handCount(state, giver)).map {
                CommandSpec(Command.ChooseOption(GIVE, it.toString()))
            }
        }
        if (state.turn.currentPlayerId != playerId) return emptyList()
        if (EkLogic.isReinserting(state)) {
            // There are deckSize + 1 slots, so a deck of 10 offers 0..10. Slot 0 is the next card
            // drawn, and slot 10 is the bottom.
            return (0..EkLogic.deckSize(state)).map {
                CommandSpec(Command.ChooseOption(REINSERT, it.toString()))
            }
        }

        val hand = EkLogic.hand(state, playerId)
        // Favors and cat pairs need a rival holding at least one card. Targeted attacks, below,
        // accept any other living player.
        val rivals = EkLogic.alive(state).filter {
            it != playerId && EkLogic.handCount(state, it) > 0
        }
        val specs = mutableListOf<String>()
        specs += EkCard.SIMPLE.filter { it in hand }
        if ("favor" in hand) for (rival in rivals) specs += "favor:$rival"
        if ("tattack" in hand) {
            for (rival in EkLogic.alive(state).filter { it != playerId }) specs += "tattack:$rival"
        }
        for (cat in EkCard.CATS) {
            // Two or more of one cat kind offer one pair play per rival, so two cats of a kind
            // against three rivals give three specs.
            if (hand.count { it == cat } >= 2) {
                for (rival in rivals) specs += "pair:$cat:$rival"
            }
        }
        // Draw is always offered on an ordinary turn, even with an empty hand, because drawing is
        // what ends the turn.
        return specs.map { CommandSpec(Command.ChooseOption(PLAY, it)) } +
            CommandSpec(Command.ChooseOption(DRAW, "draw"))
    }

    override fun apply(state: GameState, playerId: String, command: Command, rng: Rng): StepResult {
        if (isFinished(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        }
        if (command !is Command.ChooseOption) {
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for exploding kittens"))
        }
        // While a play is pending, every command goes to window, even one from the turn holder.
        EkLogic.pending(state)?.let {
            return window(state, it, playerId, command, rng)
        }
        // A pending favor blocks every other move until the giver hands over a card.
        EkLogic.giver(state)?.let { giver ->
            if (playerId != giver) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
            if (command.choiceId != GIVE) {
                return StepResult.Failure(StepError.InvalidChoice("Hand over a card first"))
            }
            val hand = state.inventory[giver].orEmpty()
            val index = command.optionId.toIntOrNull()
                ?: return StepResult.Failure(StepError.InvalidChoice("Bad card ${command.optionId}"))
            if (index !in hand.indices) {
                return StepResult.Failure(StepError.InvalidChoice("Bad card ${command.optionId}"))
            }
            val to = state.turn.currentPlayerId
            // Awaiting returns to the turn holder before the card moves, which closes the favor;
            // the turn itself does not advance.
            val levied = state.copy(awaiting = Awaiting.Roll(to))
            val (moved, item) = transfer(levied, giver, to, hand[index])
            return StepResult.Success(moved, transferEvents(giver, to, item))
        }
        if (state.turn.currentPlayerId != playerId) {
            return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        }
        if (EkLogic.isReinserting(state)) {
            if (command.choiceId != REINSERT) {
                return StepResult.Failure(StepError.InvalidChoice("Hide the kitten first"))
            }
            val position = command.optionId.toIntOrNull()
            // toIntOrNull rejects non-numeric text. The range allows the slot just past the last
            // card, matching the options from legalCommands.
            if (position == null || position !in 0..EkLogic.deckSize(state)) {
                return StepResult.Failure(StepError.InvalidChoice("Bad position ${command.optionId}"))
            }
            return reinsert(state, playerId, position)
        }
        // Any other choice id, including give, nope or reinsert out of phase, fails here.
        return when (command.choiceId) {
            DRAW -> draw(state, playerId)
            PLAY -> play(state, playerId, command.optionId, rng)
            else -> StepResult.Failure(StepError.IllegalCommand("Unsupported command for exploding kittens"))
        }
    }

    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * Zero or one living player both count as finished, so the last survivor wins without a
     * further move.
     */
    override fun isFinished(state: GameState): Boolean = EkLogic.alive(state).size <= 1

    /**
     * Survivors come first, then eliminated players from the latest out to the earliest. If A went
     * out before B and C survives, the result is C, B, A.
     */
    override fun ranking(state: GameState): List<String> =
        EkLogic.alive(state) + EkLogic.out(state).reversed()

    /**
     * Handles a player leaving mid-game by eliminating them with Left status, then repairing any
     * phase that depended on them.
     */
    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) {
            return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        }
        if (!EkLogic.isAlive(state, playerId)) {
            return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        }
        val wasCurrent = state.turn.currentPlayerId == playerId
        // Only a current player who is reinserting holds a kitten outside the deck, so only then
        // is no kitten removed from the pile below.
        val wasReinserting = wasCurrent && EkLogic.isReinserting(state)
        var eliminated = eliminate(state, playerId, PlayerStatus.Left, emptyList())
        // A window opened by the leaver is dropped without resolving. Its cards stay discarded and
        // have no effect.
        EkLogic.pending(eliminated)?.let {
            if (it.by == playerId) eliminated = EkLogic.withPending(eliminated, null)
        }
        EkLogic.giver(state)?.let {
            // If the leaver owed a favor card, awaiting returns to the turn holder so the game
            // does not wait on someone who is gone.
            if (it == playerId && !wasCurrent) {
                eliminated = eliminated.copy(awaiting = Awaiting.Roll(eliminated.turn.currentPlayerId))
            }
        }
        // One kitten leaves the deck with the player; a player leaving mid-reinsert
        // already holds theirs outside the deck.
        if (!wasReinserting) {
            val deck = EkLogic.deck(eliminated)
            // indexOf finds the kitten nearest the top, index 0 being the next card drawn.
            val top = deck.cardIds.indexOf("explode")
            if (top >= 0) eliminated = EkLogic.withDeck(eliminated, deck.copy(cardIds = deck.cardIds.filterIndexed { i, _ -> i != top }))
        }
        // Peeks are cleared because the deck may have changed under them.
        val cleaned = EkLogic.clearPeeks(eliminated)
        val events = mutableListOf<GameEvent>(GameEvent.PlayerLeft(playerId))
        if (EkLogic.alive(cleaned).size <= 1) return finish(cleaned, events)
        // Leaving on your own turn passes one fresh turn to the next living seat. Any turns still
        // owed by the leaver are dropped.
        if (wasCurrent) return handOver(
            cleaned.copy(awaiting = Awaiting.None),
            playerId,
            EkLogic.nextAlive(cleaned, playerId),
            1,
            events,
        )
        return StepResult.Success(cleaned, events)
    }

    /**
     * Names whose inactivity is stalling play. That is the giver during a favor; otherwise, in a
     * window, the first eligible reactor, or the opener once nobody else can react; otherwise the
     * turn holder.
     */
    override fun idleActor(state: GameState): String =
        EkLogic.giver(state) ?: EkLogic.pending(state)?.let { EkLogic.eligible(state).firstOrNull() ?: it.by }
            ?: state.turn.currentPlayerId

    /**
     * Returns a move that keeps the game going for an idle player, or null if that player has
     * nothing to do.
     */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? {
        if (isFinished(state)) return null
        EkLogic.giver(state)?.let { giver ->
            return if (playerId != giver) null
            else Command.ChooseOption(GIVE, rng.nextInt(EkLogic.handCount(state, giver)).toString())
        }
        EkLogic.pending(state)?.let {
            val options = legalCommands(state, playerId).map { spec -> spec.command }
            // An idle reactor passes rather than nopes. The opener, who has no pass, falls back to
            // its only option, resolve.
            return options.firstOrNull { it == Command.ChooseOption(PASS, "pass") }
                ?: options.firstOrNull()
        }
        if (state.turn.currentPlayerId != playerId) return null
        return if (EkLogic.isReinserting(state)) {
            // Reinsertion picks a random slot in 0..deckSize, the same range apply accepts.
            Command.ChooseOption(REINSERT, rng.nextInt(EkLogic.deckSize(state) + 1).toString())
        } else {
            Command.ChooseOption(DRAW, "draw")
        }
    }

    // ---- commands ------------------------------------------------------

    /**
     * Moves a played card (or cat pair) from the hand to the discard pile and
     * opens the nope window for it.
     */
    private fun play(state: GameState, playerId: String, spec: String, rng: Rng): StepResult {
        // A spec that does not match one of the forms in parse fails as an invalid choice before
        // any card is checked.
        val play = parse(spec)
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad card play $spec"))
        var hand = state.inventory[playerId].orEmpty()
        // Counts are checked per kind against itemId, so pair:X needs two cards of kind X, while a
        // single skip needs one.
        play.cards.groupingBy { it }.eachCount().forEach { (kind, needed) ->
            if (hand.count { it.itemId == kind } < needed) {
                return StepResult.Failure(StepError.IllegalCommand("You do not hold $spec"))
            }
        }
        play.target?.let {
            // A target must be another living player. Only targeted attacks may hit someone with
            // an empty hand.
            if (it == playerId || !EkLogic.isAlive(state, it)) {
                return StepResult.Failure(StepError.InvalidChoice("Bad target $it"))
            }
            if (play.type != "tattack" && EkLogic.handCount(state, it) == 0) {
                return StepResult.Failure(StepError.InvalidChoice("Target has no cards"))
            }
        }

        // Cards are paid when played, so a play that is later noped still loses its cards.
        for (card in play.cards) hand = EkLogic.removeOne(hand, card)
        var next = EkLogic.withHand(state, playerId, hand)
        next = EkLogic.withDeck(next, EkLogic.deck(next).let { deck -> deck.copy(discardIds = deck.discardIds + play.cards) })

        val events = mutableListOf<GameEvent>(
            GameEvent.Custom(
                "ek_play",
                buildJsonObject {
                    put("playerId", playerId)
                    // Pairs report the cat kind with count 2; other plays report their type with
                    // count 1.
                    put("card", if (play.type == "pair") play.cards.first() else play.type)
                    put("count", play.cards.size)
                    play.target?.let { put("target", it) }
                },
            ),
        )
        // A new window starts with no nopes and nobody decided. If no one can react, maybeResolve
        // applies the effect in this same step.
        next = EkLogic.withPending(next, EkLogic.Pending(playerId, spec, 0, emptyList()))
        return maybeResolve(next, events, rng)
    }

    /**
     * The nope window: eligible players nope or pass, and the player who opened
     * it may resolve once nobody is left to react. Each nope discards a nope
     * card and flips the cancel parity.
     */
    private fun window(state: GameState, p: EkLogic.Pending, playerId: String, command: Command.ChooseOption, rng: Rng): StepResult {
        val eligible = EkLogic.eligible(state)
        when (command.choiceId) {
            NOPE -> {
                if (playerId !in eligible) {
                    return StepResult.Failure(StepError.IllegalCommand("You cannot Nope right now"))
                }
                // The nope card is discarded, the count rises by one, and the decided list is
                // reset to just this player.
                var next = EkLogic.withHand(state, playerId, EkLogic.removeOne(state.inventory[playerId].orEmpty(), "nope"))
                next = EkLogic.withDeck(next, EkLogic.deck(next).let { it.copy(discardIds = it.discardIds + "nope") })
                // Parity decides the outcome: one nope cancels, a second nope on top restores the
                // play, and three cancel it again.
                next = EkLogic.withPending(next, p.copy(nopes = p.nopes + 1, decided = listOf(playerId)))
                return maybeResolve(next, mutableListOf<GameEvent>(GameEvent.Custom("ek_nope", buildJsonObject { put("playerId", playerId) })), rng)
            }
            // A pass adds the player to decided, and the play resolves as soon as that leaves
            // nobody eligible.
            PASS -> return if (playerId !in eligible) {
                StepResult.Failure(StepError.IllegalCommand("Nothing to pass on"))
            } else {
                maybeResolve(
                    EkLogic.withPending(state, p.copy(decided = p.decided + playerId)),
                    mutableListOf(),
                    rng,
                )
            }
            // Resolve is for the opener only, and only once no one else may react.
            RESOLVE -> return if (playerId == p.by && eligible.isEmpty()) {
                resolve(state, mutableListOf(), rng)
            } else {
                StepResult.Failure(StepError.IllegalCommand("Others may still react"))
            }
        }
        // Reached for any choice id other than nope, pass or resolve while a window is open.
        return StepResult.Failure(StepError.IllegalCommand("Waiting for the table to react to a card"))
    }

    /** Resolves once nobody is left to react. */
    private fun maybeResolve(state: GameState, events: MutableList<GameEvent>, rng: Rng): StepResult =
        if (EkLogic.eligible(state).isEmpty()) resolve(state, events, rng) else StepResult.Success(state, events)

    private fun resolve(state: GameState, events: MutableList<GameEvent>, rng: Rng): StepResult {
        // Without a pending play there is nothing to resolve, and the state is returned unchanged.
        val p = EkLogic.pending(state) ?: return StepResult.Success(state, events)
        var next = EkLogic.withPending(state, null)
        val play = parse(p.spec)
        // A target can die or empty its hand while the window is open. For example, a favor whose
        // target now holds no cards fizzles, while a targeted attack on a living player still
        // lands.
        val targetDead = play?.target?.let {
            !EkLogic.isAlive(next, it) || (play.type != "tattack" && EkLogic.handCount(next, it) == 0)
        } ?: false
        return when {
            // A fizzle still ends the window and keeps the turn with the opener; the paid cards
            // stay discarded.
            play == null || p.nopes % 2 == 1 || targetDead -> {
                events += GameEvent.Custom("ek_fizzle", buildJsonObject { put("playerId", p.by) })
                StepResult.Success(next, events)
            }
            else -> effect(next, p.by, play, rng, events)
        }
    }

    /** Applies the effect of a play that survived the nope window. */
    private fun effect(state: GameState, playerId: String, play: Play, rng: Rng, events: MutableList<GameEvent>): StepResult {
        return when (play.type) {
            "skip" -> endOneTurn(state, playerId, events)

            "attack", "tattack" -> run {
                val victim = play.target ?: EkLogic.nextAlive(state, playerId)
                // A first attack gives 2 turns. An attack made while more than one turn is owed
                // passes those turns on plus two, so owing 2 sends 4 to the victim.
                val turnsEach = if (EkLogic.owed(state) > 1) EkLogic.owed(state) + 2 else 2
                events += GameEvent.Custom(
                    "ek_attack",
                    buildJsonObject {
                        put("from", playerId); put("to", victim); put("turns", turnsEach)
                    },
                )
                // The attacker's remaining turns end here: the victim becomes the turn holder and
                // owes turnsEach.
                handOver(state, playerId, victim, turnsEach, events)
            }

            "future" -> {
                // Takes up to three cards from the top; a deck of two shows both.
                val top3 = EkLogic.deck(state).cardIds.take(PEEK_SIZE)
                val view = Visibility.Private(setOf(playerId))
                val cleared = EkLogic.clearPeeks(state)
                StepResult.Success(
                    cleared.copy(
                        inventory = cleared.inventory + (EkLogic.PEEK_PREFIX + playerId to top3.mapIndexed { i, kind ->
                            InventoryItem("p$i", kind, view)
                        }),
                    ),
                    events,
                )
            }

            "shuffle" -> {
                val deck = EkLogic.deck(state)
                StepResult.Success(
                    EkLogic.clearPeeks(EkLogic.withDeck(state, deck.copy(cardIds = rng.shuffled(deck.cardIds)))),
                    events,
                )
            }

            "favor" -> {
                // parse only builds favor plays with a target, and resolve has already fizzled a
                // favor against an empty hand, so the victim holds at least one card.
                val victim = play.target!!
                if (EkLogic.handCount(state, victim) == 1) {
                    val card = state.inventory[victim].orEmpty().first()
                    val (moved, item) = transfer(state, victim, playerId, card)
                    StepResult.Success(moved, events + transferEvents(victim, playerId, item))
                } else {
                    // The target picks the card to hand over by its hand index.
                    val ids = (0 until EkLogic.handCount(state, victim)).map { it.toString() }
                    StepResult.Success(
                        state.copy(awaiting = Awaiting.Choice(victim, GIVE, ids)),
                        events,
                    )
                }
            }

            else -> {
                // A cat pair steals a random card from the target.
                val victim = play.target!!
                val rival = state.inventory[victim].orEmpty()
                // The victim's hand is non-empty here, because resolve fizzles non-targeted-attack
                // plays against empty hands.
                val card = rival[rng.nextInt(rival.size)]
                // List minus removes the first element equal to card.
                var next = EkLogic.withHand(state, victim, rival - card)
                val (seq, afterSeq) = EkLogic.nextSeq(next)
                next = EkLogic.withHand(
                    afterSeq,
                    playerId,
                    afterSeq.inventory[playerId].orEmpty() +
                        InventoryItem("c$seq", card.itemId, Visibility.Private(setOf(playerId))),
                )
                // The public event omits the card; only thief and victim see which kind moved.
                events += GameEvent.Custom(
                    "ek_steal",
                    buildJsonObject { put("from", victim); put("to", playerId) },
                )
                events += GameEvent.Custom(
                    "ek_stolen",
                    buildJsonObject { put("from", victim); put("to", playerId); put("card", card.itemId) },
                    visibility = Visibility.Private(setOf(playerId, victim)),
                )
                StepResult.Success(next, events)
            }
        }
    }

    private fun draw(state: GameState, playerId: String): StepResult {
        // DeckKit.draw yields the top card and the remaining deck. Peeks are cleared because the
        // top has changed.
        val (top, deck) = DeckKit.draw(EkLogic.deck(state))
        var next = EkLogic.clearPeeks(EkLogic.withDeck(state, deck))
        val events = mutableListOf<GameEvent>(GameEvent.Custom("ek_draw", buildJsonObject { put("playerId", playerId) }))
        when (top) {
            // A null top card is treated as an empty draw, which still ends the turn.
            null -> return endOneTurn(next, playerId, events)
            "explode" -> {
                val hand = next.inventory[playerId].orEmpty()
                val defuse = hand.firstOrNull { it.itemId == "defuse" }
                if (defuse != null) {
                    next = EkLogic.withHand(next, playerId, EkLogic.removeOne(hand, "defuse"))
                    next = EkLogic.withDeck(next, EkLogic.deck(next).let { it.copy(discardIds = it.discardIds + "defuse") })
                    events += GameEvent.Custom("ek_defuse", buildJsonObject { put("playerId", playerId) })
                    // The drawn kitten is out of the deck, so the slots run 0..deckSize of the
                    // remaining pile, and the turn waits on reinsert.
                    val positions = (0..EkLogic.deckSize(next)).map { it.toString() }
                    return StepResult.Success(
                        next.copy(awaiting = Awaiting.Choice(playerId, REINSERT, positions)),
                        events,
                    )
                }
                events += GameEvent.Custom("ek_explode", buildJsonObject { put("playerId", playerId) })
                // The rank equals the number still alive before elimination, so the first of four
                // players to explode gets rank 4. The kitten goes to the discard with the hand.
                next = eliminate(next, playerId, PlayerStatus.Finished(rank = EkLogic.alive(next).size), discard = listOf("explode"))
                return afterElimination(next, playerId, events)
            }
            else -> {
                // The drawn card gets a fresh id and is announced privately to the drawer only.
                val (seq, afterSeq) = EkLogic.nextSeq(next)
                val hand = afterSeq.inventory[playerId].orEmpty() +
                    InventoryItem("c$seq", top, Visibility.Private(setOf(playerId)))
                next = EkLogic.withHand(afterSeq, playerId, hand)
                events += GameEvent.Custom(
                    "ek_drawn",
                    buildJsonObject { put("card", top) },
                    visibility = Visibility.Private(setOf(playerId)),
                )
                return endOneTurn(next, playerId, events)
            }
        }
    }

    private fun reinsert(state: GameState, playerId: String, position: Int): StepResult {
        val deck = EkLogic.deck(state)
        // add shifts later cards back. Position 0 puts the kitten on top, and position equal to
        // the size puts it at the bottom.
        val cards = deck.cardIds.toMutableList().also { it.add(position, "explode") }
        val next = EkLogic.clearPeeks(
            EkLogic.withDeck(
                state.copy(awaiting = Awaiting.Roll(playerId)),
                deck.copy(cardIds = cards),
            ),
        )
        val events = mutableListOf<GameEvent>(
            GameEvent.Custom("ek_reinsert", buildJsonObject { put("playerId", playerId) }),
        )
        // Reinsertion completes the draw, so it ends one owed turn like any other draw.
        return endOneTurn(next, playerId, events)
    }

    /** Moves [card] between hands under a fresh id for the receiver. */
    private fun transfer(state: GameState, from: String, to: String, card: InventoryItem): Pair<GameState, InventoryItem> {
        // The giver loses one matching card, and the receiver gets the same kind under a new id
        // visible only to them.
        val moved0 = EkLogic.withHand(state, from, state.inventory[from].orEmpty() - card)
        val (seq, afterSeq) = EkLogic.nextSeq(moved0)
        val transferred = InventoryItem("c$seq", card.itemId, Visibility.Private(setOf(to)))
        val afterGain = EkLogic.withHand(afterSeq, to, afterSeq.inventory[to].orEmpty() + transferred)
        return afterGain to transferred
    }

    private fun transferEvents(from: String, to: String, card: InventoryItem): List<GameEvent> = listOf(
        GameEvent.Custom("ek_steal", buildJsonObject { put("from", from); put("to", to) }),
        GameEvent.Custom(
            "ek_stolen",
            buildJsonObject { put("from", from); put("to", to); put("card", card.itemId) },
            visibility = Visibility.Private(setOf(from, to)),
        ),
    )

    /** Ends the current turn; an owed debt decrements into another turn of the same player. */
    private fun endOneTurn(state: GameState, playerId: String, events: MutableList<GameEvent>): StepResult {
        // One owed turn is used up. Owing 2 leaves 1, so the same player moves again; owing 1
        // passes play to the next living seat.
        val owed = EkLogic.owed(state) - 1
        return if (owed > 0) {
            StepResult.Success(
                EkLogic.withOwed(state.copy(awaiting = Awaiting.Roll(playerId)), owed),
                events,
            )
        } else {
            handOver(state, playerId, EkLogic.nextAlive(state, playerId), 1, events)
        }
    }

    private fun handOver(state: GameState, from: String, next: String, owed: Int, events: MutableList<GameEvent>): StepResult {
        // Every hand-over increments the turn number, clears peeks and sets the debt the new
        // player owes.
        val number = state.turn.number + 1
        val handed = EkLogic.withOwed(
            EkLogic.clearPeeks(state)
                .copy(turn = TurnState(currentPlayerId = next, number = number), awaiting = Awaiting.Roll(next)),
            owed,
        )
        events += GameEvent.TurnChanged(playerId = next, turnNumber = number)
        return StepResult.Success(handed, events)
    }

    /** Marks the player with [status] and discards their whole hand plus [discard]. */
    private fun eliminate(state: GameState, playerId: String, status: PlayerStatus, discard: List<String>): GameState {
        // The hand's card kinds go to the discard pile along with the extra cards, such as the
        // exploding kitten.
        val lost = state.inventory[playerId].orEmpty().map { it.itemId }
        var next = EkLogic.withHand(state, playerId, emptyList())
        next = EkLogic.withDeck(next, EkLogic.deck(next).let { it.copy(discardIds = it.discardIds + lost + discard) })
        next = next.copy(players = next.players.map { if (it.id == playerId) it.copy(status = status) else it })
        // Appending to the out list records elimination order, which ranking later reverses.
        return EkLogic.withOut(next, EkLogic.out(next) + playerId)
    }

    /**
     * Like any hand-over, the next living seat owes one fresh turn whatever the eliminated player
     * still owed.
     */
    private fun afterElimination(state: GameState, eliminated: String, events: MutableList<GameEvent>): StepResult =
        if (EkLogic.alive(state).size <= 1) finish(state, events)
        else handOver(state, eliminated, EkLogic.nextAlive(state, eliminated), 1, events)

    private fun finish(state: GameState, events: MutableList<GameEvent>): StepResult {
        // Awaiting is set to None, and the ranking is taken from the final state, so it includes
        // the last elimination.
        val ended = EkLogic.clearPeeks(state).copy(awaiting = Awaiting.None)
        events += GameEvent.GameFinished(ranking(ended))
        return StepResult.Success(ended, events)
    }

    private fun parse(spec: String): Play? {
        // Accepts "kind" for simple cards, "favor:target" or "tattack:target", and
        // "pair:cat:target" for two of one cat. Any other shape returns null.
        val parts = spec.split(":")
        val kind = parts[0]
        if (kind in EkCard.SIMPLE && parts.size == 1) return Play(kind, listOf(kind), null)
        if (kind in listOf("favor", "tattack") && parts.size == 2) return Play(kind, listOf(kind), parts[1])
        return if (kind == "pair" && parts.size == 3 && EkCard.isCat(parts[1])) {
            Play("pair", listOf(parts[1], parts[1]), parts[2])
        } else null
    }

    /**
     * type is the card kind or "pair"; cards lists the kinds paid, two for a pair; target is null
     * for untargeted plays.
     */
    private class Play(val type: String, val cards: List<String>, val target: String?)

    companion object {
        const val GAME_ID = "exploding_kittens"
        const val MIN_PLAYERS = 2
        const val MAX_PLAYERS = 5
        const val HAND_SIZE = 4
        const val PEEK_SIZE = 3
        /**
         * Also used as the key of the single draw deck in setup.
         */
        const val DRAW = "draw"
        const val PLAY = "play"
        const val PASS = "pass"
        const val NOPE = "nope"
        const val RESOLVE = "resolve"
        const val GIVE = "give"
        const val REINSERT = "reinsert"

        /** Defuses shuffled into the draw pile, on top of the one dealt to each hand. */
        const val EXTRA_DEFUSES = 2
    }
}
