/*
 * Supplies one fixed snakes-and-ladders board as an embedded JSON text and exposes its parsed
 * pieces. The first read of definition hands the text to BoardLoader.parseDefinition. The logic
 * and layout properties are then taken from that BoardDefinition, and graph is built from logic,
 * so reading any of the four triggers the parse, which is not repeated once it succeeds. All
 * results live in this singleton object and are shared by every caller. The logic part is a single
 * chain of 100 nodes from n1 to n100 with 17 jump squares, and the layout part places each node at
 * a cell centre over a square image.
 */
package ir.braranix.app.shared.engine.games.maropele

import ir.braranix.app.shared.engine.board.BoardDefinition
import ir.braranix.app.shared.engine.board.BoardGraph
import ir.braranix.app.shared.engine.board.BoardLayout
import ir.braranix.app.shared.engine.board.BoardLoader
import ir.braranix.app.shared.engine.board.BoardLogic

/**
 * Snakes & ladders board: a linear track n1..n100 laid out on a 10x10 grid.
 * Ladder and snake squares jump the landing piece to another square via
 * MoveTo actions in JUMP mode.
 */
object MaroPeleBoard {
    /**
     * Matches n100, which is both the sole end node and the count of nodes in the JSON below.
     * Nothing in this file ties the constant to that text, so editing the track means updating
     * this value by hand. As a const val it is copied into callers at compile time, so they see a
     * change only after they are recompiled.
     */
    const val LAST_NODE_INDEX = 100

