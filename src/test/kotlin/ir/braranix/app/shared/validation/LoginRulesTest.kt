/*
 * Checks the shared login validators: phone normalisation to E.164, five-digit OTP completeness,
 * and display-name rules with one error reason per failing case.
 */
package ir.braranix.app.shared.validation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the phone login, OTP entry and first-time setup rest on. */
class LoginRulesTest {

    @Test
    fun iranianMobileInEveryWrittenFormNormalisesToE164() {
        // Each input is passed as the assertion message, so a failure names the written form;
        // local-script digits, spaces and dashes are all accepted.
        listOf(
            "09121234567",
            "+989121234567",
            "00989121234567",
            "989121234567",
            "912-123-4567",
            "۰۹۱۲ ۱۲۳ ۴۵۶۷",
            "٠٩١٢١٢٣٤٥٦٧",
        ).forEach { assertEquals(it, "+989121234567", LoginIdentifier.normalize(it)) }
        // A bare national number that itself starts with 98 keeps those digits.
        assertEquals("+989812345678", LoginIdentifier.normalize("9812345678"))
    }

    @Test
    fun nonMobileNumbersAndEmailsAreRefused() {
        // A landline, a short number and (with email login switched off) an email address.
        listOf("02112345678", "0912123456", "user@example.com", "").forEach {
            // Each of these normalises to null rather than to a number.
            assertNull(it, LoginIdentifier.normalize(it))
        }
    }

    @Test
    fun otpIsCompleteOnlyWithFiveDigitsOfAnyScript() {
        assertTrue(OtpCodeFormat.isComplete("۱۲۳۴۵"))
        assertTrue(OtpCodeFormat.isComplete("12345"))
        assertFalse(OtpCodeFormat.isComplete("1234"))
        assertFalse(OtpCodeFormat.isComplete("123456"))
        assertFalse(OtpCodeFormat.isComplete("12a45"))
        // normalize maps Arabic-Indic digits to ASCII ones.
        assertEquals("12345", OtpCodeFormat.normalize("١٢٣٤٥"))
    }

    @Test
    fun displayNameRules() {
        // Surrounding spaces are trimmed before checking, and the trimmed name is returned.
        assertEquals(DisplayNameValidationResult.Valid("علی رضا"), DisplayNameValidator.validate("  علی رضا "))
        fun reason(name: String) = (DisplayNameValidator.validate(name) as DisplayNameValidationResult.Invalid).reason
        assertEquals(DisplayNameError.TOO_SHORT, reason(""))
        // Two letters after trimming are too short, and 21 are too long.
        assertEquals(DisplayNameError.TOO_SHORT, reason(" عل "))
        assertEquals(DisplayNameError.TOO_LONG, reason("ع".repeat(21)))
        // Two spaces in a row, Latin letters and punctuation each get their own reason.
        assertEquals(DisplayNameError.DOUBLE_SPACES, reason("علی  رضا"))
        assertEquals(DisplayNameError.LATIN_LETTERS, reason("Ali"))
        assertEquals(DisplayNameError.INVALID_CHARACTERS, reason("علی!"))
    }
}
