package ir.braranix.app.core.realtime

import ir.braranix.app.core.network.apiJson
import kotlinx.coroutines.sync.withLock

suspend fun RealtimeClientImpl.unsubscribeFromRoomsList(gameId: String) {
  // The server is only told to unsubscribe once the last local subscriber for this game is gone.
  subscriptionMutex.withLock {
    // A missing entry counts as 1, so unsubscribing without a prior subscribe still sends
    // room.unsubscribe. A count of 2 drops to 1 with no message.
    val currentCount = subscribedGameIds[gameId] ?: 1
    val nextCount = currentCount - 1
    if (nextCount <= 0) {
      subscribedGameIds.remove(gameId)
      sendCurrent(
          type = "room.unsubscribe",
          payload = apiJson.encodeToJsonElement(SubscribePayload.serializer(), SubscribePayload(gameId)),
      )
    } else {
      subscribedGameIds[gameId] = nextCount
    }
  }
}