    /**
     * The text is parsed on the first read of this or any of the three properties below, and the
     * result is reused afterwards. If parsing throws, lazy keeps nothing and the next read parses
     * again. Inside the raw string, ${'$'} emits a literal dollar sign, so each action's pieceId
     * is the text $PIECE, which this object never resolves. The type strings are plain text naming
     * ActionDef.MoveTo by its full package path, so the compiler will not flag them if that class
     * moves. Each node nk has exactly one edge, to n(k+1), and the only other movement comes from
     * the 17 MoveTo actions in JUMP mode.
     */
    val definition: BoardDefinition by lazy { BoardLoader.parseDefinition("""
{
  "logic": {
    "version": 1,
    "startNodes": ["n1"],
    "endNodes": ["n100"],
    "nodes": [
      {"id":"n1","type":"start"},

      {"id":"n2","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n23","mode":"JUMP"}
      ]},
      {"id":"n3","type":"normal"},
      {"id":"n4","type":"normal"},
      {"id":"n5","type":"normal"},
      {"id":"n6","type":"normal"},
      {"id":"n7","type":"normal"},
      {"id":"n8","type":"normal"},
      {"id":"n9","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n31","mode":"JUMP"}
      ]},
      {"id":"n10","type":"normal"},
      {"id":"n11","type":"normal"},
      {"id":"n12","type":"normal"},
      {"id":"n13","type":"normal"},
      {"id":"n14","type":"normal"},
      {"id":"n15","type":"normal"},
      {"id":"n16","type":"normal"},
      {"id":"n17","type":"normal"},
      {"id":"n18","type":"normal"},
      {"id":"n19","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n16","mode":"JUMP"}
      ]},
      {"id":"n20","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n41","mode":"JUMP"}
      ]},
      {"id":"n21","type":"normal"},
      {"id":"n22","type":"normal"},
      {"id":"n23","type":"normal"},
      {"id":"n24","type":"normal"},
      {"id":"n25","type":"normal"},
      {"id":"n26","type":"normal"},
      {"id":"n27","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n5","mode":"JUMP"}
      ]},
      {"id":"n28","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n49","mode":"JUMP"}
      ]},
      {"id":"n29","type":"normal"},
      {"id":"n30","type":"normal"},
      {"id":"n31","type":"normal"},
      {"id":"n32","type":"normal"},
      {"id":"n33","type":"normal"},
      {"id":"n34","type":"normal"},
      {"id":"n35","type":"normal"},
      {"id":"n36","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n57","mode":"JUMP"}
      ]},
      {"id":"n37","type":"normal"},
      {"id":"n38","type":"normal"},
      {"id":"n39","type":"normal"},
      {"id":"n40","type":"normal"},
      {"id":"n41","type":"normal"},
      {"id":"n42","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n80","mode":"JUMP"}
      ]},
      {"id":"n43","type":"normal"},
      {"id":"n44","type":"normal"},
      {"id":"n45","type":"normal"},
      {"id":"n46","type":"normal"},
      {"id":"n47","type":"normal"},
      {"id":"n48","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n17","mode":"JUMP"}
      ]},
      {"id":"n49","type":"normal"},
      {"id":"n50","type":"normal"},
      {"id":"n51","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n72","mode":"JUMP"}
      ]},
      {"id":"n52","type":"normal"},
      {"id":"n53","type":"normal"},
      {"id":"n54","type":"normal"},
      {"id":"n55","type":"normal"},
      {"id":"n56","type":"normal"},
      {"id":"n57","type":"normal"},
      {"id":"n58","type":"normal"},
      {"id":"n59","type":"normal"},
      {"id":"n60","type":"normal"},
      {"id":"n61","type":"normal"},
      {"id":"n62","type":"normal"},
      {"id":"n63","type":"normal"},
      {"id":"n64","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n43","mode":"JUMP"}
      ]},
      {"id":"n65","type":"normal"},
      {"id":"n66","type":"ladder","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n87","mode":"JUMP"}
      ]},
      {"id":"n67","type":"normal"},
      {"id":"n68","type":"normal"},
      {"id":"n69","type":"normal"},
      {"id":"n70","type":"normal"},
      {"id":"n71","type":"normal"},
      {"id":"n72","type":"normal"},
      {"id":"n73","type":"normal"},
      {"id":"n74","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n53","mode":"JUMP"}
      ]},
      {"id":"n75","type":"normal"},
      {"id":"n76","type":"normal"},
      {"id":"n77","type":"normal"},
      {"id":"n78","type":"normal"},
      {"id":"n79","type":"normal"},
      {"id":"n80","type":"normal"},
      {"id":"n81","type":"normal"},
      {"id":"n82","type":"normal"},
      {"id":"n83","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n59","mode":"JUMP"}
      ]},
      {"id":"n84","type":"normal"},
      {"id":"n85","type":"normal"},
      {"id":"n86","type":"normal"},
      {"id":"n87","type":"normal"},
      {"id":"n88","type":"normal"},
      {"id":"n89","type":"normal"},
      {"id":"n90","type":"normal"},
      {"id":"n91","type":"normal"},
      {"id":"n92","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n68","mode":"JUMP"}
      ]},
      {"id":"n93","type":"normal"},
      {"id":"n94","type":"normal"},
      {"id":"n95","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n75","mode":"JUMP"}
      ]},
      {"id":"n96","type":"normal"},
      {"id":"n97","type":"normal"},
      {"id":"n98","type":"snake","actions":[
        {"type":"ir.braranix.app.shared.engine.action.ActionDef.MoveTo","pieceId":"${'$'}PIECE","nodeId":"n37","mode":"JUMP"}
      ]},
      {"id":"n99","type":"normal"},
      {"id":"n100","type":"end"}
    ],
    "edges": [
      {"from":"n1","to":"n2"},
      {"from":"n2","to":"n3"},
      {"from":"n3","to":"n4"},
      {"from":"n4","to":"n5"},
      {"from":"n5","to":"n6"},
      {"from":"n6","to":"n7"},
      {"from":"n7","to":"n8"},
      {"from":"n8","to":"n9"},
      {"from":"n9","to":"n10"},
      {"from":"n10","to":"n11"},
      {"from":"n11","to":"n12"},
      {"from":"n12","to":"n13"},
      {"from":"n13","to":"n14"},
      {"from":"n14","to":"n15"},
      {"from":"n15","to":"n16"},
      {"from":"n16","to":"n17"},
      {"from":"n17","to":"n18"},
      {"from":"n18","to":"n19"},
      {"from":"n19","to":"n20"},
      {"from":"n20","to":"n21"},
      {"from":"n21","to":"n22"},
      {"from":"n22","to":"n23"},
      {"from":"n23","to":"n24"},
      {"from":"n24","to":"n25"},
      {"from":"n25","to":"n26"},
      {"from":"n26","to":"n27"},
      {"from":"n27","to":"n28"},
      {"from":"n28","to":"n29"},
      {"from":"n29","to":"n30"},
      {"from":"n30","to":"n31"},
      {"from":"n31","to":"n32"},
      {"from":"n32","to":"n33"},
      {"from":"n33","to":"n34"},
      {"from":"n34","to":"n35"},
      {"from":"n35","to":"n36"},
      {"from":"n36","to":"n37"},
      {"from":"n37","to":"n38"},
      {"from":"n38","to":"n39"},
      {"from":"n39","to":"n40"},
      {"from":"n40","to":"n41"},
      {"from":"n41","to":"n42"},
      {"from":"n42","to":"n43"},
      {"from":"n43","to":"n44"},
      {"from":"n44","to":"n45"},
      {"from":"n45","to":"n46"},
      {"from":"n46","to":"n47"},
      {"from":"n47","to":"n48"},
      {"from":"n48","to":"n49"},
      {"from":"n49","to":"n50"},
      {"from":"n50","to":"n51"},
      {"from":"n51","to":"n52"},
      {"from":"n52","to":"n53"},
      {"from":"n53","to":"n54"},
      {"from":"n54","to":"n55"},
      {"from":"n55","to":"n56"},
      {"from":"n56","to":"n57"},
      {"from":"n57","to":"n58"},
      {"from":"n58","to":"n59"},
      {"from":"n59","to":"n60"},
      {"from":"n60","to":"n61"},
      {"from":"n61","to":"n62"},
      {"from":"n62","to":"n63"},
      {"from":"n63","to":"n64"},
      {"from":"n64","to":"n65"},
      {"from":"n65","to":"n66"},
      {"from":"n66","to":"n67"},
      {"from":"n67","to":"n68"},
      {"from":"n68","to":"n69"},
      {"from":"n69","to":"n70"},
      {"from":"n70","to":"n71"},
      {"from":"n71","to":"n72"},
      {"from":"n72","to":"n73"},
      {"from":"n73","to":"n74"},
      {"from":"n74","to":"n75"},
      {"from":"n75","to":"n76"},
      {"from":"n76","to":"n77"},
      {"from":"n77","to":"n78"},
      {"from":"n78","to":"n79"},
      {"from":"n79","to":"n80"},
      {"from":"n80","to":"n81"},
      {"from":"n81","to":"n82"},
      {"from":"n82","to":"n83"},
      {"from":"n83","to":"n84"},
      {"from":"n84","to":"n85"},
      {"from":"n85","to":"n86"},
      {"from":"n86","to":"n87"},
      {"from":"n87","to":"n88"},
      {"from":"n88","to":"n89"},
      {"from":"n89","to":"n90"},
      {"from":"n90","to":"n91"},
      {"from":"n91","to":"n92"},
      {"from":"n92","to":"n93"},
      {"from":"n93","to":"n94"},
      {"from":"n94","to":"n95"},
      {"from":"n95","to":"n96"},
      {"from":"n96","to":"n97"},
      {"from":"n97","to":"n98"},
      {"from":"n98","to":"n99"},
      {"from":"n99","to":"n100"}
    ]
  },
  "layout": {
    "image": "maropele-board",
    "aspectRatio": 1.0,
    "nodes": {
      "n1": {"x": 0.05, "y": 0.95},
      "n2": {"x": 0.15, "y": 0.95},
      "n3": {"x": 0.25, "y": 0.95},
      "n4": {"x": 0.35, "y": 0.95},
      "n5": {"x": 0.45, "y": 0.95},
      "n6": {"x": 0.55, "y": 0.95},
      "n7": {"x": 0.65, "y": 0.95},
      "n8": {"x": 0.75, "y": 0.95},
      "n9": {"x": 0.85, "y": 0.95},
      "n10": {"x": 0.95, "y": 0.95},
      "n11": {"x": 0.95, "y": 0.85},
      "n12": {"x": 0.85, "y": 0.85},
      "n13": {"x": 0.75, "y": 0.85},
      "n14": {"x": 0.65, "y": 0.85},
      "n15": {"x": 0.55, "y": 0.85},
      "n16": {"x": 0.45, "y": 0.85},
      "n17": {"x": 0.35, "y": 0.85},
      "n18": {"x": 0.25, "y": 0.85},
      "n19": {"x": 0.15, "y": 0.85},
      "n20": {"x": 0.05, "y": 0.85},
      "n21": {"x": 0.05, "y": 0.75},
      "n22": {"x": 0.15, "y": 0.75},
      "n23": {"x": 0.25, "y": 0.75},
      "n24": {"x": 0.35, "y": 0.75},
      "n25": {"x": 0.45, "y": 0.75},
      "n26": {"x": 0.55, "y": 0.75},
      "n27": {"x": 0.65, "y": 0.75},
      "n28": {"x": 0.75, "y": 0.75},
      "n29": {"x": 0.85, "y": 0.75},
      "n30": {"x": 0.95, "y": 0.75},
      "n31": {"x": 0.95, "y": 0.65},
      "n32": {"x": 0.85, "y": 0.65},
      "n33": {"x": 0.75, "y": 0.65},
      "n34": {"x": 0.65, "y": 0.65},
      "n35": {"x": 0.55, "y": 0.65},
      "n36": {"x": 0.45, "y": 0.65},
      "n37": {"x": 0.35, "y": 0.65},
      "n38": {"x": 0.25, "y": 0.65},
      "n39": {"x": 0.15, "y": 0.65},
      "n40": {"x": 0.05, "y": 0.65},
      "n41": {"x": 0.05, "y": 0.55},
      "n42": {"x": 0.15, "y": 0.55},
      "n43": {"x": 0.25, "y": 0.55},
      "n44": {"x": 0.35, "y": 0.55},
      "n45": {"x": 0.45, "y": 0.55},
      "n46": {"x": 0.55, "y": 0.55},
      "n47": {"x": 0.65, "y": 0.55},
      "n48": {"x": 0.75, "y": 0.55},
      "n49": {"x": 0.85, "y": 0.55},
      "n50": {"x": 0.95, "y": 0.55},
      "n51": {"x": 0.95, "y": 0.45},
      "n52": {"x": 0.85, "y": 0.45},
      "n53": {"x": 0.75, "y": 0.45},
      "n54": {"x": 0.65, "y": 0.45},
      "n55": {"x": 0.55, "y": 0.45},
      "n56": {"x": 0.45, "y": 0.45},
      "n57": {"x": 0.35, "y": 0.45},
      "n58": {"x": 0.25, "y": 0.45},
      "n59": {"x": 0.15, "y": 0.45},
      "n60": {"x": 0.05, "y": 0.45},
      "n61": {"x": 0.05, "y": 0.35},
      "n62": {"x": 0.15, "y": 0.35},
      "n63": {"x": 0.25, "y": 0.35},
      "n64": {"x": 0.35, "y": 0.35},
      "n65": {"x": 0.45, "y": 0.35},
      "n66": {"x": 0.55, "y": 0.35},
      "n67": {"x": 0.65, "y": 0.35},
      "n68": {"x": 0.75, "y": 0.35},
      "n69": {"x": 0.85, "y": 0.35},
      "n70": {"x": 0.95, "y": 0.35},
      "n71": {"x": 0.95, "y": 0.25},
      "n72": {"x": 0.85, "y": 0.25},
      "n73": {"x": 0.75, "y": 0.25},
      "n74": {"x": 0.65, "y": 0.25},
      "n75": {"x": 0.55, "y": 0.25},
      "n76": {"x": 0.45, "y": 0.25},
      "n77": {"x": 0.35, "y": 0.25},
      "n78": {"x": 0.25, "y": 0.25},
      "n79": {"x": 0.15, "y": 0.25},
      "n80": {"x": 0.05, "y": 0.25},
      "n81": {"x": 0.05, "y": 0.15},
      "n82": {"x": 0.15, "y": 0.15},
      "n83": {"x": 0.25, "y": 0.15},
      "n84": {"x": 0.35, "y": 0.15},
      "n85": {"x": 0.45, "y": 0.15},
      "n86": {"x": 0.55, "y": 0.15},
      "n87": {"x": 0.65, "y": 0.15},
      "n88": {"x": 0.75, "y": 0.15},
      "n89": {"x": 0.85, "y": 0.15},
      "n90": {"x": 0.95, "y": 0.15},
      "n91": {"x": 0.95, "y": 0.05},
      "n92": {"x": 0.85, "y": 0.05},
      "n93": {"x": 0.75, "y": 0.05},
      "n94": {"x": 0.65, "y": 0.05},
      "n95": {"x": 0.55, "y": 0.05},
      "n96": {"x": 0.45, "y": 0.05},
      "n97": {"x": 0.35, "y": 0.05},
      "n98": {"x": 0.25, "y": 0.05},
      "n99": {"x": 0.15, "y": 0.05},
      "n100": {"x": 0.05, "y": 0.05}
    }
  }
}
    """) }

