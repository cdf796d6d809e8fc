/*
 * Reasons a RuleSet step is rejected, carried inside StepResult.Failure.
 */
package ir.braranix.app.shared.engine.ruleset

sealed class StepError {
    data class NotPlayersTurn(val playerId: String) : StepError()
    /**
     * The default RuleSet.removePlayer returns this when leaving mid-game is not supported.
     */
    data class IllegalCommand(val reason: String) : StepError()
    data class InvalidChoice(val reason: String) : StepError()
    data class MaxChainDepthExceeded(val depth: Int) : StepError()
}
