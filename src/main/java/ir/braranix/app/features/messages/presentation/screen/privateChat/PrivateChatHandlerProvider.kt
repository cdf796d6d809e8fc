/*
 * Returns a deferred factory that resolves PrivateChatScreenHandler from Koin only when invoked,
 * passing the given qualifier and parameters through.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
private val PrivateChatHandlerProvider: (KoinComponent, Qualifier?, (() -> ParametersHolder)?) -> (() -> PrivateChatScreenHandler) =
    { c, q, p ->
        {
            // Scope components resolve from their own scope, and any other component uses the Koin
            // root scope.
            val scope = if (c is KoinScopeComponent) c.scope
            else c.getKoin().scopeRegistry.rootScope
            scope.get(PrivateChatScreenHandler::class, q, p)
        }
    }
