package ir.braranix.app.shared.subscription

/**
 * The package in BAZAAR_APP_URL repeats BAZAAR_PACKAGE, so change both together.
 */
object SubscriptionStores {
    const val BAZAAR = "BAZAAR"

    // Bazaar (Cafe Bazaar) store details.
    const val BAZAAR_APP_URL = "https://cafebazaar.ir/app/ir.braranix.app"
    /** Bazaar application id (package name). */
    const val BAZAAR_PACKAGE = "ir.braranix.app"
    /** The subscription product id on Bazaar. */
    const val BAZAAR_PRODUCT_ID = "tileh_premium_monthly_30d"
}
