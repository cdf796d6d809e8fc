package ir.braranix.app.coreui.component.dice

/**
 * Three float triples per face.
 */
internal class Face(
    val n: Triple<Float, Float, Float>,
    val u: Triple<Float, Float, Float>,
    val v: Triple<Float, Float, Float>,
)
