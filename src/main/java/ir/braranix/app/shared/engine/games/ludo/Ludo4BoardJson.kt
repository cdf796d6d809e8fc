/*
 * Holds a four-player Ludo board as one JSON string, in two parts: a "logic" graph of typed nodes
 * joined by directed edges, and a "layout" that gives each node a position. The graph has a ring
 * of 52 track nodes, t0 to t51, whose last edge returns to t0. Each of the four zones, a0 to a3,
 * adds four yard nodes that feed its start square and five home nodes that lead from its homeEntry
 * square to its finish node. Edges, startNodes, endNodes and layout keys all refer to nodes by the
 * same id strings, so renaming a node means changing it in every section.
 */
package ir.braranix.app.shared.engine.games.ludo

/**
 * Exposes the board only as a compile-time string with no parsing here, so mistakes in the JSON,
 * such as a duplicate id or an edge to a missing node, surface only where the text is read. The
 * four zones follow one pattern: zone k has its start at t(13k+7) and its homeEntry at t(13k+6).
 * For example, k = 1 gives start t20 and homeEntry t19, and k = 3 gives t46 and t45.
 */
object Ludo4BoardJson {

    /**
     * The raw string keeps its leading newline and indentation, which JSON parsers skip as
     * whitespace. Adding a dollar sign followed by a name would start a Kotlin string template.
     * Each homeEntry node has two outgoing edges, one to the next track node and one into its home
     * lane. For example, t6 leads to both t7 and h0_0. A zone-0 piece from y0_0 enters t7, takes
     * 51 ring edges to t6, then 6 more edges through h0_0 to h0_4 and into f0, which is 57 in all.
     * Layout coordinates are fractions from 0 to 1 of a square board, since aspectRatio is 1.0.
     * Neighbouring squares are 0.06571 apart, as between x 0.5 and 0.56571.
     */
    const val RAW_JSON: String = """
{
 "logic": {
  "version": 1,
  "startNodes": [
   "y0_0",
   "y0_1",
   "y0_2",
   "y0_3",
   "y1_0",
   "y1_1",
   "y1_2",
   "y1_3",
   "y2_0",
   "y2_1",
   "y2_2",
   "y2_3",
   "y3_0",
   "y3_1",
   "y3_2",
   "y3_3"
  ],
  "endNodes": [
   "f0",
   "f1",
   "f2",
   "f3"
  ],
  "nodes": [
   {
    "id": "t0",
    "type": "track"
   },
   {
    "id": "t1",
    "type": "track"
   },
   {
    "id": "t2",
    "type": "track"
   },
   {
    "id": "t3",
    "type": "track"
   },
   {
    "id": "t4",
    "type": "track"
   },
   {
    "id": "t5",
    "type": "track"
   },
   {
    "id": "t6",
    "type": "track",
    "tags": [
     "homeEntry:0"
    ]
   },
   {
    "id": "t7",
    "type": "start",
    "tags": [
     "start:0"
    ]
   },
   {
    "id": "t8",
    "type": "track"
   },
   {
    "id": "t9",
    "type": "track"
   },
   {
    "id": "t10",
    "type": "track"
   },
   {
    "id": "t11",
    "type": "track"
   },
   {
    "id": "t12",
    "type": "track"
   },
   {
    "id": "h0_0",
    "type": "home",
    "zone": "a0"
   },
   {
    "id": "h0_1",
    "type": "home",
    "zone": "a0"
   },
   {
    "id": "h0_2",
    "type": "home",
    "zone": "a0"
   },
   {
    "id": "h0_3",
    "type": "home",
    "zone": "a0"
   },
   {
    "id": "h0_4",
    "type": "home",
    "zone": "a0"
   },
   {
    "id": "f0",
    "type": "finish",
    "zone": "a0"
   },
   {
    "id": "t13",
    "type": "track"
   },
   {
    "id": "t14",
    "type": "track"
   },
   {
    "id": "t15",
    "type": "track"
   },
   {
    "id": "t16",
    "type": "track"
   },
   {
    "id": "t17",
    "type": "track"
   },
   {
    "id": "t18",
    "type": "track"
   },
   {
    "id": "t19",
    "type": "track",
    "tags": [
     "homeEntry:1"
    ]
   },
   {
    "id": "t20",
    "type": "start",
    "tags": [
     "start:1"
    ]
   },
   {
    "id": "t21",
    "type": "track"
   },
   {
    "id": "t22",
    "type": "track"
   },
   {
    "id": "t23",
    "type": "track"
   },
   {
    "id": "t24",
    "type": "track"
   },
   {
    "id": "t25",
    "type": "track"
   },
   {
    "id": "h1_0",
    "type": "home",
    "zone": "a1"
   },
   {
    "id": "h1_1",
    "type": "home",
    "zone": "a1"
   },
   {
    "id": "h1_2",
    "type": "home",
    "zone": "a1"
   },
   {
    "id": "h1_3",
    "type": "home",
    "zone": "a1"
   },
   {
    "id": "h1_4",
    "type": "home",
    "zone": "a1"
   },
   {
    "id": "f1",
    "type": "finish",
    "zone": "a1"
   },
   {
    "id": "t26",
    "type": "track"
   },
   {
    "id": "t27",
    "type": "track"
   },
   {
    "id": "t28",
    "type": "track"
   },
   {
    "id": "t29",
    "type": "track"
   },
   {
    "id": "t30",
    "type": "track"
   },
   {
    "id": "t31",
    "type": "track"
   },
   {
    "id": "t32",
    "type": "track",
    "tags": [
     "homeEntry:2"
    ]
   },
   {
    "id": "t33",
    "type": "start",
    "tags": [
     "start:2"
    ]
   },
   {
    "id": "t34",
    "type": "track"
   },
   {
    "id": "t35",
    "type": "track"
   },
   {
    "id": "t36",
    "type": "track"
   },
   {
    "id": "t37",
    "type": "track"
   },
   {
    "id": "t38",
    "type": "track"
   },
   {
    "id": "h2_0",
    "type": "home",
    "zone": "a2"
   },
   {
    "id": "h2_1",
    "type": "home",
    "zone": "a2"
   },
   {
    "id": "h2_2",
    "type": "home",
    "zone": "a2"
   },
   {
    "id": "h2_3",
    "type": "home",
    "zone": "a2"
   },
   {
    "id": "h2_4",
    "type": "home",
    "zone": "a2"
   },
   {
    "id": "f2",
    "type": "finish",
    "zone": "a2"
   },
   {
    "id": "t39",
    "type": "track"
   },
   {
    "id": "t40",
    "type": "track"
   },
   {
    "id": "t41",
    "type": "track"
   },
   {
    "id": "t42",
    "type": "track"
   },
   {
    "id": "t43",
    "type": "track"
   },
   {
    "id": "t44",
    "type": "track"
   },
   {
    "id": "t45",
    "type": "track",
    "tags": [
     "homeEntry:3"
    ]
   },
   {
    "id": "t46",
    "type": "start",
    "tags": [
     "start:3"
    ]
   },
   {
    "id": "t47",
    "type": "track"
   },
   {
    "id": "t48",
    "type": "track"
   },
   {
    "id": "t49",
    "type": "track"
   },
   {
    "id": "t50",
    "type": "track"
   },
   {
    "id": "t51",
    "type": "track"
   },
   {
    "id": "h3_0",
    "type": "home",
    "zone": "a3"
   },
   {
    "id": "h3_1",
    "type": "home",
    "zone": "a3"
   },
   {
    "id": "h3_2",
    "type": "home",
    "zone": "a3"
   },
   {
    "id": "h3_3",
    "type": "home",
    "zone": "a3"
   },
   {
    "id": "h3_4",
    "type": "home",
    "zone": "a3"
   },
   {
    "id": "f3",
    "type": "finish",
    "zone": "a3"
   },
   {
    "id": "y0_0",
    "type": "yard",
    "zone": "a0"
   },
   {
    "id": "y0_1",
    "type": "yard",
    "zone": "a0"
   },
   {
    "id": "y0_2",
    "type": "yard",
    "zone": "a0"
   },
   {
    "id": "y0_3",
    "type": "yard",
    "zone": "a0"
   },
   {
    "id": "y1_0",
    "type": "yard",
    "zone": "a1"
   },
   {
    "id": "y1_1",
    "type": "yard",
    "zone": "a1"
   },
   {
    "id": "y1_2",
    "type": "yard",
    "zone": "a1"
   },
   {
    "id": "y1_3",
    "type": "yard",
    "zone": "a1"
   },
   {
    "id": "y2_0",
    "type": "yard",
    "zone": "a2"
   },
   {
    "id": "y2_1",
    "type": "yard",
    "zone": "a2"
   },
   {
    "id": "y2_2",
    "type": "yard",
    "zone": "a2"
   },
   {
    "id": "y2_3",
    "type": "yard",
    "zone": "a2"
   },
   {
    "id": "y3_0",
    "type": "yard",
    "zone": "a3"
   },
   {
    "id": "y3_1",
    "type": "yard",
    "zone": "a3"
   },
   {
    "id": "y3_2",
    "type": "yard",
    "zone": "a3"
   },
   {
    "id": "y3_3",
    "type": "yard",
    "zone": "a3"
   }
  ],
  "edges": [
   {
    "from": "t0",
    "to": "t1",
    "directed": true
   },
   {
    "from": "t1",
    "to": "t2",
    "directed": true
   },
   {
    "from": "t2",
    "to": "t3",
    "directed": true
   },
   {
    "from": "t3",
    "to": "t4",
    "directed": true
   },
   {
    "from": "t4",
    "to": "t5",
    "directed": true
   },
   {
    "from": "t5",
    "to": "t6",
    "directed": true
   },
   {
    "from": "t6",
    "to": "t7",
    "directed": true
   },
   {
    "from": "t7",
    "to": "t8",
    "directed": true
   },
   {
    "from": "t8",
    "to": "t9",
    "directed": true
   },
   {
    "from": "t9",
    "to": "t10",
    "directed": true
   },
   {
    "from": "t10",
    "to": "t11",
    "directed": true
   },
   {
    "from": "t11",
    "to": "t12",
    "directed": true
   },
   {
    "from": "t12",
    "to": "t13",
    "directed": true
   },
   {
    "from": "t13",
    "to": "t14",
    "directed": true
   },
   {
    "from": "t14",
    "to": "t15",
    "directed": true
   },
   {
    "from": "t15",
    "to": "t16",
    "directed": true
   },
   {
    "from": "t16",
    "to": "t17",
    "directed": true
   },
   {
    "from": "t17",
    "to": "t18",
    "directed": true
   },
   {
    "from": "t18",
    "to": "t19",
    "directed": true
   },
   {
    "from": "t19",
    "to": "t20",
    "directed": true
   },
   {
    "from": "t20",
    "to": "t21",
    "directed": true
   },
   {
    "from": "t21",
    "to": "t22",
    "directed": true
   },
   {
    "from": "t22",
    "to": "t23",
    "directed": true
   },
   {
    "from": "t23",
    "to": "t24",
    "directed": true
   },
   {
    "from": "t24",
    "to": "t25",
    "directed": true
   },
   {
    "from": "t25",
    "to": "t26",
    "directed": true
   },
   {
    "from": "t26",
    "to": "t27",
    "directed": true
   },
   {
    "from": "t27",
    "to": "t28",
    "directed": true
   },
   {
    "from": "t28",
    "to": "t29",
    "directed": true
   },
   {
    "from": "t29",
    "to": "t30",
    "directed": true
   },
   {
    "from": "t30",
    "to": "t31",
    "directed": true
   },
   {
    "from": "t31",
    "to": "t32",
    "directed": true
   },
   {
    "from": "t32",
    "to": "t33",
    "directed": true
   },
   {
    "from": "t33",
    "to": "t34",
    "directed": true
   },
   {
    "from": "t34",
    "to": "t35",
    "directed": true
   },
   {
    "from": "t35",
    "to": "t36",
    "directed": true
   },
   {
    "from": "t36",
    "to": "t37",
    "directed": true
   },
   {
    "from": "t37",
    "to": "t38",
    "directed": true
   },
   {
    "from": "t38",
    "to": "t39",
    "directed": true
   },
   {
    "from": "t39",
    "to": "t40",
    "directed": true
   },
   {
    "from": "t40",
    "to": "t41",
    "directed": true
   },
   {
    "from": "t41",
    "to": "t42",
    "directed": true
   },
   {
    "from": "t42",
    "to": "t43",
    "directed": true
   },
   {
    "from": "t43",
    "to": "t44",
    "directed": true
   },
   {
    "from": "t44",
    "to": "t45",
    "directed": true
   },
   {
    "from": "t45",
    "to": "t46",
    "directed": true
   },
   {
    "from": "t46",
    "to": "t47",
    "directed": true
   },
   {
    "from": "t47",
    "to": "t48",
    "directed": true
   },
   {
    "from": "t48",
    "to": "t49",
    "directed": true
   },
   {
    "from": "t49",
    "to": "t50",
    "directed": true
   },
   {
    "from": "t50",
    "to": "t51",
    "directed": true
   },
   {
    "from": "t51",
    "to": "t0",
    "directed": true
   },
   {
    "from": "t6",
    "to": "h0_0",
    "directed": true
   },
   {
    "from": "h0_0",
    "to": "h0_1",
    "directed": true
   },
   {
    "from": "h0_1",
    "to": "h0_2",
    "directed": true
   },
   {
    "from": "h0_2",
    "to": "h0_3",
    "directed": true
   },
   {
    "from": "h0_3",
    "to": "h0_4",
    "directed": true
   },
   {
    "from": "h0_4",
    "to": "f0",
    "directed": true
   },
   {
    "from": "y0_0",
    "to": "t7",
    "directed": true
   },
   {
    "from": "y0_1",
    "to": "t7",
    "directed": true
   },
   {
    "from": "y0_2",
    "to": "t7",
    "directed": true
   },
   {
    "from": "y0_3",
    "to": "t7",
    "directed": true
   },
   {
    "from": "t19",
    "to": "h1_0",
    "directed": true
   },
   {
    "from": "h1_0",
    "to": "h1_1",
    "directed": true
   },
   {
    "from": "h1_1",
    "to": "h1_2",
    "directed": true
   },
   {
    "from": "h1_2",
    "to": "h1_3",
    "directed": true
   },
   {
    "from": "h1_3",
    "to": "h1_4",
    "directed": true
   },
   {
    "from": "h1_4",
    "to": "f1",
    "directed": true
   },
   {
    "from": "y1_0",
    "to": "t20",
    "directed": true
   },
   {
    "from": "y1_1",
    "to": "t20",
    "directed": true
   },
   {
    "from": "y1_2",
    "to": "t20",
    "directed": true
   },
   {
    "from": "y1_3",
    "to": "t20",
    "directed": true
   },
   {
    "from": "t32",
    "to": "h2_0",
    "directed": true
   },
   {
    "from": "h2_0",
    "to": "h2_1",
    "directed": true
   },
   {
    "from": "h2_1",
    "to": "h2_2",
    "directed": true
   },
   {
    "from": "h2_2",
    "to": "h2_3",
    "directed": true
   },
   {
    "from": "h2_3",
    "to": "h2_4",
    "directed": true
   },
   {
    "from": "h2_4",
    "to": "f2",
    "directed": true
   },
   {
    "from": "y2_0",
    "to": "t33",
    "directed": true
   },
   {
    "from": "y2_1",
    "to": "t33",
    "directed": true
   },
   {
    "from": "y2_2",
    "to": "t33",
    "directed": true
   },
   {
    "from": "y2_3",
    "to": "t33",
    "directed": true
   },
   {
    "from": "t45",
    "to": "h3_0",
    "directed": true
   },
   {
    "from": "h3_0",
    "to": "h3_1",
    "directed": true
   },
   {
    "from": "h3_1",
    "to": "h3_2",
    "directed": true
   },
   {
    "from": "h3_2",
    "to": "h3_3",
    "directed": true
   },
   {
    "from": "h3_3",
    "to": "h3_4",
    "directed": true
   },
   {
    "from": "h3_4",
    "to": "f3",
    "directed": true
   },
   {
    "from": "y3_0",
    "to": "t46",
    "directed": true
   },
   {
    "from": "y3_1",
    "to": "t46",
    "directed": true
   },
   {
    "from": "y3_2",
    "to": "t46",
    "directed": true
   },
   {
    "from": "y3_3",
    "to": "t46",
    "directed": true
   }
  ]
 },
 "layout": {
  "image": "ludo4_board",
  "aspectRatio": 1.0,
  "nodes": {
   "t0": {
    "x": 0.56571,
    "y": 0.63143
   },
   "t1": {
    "x": 0.56571,
    "y": 0.69714
   },
   "t2": {
    "x": 0.56571,
    "y": 0.76286
   },
   "t3": {
    "x": 0.56571,
    "y": 0.82857
   },
   "t4": {
    "x": 0.56571,
    "y": 0.89429
   },
   "t5": {
    "x": 0.56571,
    "y": 0.96
   },
   "t6": {
    "x": 0.5,
    "y": 0.96
   },
   "t7": {
    "x": 0.43429,
    "y": 0.96
   },
   "t8": {
    "x": 0.43429,
    "y": 0.89429
   },
   "t9": {
    "x": 0.43429,
    "y": 0.82857
   },
   "t10": {
    "x": 0.43429,
    "y": 0.76286
   },
   "t11": {
    "x": 0.43429,
    "y": 0.69714
   },
   "t12": {
    "x": 0.43429,
    "y": 0.63143
   },
   "h0_0": {
    "x": 0.5,
    "y": 0.89429
   },
   "h0_1": {
    "x": 0.5,
    "y": 0.82857
   },
   "h0_2": {
    "x": 0.5,
    "y": 0.76286
   },
   "h0_3": {
    "x": 0.5,
    "y": 0.69714
   },
   "h0_4": {
    "x": 0.5,
    "y": 0.63143
   },
   "f0": {
    "x": 0.5,
    "y": 0.56571
   },
   "t13": {
    "x": 0.36857,
    "y": 0.56571
   },
   "t14": {
    "x": 0.30286,
    "y": 0.56571
   },
   "t15": {
    "x": 0.23714,
    "y": 0.56571
   },
   "t16": {
    "x": 0.17143,
    "y": 0.56571
   },
   "t17": {
    "x": 0.10571,
    "y": 0.56571
   },
   "t18": {
    "x": 0.04,
    "y": 0.56571
   },
   "t19": {
    "x": 0.04,
    "y": 0.5
   },
   "t20": {
    "x": 0.04,
    "y": 0.43429
   },
   "t21": {
    "x": 0.10571,
    "y": 0.43429
   },
   "t22": {
    "x": 0.17143,
    "y": 0.43429
   },
   "t23": {
    "x": 0.23714,
    "y": 0.43429
   },
   "t24": {
    "x": 0.30286,
    "y": 0.43429
   },
   "t25": {
    "x": 0.36857,
    "y": 0.43429
   },
   "h1_0": {
    "x": 0.10571,
    "y": 0.5
   },
   "h1_1": {
    "x": 0.17143,
    "y": 0.5
   },
   "h1_2": {
    "x": 0.23714,
    "y": 0.5
   },
   "h1_3": {
    "x": 0.30286,
    "y": 0.5
   },
   "h1_4": {
    "x": 0.36857,
    "y": 0.5
   },
   "f1": {
    "x": 0.43429,
    "y": 0.5
   },
   "t26": {
    "x": 0.43429,
    "y": 0.36857
   },
   "t27": {
    "x": 0.43429,
    "y": 0.30286
   },
   "t28": {
    "x": 0.43429,
    "y": 0.23714
   },
   "t29": {
    "x": 0.43429,
    "y": 0.17143
   },
   "t30": {
    "x": 0.43429,
    "y": 0.10571
   },
   "t31": {
    "x": 0.43429,
    "y": 0.04
   },
   "t32": {
    "x": 0.5,
    "y": 0.04
   },
   "t33": {
    "x": 0.56571,
    "y": 0.04
   },
   "t34": {
    "x": 0.56571,
    "y": 0.10571
   },
   "t35": {
    "x": 0.56571,
    "y": 0.17143
   },
   "t36": {
    "x": 0.56571,
    "y": 0.23714
   },
   "t37": {
    "x": 0.56571,
    "y": 0.30286
   },
   "t38": {
    "x": 0.56571,
    "y": 0.36857
   },
   "h2_0": {
    "x": 0.5,
    "y": 0.10571
   },
   "h2_1": {
    "x": 0.5,
    "y": 0.17143
   },
   "h2_2": {
    "x": 0.5,
    "y": 0.23714
   },
   "h2_3": {
    "x": 0.5,
    "y": 0.30286
   },
   "h2_4": {
    "x": 0.5,
    "y": 0.36857
   },
   "f2": {
    "x": 0.5,
    "y": 0.43429
   },
   "t39": {
    "x": 0.63143,
    "y": 0.43429
   },
   "t40": {
    "x": 0.69714,
    "y": 0.43429
   },
   "t41": {
    "x": 0.76286,
    "y": 0.43429
   },
   "t42": {
    "x": 0.82857,
    "y": 0.43429
   },
   "t43": {
    "x": 0.89429,
    "y": 0.43429
   },
   "t44": {
    "x": 0.96,
    "y": 0.43429
   },
   "t45": {
    "x": 0.96,
    "y": 0.5
   },
   "t46": {
    "x": 0.96,
    "y": 0.56571
   },
   "t47": {
    "x": 0.89429,
    "y": 0.56571
   },
   "t48": {
    "x": 0.82857,
    "y": 0.56571
   },
   "t49": {
    "x": 0.76286,
    "y": 0.56571
   },
   "t50": {
    "x": 0.69714,
    "y": 0.56571
   },
   "t51": {
    "x": 0.63143,
    "y": 0.56571
   },
   "h3_0": {
    "x": 0.89429,
    "y": 0.5
   },
   "h3_1": {
    "x": 0.82857,
    "y": 0.5
   },
   "h3_2": {
    "x": 0.76286,
    "y": 0.5
   },
   "h3_3": {
    "x": 0.69714,
    "y": 0.5
   },
   "h3_4": {
    "x": 0.63143,
    "y": 0.5
   },
   "f3": {
    "x": 0.56571,
    "y": 0.5
   },
   "y0_0": {
    "x": 0.3067,
    "y": 0.75092
   },
   "y0_1": {
    "x": 0.24908,
    "y": 0.6933
   },
   "y0_2": {
    "x": 0.24908,
    "y": 0.80854
   },
   "y0_3": {
    "x": 0.19146,
    "y": 0.75092
   },
   "y1_0": {
    "x": 0.24908,
    "y": 0.3067
   },
   "y1_1": {
    "x": 0.3067,
    "y": 0.24908
   },
   "y1_2": {
    "x": 0.19146,
    "y": 0.24908
   },
   "y1_3": {
    "x": 0.24908,
    "y": 0.19146
   },
   "y2_0": {
    "x": 0.6933,
    "y": 0.24908
   },
   "y2_1": {
    "x": 0.75092,
    "y": 0.3067
   },
   "y2_2": {
    "x": 0.75092,
    "y": 0.19146
   },
   "y2_3": {
    "x": 0.80854,
    "y": 0.24908
   },
   "y3_0": {
    "x": 0.75092,
    "y": 0.6933
   },
   "y3_1": {
    "x": 0.6933,
    "y": 0.75092
   },
   "y3_2": {
    "x": 0.80854,
    "y": 0.75092
   },
   "y3_3": {
    "x": 0.75092,
    "y": 0.80854
   }
  }
 }
}

    """
}
