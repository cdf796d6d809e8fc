/*
 * Exposes the built-in Kits demo board, parsed from the embedded JSON the first time it is
 * accessed. It also holds the node, deck and item ids that game code looks up on the board.
 */
package ir.braranix.app.shared.engine.games.kitsdemo

import ir.braranix.app.shared.engine.board.BoardDefinition
import ir.braranix.app.shared.engine.board.BoardGraph
import ir.braranix.app.shared.engine.board.BoardLayout
import ir.braranix.app.shared.engine.board.BoardLoader
import ir.braranix.app.shared.engine.board.BoardLogic

/**
 * Built-in Kits demo — loaded at runtime from [KitsDemoBoardJson.RAW_JSON] via [BoardLoader]
 * (not constructed with Kotlin object literals).
 */
object KitsDemoBoard {
  val definition: BoardDefinition by lazy { BoardLoader.parseDefinition(KitsDemoBoardJson.RAW_JSON) }

  val logic: BoardLogic by lazy { definition.logic }
  /**
   * The non-null assertion throws on first access if the JSON has no layout section.
   */
  val layout: BoardLayout by lazy { definition.layout!! }
  val graph: BoardGraph by lazy { BoardGraph(logic) }

  const val TREASURE_NODE_ID = "n4"
  const val TRAP_NODE_ID = "n6"
  const val GATE_NODE_ID = "n8"
  const val STACK_NODE_ID = "n3"
  const val CARD_NODE_ID = "n2"

  const val FATE_DECK_ID = "fate"
  const val GEM_ITEM_ID = "gem"
  const val SHIELD_ITEM_ID = "shield"

  /**
   * Eight fate cards: GOLD, TAX and SHIELD twice each, and SPEEDY and STUMBLE once.
   */
  val FATE_CARDS = listOf(
    "GOLD",
    "GOLD",
    "TAX",
    "TAX",
    "SHIELD",
    "SHIELD",
    "SPEEDY",
    "STUMBLE",
  )
}
