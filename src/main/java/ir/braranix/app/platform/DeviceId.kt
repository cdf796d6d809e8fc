package ir.braranix.app.platform

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * A random UUID generated once per process that identifies this app instance.
 * Not an Android ID — no hardware identity is used.
 */
@OptIn(ExperimentalUuidApi::class)
val deviceId: String = Uuid.random().toString()
