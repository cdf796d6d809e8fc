package ir.braranix.app.features.messages.infrastructure.local

import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.platform.AndroidContextHolder
import java.io.File

/**
 * Android implementation: the SQLite cache in the app's files folder, built on the application
 * context held by AndroidContextHolder.
 */
fun createChatLocalStore(): ChatLocalStore =
    SqliteChatLocalStore(File(AndroidContextHolder.appContext.filesDir, "chat.db").path)
