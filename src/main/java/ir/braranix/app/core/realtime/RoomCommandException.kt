/*
 * Exception that carries an error code and a message, plus a room id that defaults to null.
 */
package ir.braranix.app.core.realtime

class RoomCommandException(
    val code: String,
    override val message: String,
    val roomId: String? = null,
) : Exception(message)
