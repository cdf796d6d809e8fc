/*
 * Gives a String its own type so it is not mixed with other strings.
 */
package ir.braranix.app.shared.identity

import kotlinx.serialization.Serializable

/**
 * Equality and hashing compare the wrapped text exactly, so case and spacing count.
 */
@Serializable
data class DisplayName(val value: String)
