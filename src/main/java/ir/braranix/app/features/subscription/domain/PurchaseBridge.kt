package ir.braranix.app.features.subscription.domain

/** Where each platform registers its [PurchaseLauncher]. */
object PurchaseBridge {
    /**
     * Stays null until a platform assigns one; callers must handle null.
     */
    var launcher: PurchaseLauncher? = null
}