    /**
     * Read straight from the parsed definition. The jumps it carries are the ladders n2 to n23, n9
     * to n31, n20 to n41, n28 to n49, n36 to n57, n42 to n80, n51 to n72 and n66 to n87. The
     * snakes are n19 to n16, n27 to n5, n48 to n17, n64 to n43, n74 to n53, n83 to n59, n92 to
     * n68, n95 to n75 and n98 to n37. Every target is a normal square with no actions of its own,
     * so no jump lands on another jump square. The only start node is n1 and the only end node is
     * n100, typed start and end respectively.
     */
    val logic: BoardLogic by lazy { definition.logic }
    /**
     * The !! throws NullPointerException when the parsed definition has no layout. The text above
     * places node k at a cell centre. With r = (k-1)/10 and c = (k-1)%10, y is 0.95 - 0.1r, and x
     * is 0.05 + 0.1c on even rows but 0.95 - 0.1c on odd rows, so the track runs back and forth
     * across the grid. For n37, r = 3 and c = 6 on an odd row, giving x = 0.35 and y = 0.65, as
     * listed. n1 sits at (0.05, 0.95) and n100 at (0.05, 0.05), and the aspectRatio of 1.0 matches
     * the square 10x10 spacing.
     */
    val layout: BoardLayout by lazy { definition.layout!! }
    /**
     * Constructed from logic, so a first read here also forces logic and the JSON parse. Lazy's
     * default synchronized mode means concurrent first reads still produce a single BoardGraph.
     * That one instance is then handed to every caller for the life of this object, so whatever
     * state it holds is common to all users of this property.
     */
    val graph: BoardGraph by lazy { BoardGraph(logic) }
}
