/*
 * A suspend function object that uploads a profile photo and then stores the returned URL as the
 * user's picture. It returns the upload response only when both steps succeed.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.PhotoResponse
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend

import kotlinx.coroutines.CoroutineScope

internal class SendUserPhotoBlock(
    private val useCase: LoginUseCase,

    private val profilePhotoRequest: PhotoRequest
) : suspend (CoroutineScope) -> PhotoResponse? {
    override suspend fun invoke(scope: CoroutineScope): PhotoResponse? {
        return runSuspend {
            // A failing upload throws, and runSuspend turns that into MBLabsException before the
            // update below runs.
            val response: PhotoResponse =
                useCase.loginRepository.sendPhoto(profilePhotoRequest)
            // An upload without a URL leaves the stored photo as it was.
            val success: Boolean = !response.url.isNullOrEmpty() &&
                useCase.loginRepository.updateUserPhoto(
                    profilePhoto = PhotoResponse(
                        profilePictureUrl = response.url
                    ),
                    userId = useCase.loginRepository.getUserId()
                )
            // The result is null when the URL was null or empty or when updateUserPhoto returned
            // false. Otherwise it is the upload response.
            if (!success) null
            else response
        }
    }
}
