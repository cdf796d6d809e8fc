/*
 * Drives the profile screen. On creation it loads the current user and the avatar list, then turns
 * each event into state changes or update calls. Name edits drop Latin letters as they are typed.
 * Saving validates the edited name with DisplayNameValidator and sends only what differs from the
 * loaded user. Every save goes through saveProfile, which replaces me on success, and every load,
 * validation or save failure is shown through loadError.
 */
package ir.braranix.app.features.profile.presentation.screen.profile

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.profile.application.usecase.GetAvatarsUseCase
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.profile.application.usecase.UpdateMeUseCase
import ir.braranix.app.shared.validation.DisplayNameError
import ir.braranix.app.shared.validation.DisplayNameValidationResult
import ir.braranix.app.shared.validation.DisplayNameValidator
import ir.braranix.app.shared.validation.isLatinLetter
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

private const val LATIN_NAME_MESSAGE =
    "کیبوردت انگلیسیه! اسم باید فارسی باشه."

@Factory
class ProfileScreenViewModel(
    private val getMeUseCase: GetMeUseCase,
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val updateMeUseCase: UpdateMeUseCase,
    private val sessionManager: SessionManager,
) : BaseViewModel<ProfileContract.State, ProfileContract.Event, ProfileContract.Effect>(
    ProfileContract.State()
) {

	/**
	 * Loading starts as soon as the view model is built, which matches State's default of
	 * isLoading = true.
	 */
	init {
		load()
	}

	override fun handleEvents(event: ProfileContract.Event) {
		when (event) {
			ProfileContract.Event.StartEditing -> setState {
				// Seeds the edit field from the loaded name, or from an empty string while me is
				// still null.
				copy(isEditing = true, editedName = me?.displayName.orEmpty(), loadError = null)
			}

			ProfileContract.Event.CancelEditing -> setState {
				// Drops any pending avatar choice but leaves editedName as it is; StartEditing
				// reseeds it the next time editing starts.
				copy(isEditing = false, loadError = null, pendingAvatarId = null)
			}

			is ProfileContract.Event.NameChanged -> {
				// The check runs before filtering, so the warning still appears even though the
				// offending characters never reach editedName.
				val hasLatin = event.value.any { it.isLatinLetter() }
				setState {
					copy(
						editedName = event.value.filterNot { it.isLatinLetter() },
						loadError = if (hasLatin) {
							ErrorState("کیبوردت انگلیسیه! اسم باید فارسی باشه.")
						} else {
							null
						},
					)
				}
			}

			ProfileContract.Event.SaveName -> saveName()

			is ProfileContract.Event.AvatarSelected -> setState {
				copy(pendingAvatarId = event.avatarId, loadError = null)
			}

			ProfileContract.Event.SaveProfile -> saveAll()

			ProfileContract.Event.Retry -> load()

			ProfileContract.Event.LogoutClicked -> setState {
				copy(showLogoutConfirm = true)
			}

			ProfileContract.Event.LogoutDismissed -> setState {
				copy(showLogoutConfirm = false)
			}

			// Signs out in a coroutine and hides the dialog only after signOut returns.
			ProfileContract.Event.LogoutConfirmed -> screenModelScope.launch {
				sessionManager.signOut()
				setState { copy(showLogoutConfirm = false) }
			}

			ProfileContract.Event.SaveAvatar -> {
				// Does nothing when no avatar is pending; the name is sent as null.
				val avatarId = state.value.pendingAvatarId
				if (avatarId != null) saveProfile(displayName = null, avatarId = avatarId)
			}
        }
	}

	private fun load() {
		setState { copy(isLoading = true, loadError = null) }
		screenModelScope.launch {
			// The two calls run one after the other, and the avatar call runs even when the user
			// call has failed.
			val meResult = getMeUseCase.execute()
			// avatars are not critical; fall back to empty list
			val avatars = (getAvatarsUseCase.execute() as? ApiResult.Success)?.data?.avatars ?: emptyList()
			when (meResult) {
				is ApiResult.Success -> {
					val me = meResult.data
					// Resets editedName to the loaded name, so text typed before a Retry is
					// replaced.
					setState {
						copy(
							isLoading = false,
							me = me,
							avatars = avatars,
							editedName = me.displayName,
						)
					}
				}
				is ApiResult.ServerError -> setState {
					copy(isLoading = false, loadError = ErrorState(meResult.message))
				}
				is ApiResult.NetworkError -> setState {
					copy(isLoading = false, loadError = ErrorState("اتصال اینترنت رو بررسی کن."))
				}
			}
		}
	}

	private fun saveAll() {
		val current = state.value
		// Picking the avatar the user already has counts as no change and gives null.
		val newAvatar = current.pendingAvatarId?.takeIf { it != current.me?.avatarId }
		val validatedName = when (val result = DisplayNameValidator.validate(current.editedName)) {
			is DisplayNameValidationResult.Invalid -> {
				setState { copy(loadError = ErrorState(displayNameErrorMessage(result.reason))) }
				// An invalid name stops the whole save, even when a new avatar is pending.
				return
			}
			is DisplayNameValidationResult.Valid -> result.value.takeIf { it != current.me?.displayName }
		}
		// If nothing differs from the loaded user, edit mode closes without a network call. For
		// example, an unchanged name together with a pending avatar equal to me.avatarId gives two
		// nulls.
		if (validatedName == null && newAvatar == null) {
			setState { copy(isEditing = false, pendingAvatarId = null) }
			return
		}
		// Passes null for whichever field is unchanged.
		saveProfile(displayName = validatedName, avatarId = newAvatar)
	}

	private fun saveName() {
		// Unlike saveAll, this sends the validated name even when it equals the current one.
		when (val result = DisplayNameValidator.validate(state.value.editedName)) {
			is DisplayNameValidationResult.Invalid -> setState {
				copy(loadError = ErrorState(displayNameErrorMessage(result.reason)))
			}
			is DisplayNameValidationResult.Valid -> saveProfile(displayName = result.value, avatarId = null)
		}
	}

	private fun saveProfile(displayName: String?, avatarId: String?) {
		// On success the returned user replaces me, so later comparisons in saveAll use the saved
		// values. On either error path isEditing stays true, so the user can correct the input and
		// save again.
		launchApiCall(
			prepareState = { copy(isSaving = true, loadError = null) },
			finishState = { copy(isSaving = false) },
			call = { updateMeUseCase.execute(displayName, avatarId) },
			onSuccess = { updatedMe ->
				setState { copy(isEditing = false, pendingAvatarId = null, me = updatedMe) }
			},
			onError = { _, message ->
				setState { copy(loadError = ErrorState(message)) }
			},
			onNetworkError = {
				setState { copy(loadError = ErrorState("اتصال اینترنت رو بررسی کن.")) }
			},
		)
	}

	/**
	 * Maps each validator reason to the Persian message shown through loadError; LATIN_LETTERS
	 * reuses the warning text from NameChanged.
	 */
	private fun displayNameErrorMessage(reason: DisplayNameError): String =
		when (reason) {
			DisplayNameError.TOO_SHORT -> "اسم باید حداقل ۳ کاراکتر باشد."
			DisplayNameError.TOO_LONG -> "اسم باید حداکثر ۲۰ کاراکتر باشد."
			DisplayNameError.DOUBLE_SPACES -> "اسم نباید فاصله\u200cی پشت\u200cسرهم داشته باشد."
			DisplayNameError.INVALID_CHARACTERS -> "اسم فقط می\u200cتواند حروف فارسی، عدد و فاصله داشته باشد."
			DisplayNameError.LATIN_LETTERS -> "کیبوردت انگلیسیه! اسم باید فارسی باشه."
		}
}
