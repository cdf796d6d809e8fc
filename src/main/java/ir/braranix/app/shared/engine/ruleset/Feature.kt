/*
 * Capability flags that a RuleSet declares through its features set.
 */
package ir.braranix.app.shared.engine.ruleset

enum class Feature { MONEY, CARDS, INVENTORY, HIDDEN }
