/*
 * Masks or detects blocked words case-insensitively; the default set is empty, so both methods
 * change or flag nothing unless a set is passed in.
 */
package ir.braranix.app.shared.validation

class ProfanityFilterProcessor(
    private val blockedWords: Set<String> = defaultBlockedWords,
) {
    fun process(input: String): String {
        var out = input
        blockedWords.forEach { word ->
            if (word.isNotBlank()) {
                // Each match becomes as many asterisks as the word has characters, e.g. blocking
                // 'bad' turns 'Bad day' into '*** day'.
                out = out.replace(word, "*".repeat(word.length), ignoreCase = true)
            }
        }
        return out
    }

    fun containsProfanity(input: String): Boolean = blockedWords.any { it.isNotBlank() && input.contains(it, ignoreCase = true) }

    companion object {
        val defaultBlockedWords: Set<String> = emptySet()
    }
}
