package ir.braranix.app.core.realtime

fun String.toRoomsWebSocketUrl(): String {
  val wsUrl =
      when {
        startsWith("https://") -> "wss://${removePrefix("https://")}"
        startsWith("http://") -> "ws://${removePrefix("http://")}"
        else -> this
      }
  return "$wsUrl/ws"
}
