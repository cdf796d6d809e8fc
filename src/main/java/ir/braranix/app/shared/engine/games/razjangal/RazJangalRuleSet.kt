package ir.braranix.app.shared.engine.games.razjangal

/**
 * File-private, so only declarations in this file can refer to it.
 */
private const val DECLARE_CHOICE_ID = "declareTreasure"
