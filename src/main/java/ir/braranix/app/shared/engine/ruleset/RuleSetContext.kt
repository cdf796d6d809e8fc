package ir.braranix.app.shared.engine.ruleset

import ir.braranix.app.shared.engine.rng.Rng

/** Context passed to [RuleSet.customAction]. */
interface RuleSetContext {
    /**
     * The randomness source handed to customAction.
     */
    val rng: Rng
}
