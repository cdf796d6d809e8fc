/*
 * Plain Exception subclass that carries only a message string.
 */
package ir.braranix.app.shared.engine.board

class BoardValidationException(message: String) : Exception(message)
