/*
 * Maps any key to the shared ScreenModelStore object; the key itself is ignored.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import cafe.adriel.voyager.core.model.ScreenModelStore

private val ModelStoreForKey: (String) -> ScreenModelStore = { ScreenModelStore }
