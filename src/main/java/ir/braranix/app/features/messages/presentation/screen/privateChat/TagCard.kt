/*
 * Shows a card for a user tag that resolves the tag to a public profile and reports the profile's
 * userId when tapped. A file-level map shared by every card is read first, and the injected use
 * case is called by tag only when that map has no entry. Only successful results are stored and
 * shown; a failed fetch leaves the placeholders in place. The card becomes clickable only once a
 * loaded profile has a non-empty userId.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.shared.users.PublicProfileResponse

import org.koin.compose.koinInject

/**
 * Keyed by tag and written only after a successful fetch, so later cards with the same tag render
 * at once without a request.
 */
private val tagCache = mutableMapOf<String, PublicProfileResponse>()

@Composable
fun TagCard(
    tag: String,
    onClick: (userId: String) -> Unit,
    modifier: Modifier = Modifier
) {
    val getProfile: GetPlayerProfileUseCase = koinInject()

    // Keying remember on tag resets the state when the tag changes and seeds it from the cache.
    var profile by remember(tag) {
        mutableStateOf<PublicProfileResponse?>(tagCache[tag])
    }

    LaunchedEffect(tag) {
        // A profile seeded from the cache needs no request.
        if (profile != null) return@LaunchedEffect
        val result = getProfile.byTag(tag)
        // Failures are dropped, so the profile stays null until the tag changes or the card
        // re-enters composition.
        if (result is ApiResult.Success) {
            tagCache[tag] = result.data
            profile = result.data
        }
    }

    // A loaded profile whose userId is "" still shows its name but gets no click or link text.
    val isClickable = profile != null && profile!!.userId.isNotEmpty()

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.surface)
            .clickable(enabled = isClickable) {
                profile?.let { onClick(it.userId) }
            }
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Until a profile loads, "1" drives both the avatar and its ring colour.
        val avatarId  = profile?.avatarId ?: "1"
        val ringColor = ringColorFor(avatarId)

        AppAvatar(
            avatarId = avatarId,
            size     = 48.dp,
            ringColor = ringColor
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text       = profile?.displayName ?: "…",
                style      = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color      = AppColors.text
            )
            Text(
                text  = "تگ: $tag",
                style = MaterialTheme.typography.labelSmall,
                color = AppColors.textSecondary
            )
            // The link hint appears under the same condition that enables the click.
            if (isClickable) {
                Text(
                    text  = "مشاهده پروفایل",
                    style = MaterialTheme.typography.labelLarge,
                    color = AppColors.accent
                )
            }
        }
    }
}
