/*
 * Holds the sandbox board as one raw JSON string: a logic section with node ids, types, board
 * actions and directed edges, and a layout section giving each node an x and y between 0 and 1
 * plus an image name and aspect ratio. SandboxBoard parses it lazily and reads the layout with !!,
 * so the layout section must stay present.
 */
package ir.braranix.app.shared.engine.games.sandbox

/**
 * Raw JSON of the sandbox board (logic and layout), parsed by [SandboxBoard].
 */
object SandboxBoardJson {
    /**
     * Inside a raw string ${'$'} writes a literal dollar sign, so the action fields hold the
     * tokens $PIECE and $PLAYER rather than Kotlin templates. Action type strings are the fully
     * qualified ActionDef subclass names, which kotlinx.serialization uses by default to pick the
     * subclass, so moving or renaming those classes means updating them here. Layout keys use the
     * same ids as the logic nodes.
     */
    const val RAW_JSON = """
{
  "logic": {
    "version": 1,
    "startNodes": ["n1"],
    "endNodes": ["n20"],
    "nodes": [
      { "id": "n1", "type": "start" },
      { "id": "n2", "type": "normal" },
      { "id": "n3", "type": "normal" },
      {
        "id": "n4",
        "type": "ladder",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.MoveTo",
            "pieceId": "${'$'}PIECE",
            "nodeId": "n7",
            "mode": "JUMP"
          }
        ]
      },
      { "id": "n5", "type": "normal" },
      { "id": "n6", "type": "normal" },
      { "id": "n7", "type": "normal" },
      {
        "id": "n8",
        "type": "fork",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.RequestChoice",
            "playerId": "${'$'}PLAYER",
            "choiceId": "fork1",
            "options": ["0", "1"]
          }
        ]
      },
      { "id": "fa1", "type": "normal" },
      { "id": "fa2", "type": "normal" },
      { "id": "fb1", "type": "normal" },
      { "id": "n12", "type": "normal" },
      {
        "id": "n13",
        "type": "penalty",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.ChangeCounter",
            "playerId": "${'$'}PLAYER",
            "key": "coins",
            "delta": -2
          }
        ]
      },
      { "id": "n14", "type": "normal" },
      { "id": "n15", "type": "normal" },
      {
        "id": "n16",
        "type": "bonus",
        "actions": [
          {
            "type": "ir.braranix.app.shared.engine.action.ActionDef.ChangeCounter",
            "playerId": "${'$'}PLAYER",
            "key": "coins",
            "delta": 3
          }
        ]
      },
      { "id": "n17", "type": "normal" },
      { "id": "n18", "type": "normal" },
      { "id": "n19", "type": "normal" },
      { "id": "n20", "type": "end" }
    ],
    "edges": [
      { "from": "n1", "to": "n2" },
      { "from": "n2", "to": "n3" },
      { "from": "n3", "to": "n4" },
      { "from": "n4", "to": "n5" },
      { "from": "n5", "to": "n6" },
      { "from": "n6", "to": "n7" },
      { "from": "n7", "to": "n8" },
      { "from": "n8", "to": "fa1" },
      { "from": "fa1", "to": "fa2" },
      { "from": "fa2", "to": "n12" },
      { "from": "n8", "to": "fb1" },
      { "from": "fb1", "to": "n12" },
      { "from": "n12", "to": "n13" },
      { "from": "n13", "to": "n14" },
      { "from": "n14", "to": "n15" },
      { "from": "n15", "to": "n16" },
      { "from": "n16", "to": "n17" },
      { "from": "n17", "to": "n18" },
      { "from": "n18", "to": "n19" },
      { "from": "n19", "to": "n20" }
    ]
  },
  "layout": {
    "image": "sandbox-board",
    "aspectRatio": 1.6,
    "nodes": {
      "n1": { "x": 0.02, "y": 0.5 },
      "n2": { "x": 0.08, "y": 0.5 },
      "n3": { "x": 0.14, "y": 0.5 },
      "n4": { "x": 0.20, "y": 0.5 },
      "n5": { "x": 0.26, "y": 0.5 },
      "n6": { "x": 0.32, "y": 0.5 },
      "n7": { "x": 0.38, "y": 0.5 },
      "n8": { "x": 0.44, "y": 0.5 },
      "fa1": { "x": 0.50, "y": 0.30 },
      "fa2": { "x": 0.56, "y": 0.30 },
      "fb1": { "x": 0.50, "y": 0.70 },
      "n12": { "x": 0.62, "y": 0.5 },
      "n13": { "x": 0.68, "y": 0.5 },
      "n14": { "x": 0.72, "y": 0.5 },
      "n15": { "x": 0.76, "y": 0.5 },
      "n16": { "x": 0.80, "y": 0.5 },
      "n17": { "x": 0.84, "y": 0.5 },
      "n18": { "x": 0.88, "y": 0.5 },
      "n19": { "x": 0.92, "y": 0.5 },
      "n20": { "x": 0.98, "y": 0.5 }
    }
  }
}

    """
}
