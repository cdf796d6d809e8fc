package ir.braranix.app.features.profile.presentation.screen.profile

/**
 * Shown when the name uses Latin letters: says the keyboard is English and the name must be
 * Persian.
 */
private const val LATIN_NAME_MESSAGE =
    "کیبوردت انگلیسیه! اسم باید فارسی باشه."
