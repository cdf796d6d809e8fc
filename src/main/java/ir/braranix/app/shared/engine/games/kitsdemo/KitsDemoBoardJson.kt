/*
 * Holds the Kits demo board as JSON: a straight path of ten nodes from start n0 to end n9, each
 * joined by one edge to the next. Nodes carry their own occupancy rules and landing actions, and a
 * layout places every node on one horizontal line.
 */
package ir.braranix.app.shared.engine.games.kitsdemo

/**
 * The type fields name engine classes by their full path, and every node id used in the layout
 * also appears in the logic.
 */
object KitsDemoBoardJson {
  /**
   * In a raw string ${'$'} writes a literal dollar sign, so the actions hold the text $PLAYER as
   * their player id. Node n2 draws from the fate deck privately, n4 privately gives a gem, and n6
   * skips two turns. Node n3 stacks with minBlockSize 2, and n8 blocks passing. The other nodes
   * use the default capture rule, except start n0, which allows multiple pieces. Layout x runs
   * from 0.02 to 0.98 with y fixed at 0.5.
   */
  const val RAW_JSON = """
{
  "logic": {
    "version": 1,
    "startNodes": ["n0"],
    "endNodes": ["n9"],
    "defaultOccupancy": {
      "type": "ir.braranix.app.shared.engine.occupancy.Occupancy.Capture",
      "exemptOwnSide": true
    },
    "nodes": [
      {
        "id": "n0",
        "type": "start",
        "occupancy": { "type": "ir.braranix.app.shared.engine.occupancy.Occupancy.AllowMultiple" }
      },
      { "id": "n1", "type": "normal" },
      {
        "id": "n2",
        "type": "card",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.DrawCard",
            "playerId": "${'$'}PLAYER",
            "deckId": "fate",
            "visibility": {
              "type": "ir.braranix.app.shared.engine.event.Visibility.Private",
              "playerIds": ["${'$'}PLAYER"]
            }
          }
        ]
      },
      {
        "id": "n3",
        "type": "normal",
        "occupancy": {
          "type": "ir.braranix.app.shared.engine.occupancy.Occupancy.Stack",
          "minBlockSize": 2,
          "exemptOwnSide": true
        }
      },
      {
        "id": "n4",
        "type": "treasure",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.GiveItem",
            "playerId": "${'$'}PLAYER",
            "itemId": "gem",
            "visibility": {
              "type": "ir.braranix.app.shared.engine.event.Visibility.Private",
              "playerIds": ["${'$'}PLAYER"]
            }
          }
        ]
      },
      { "id": "n5", "type": "normal" },
      {
        "id": "n6",
        "type": "trap",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.SkipTurns",
            "playerId": "${'$'}PLAYER",
            "turns": 2
          }
        ]
      },
      { "id": "n7", "type": "normal" },
      {
        "id": "n8",
        "type": "gate",
        "occupancy": {
          "type": "ir.braranix.app.shared.engine.occupancy.Occupancy.Block",
          "blockPassing": true,
          "exemptOwnSide": true
        }
      },
      { "id": "n9", "type": "end" }
    ],
    "edges": [
      { "from": "n0", "to": "n1" },
      { "from": "n1", "to": "n2" },
      { "from": "n2", "to": "n3" },
      { "from": "n3", "to": "n4" },
      { "from": "n4", "to": "n5" },
      { "from": "n5", "to": "n6" },
      { "from": "n6", "to": "n7" },
      { "from": "n7", "to": "n8" },
      { "from": "n8", "to": "n9" }
    ]
  },
  "layout": {
    "image": "kitsdemo-board",
    "aspectRatio": 1.6,
    "nodes": {
      "n0": { "x": 0.02, "y": 0.5 },
      "n1": { "x": 0.12, "y": 0.5 },
      "n2": { "x": 0.22, "y": 0.5 },
      "n3": { "x": 0.32, "y": 0.5 },
      "n4": { "x": 0.42, "y": 0.5 },
      "n5": { "x": 0.52, "y": 0.5 },
      "n6": { "x": 0.62, "y": 0.5 },
      "n7": { "x": 0.72, "y": 0.5 },
      "n8": { "x": 0.82, "y": 0.5 },
      "n9": { "x": 0.98, "y": 0.5 }
    }
  }
}

    """
}
