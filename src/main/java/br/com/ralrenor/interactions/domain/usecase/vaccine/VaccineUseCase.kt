/*
 * Uploads vaccine photos and sends vaccine records, each on the IO dispatcher inside runSuspend.
 * Photos go through the login repository after their bucket is set, while records go through the
 * vaccine repository.
 */
package br.com.ralrenor.interactions.domain.usecase.vaccine

import br.com.ralrenor.interactions.data.remote.model.PhotoRequest
import br.com.ralrenor.interactions.data.remote.model.PhotoResponse
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.vaccine.VaccineRepository
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.VACCINE_BUCKET
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VaccineUseCase(
    val vaccineRepository: VaccineRepository,
    val loginRepository: LoginRepository
) {


    suspend fun sendVaccinePhoto(vaccinePhotoRequest: PhotoRequest): PhotoResponse? {

        return withContext(Dispatchers.IO) {

            runSuspend {

                // This mutates the caller's request object, so any bucket the caller set is
                // replaced, and the caller's object keeps VACCINE_BUCKET afterwards.
                vaccinePhotoRequest.bucket = VACCINE_BUCKET
                val result = loginRepository.sendPhoto(vaccinePhotoRequest)

                // Only a response carrying a non-empty URL counts as a successful upload
                if (result.url.isNullOrEmpty().not())
                    result
                else
                    null
            }
        }
    }

    /**
     * The return type is inferred from what runSuspend yields for sendVaccine.
     */
    suspend fun sendVaccine(currentVaccine: VaccineItem) = withContext(Dispatchers.IO) {

        runSuspend {
            vaccineRepository.sendVaccine(currentVaccine)
        }
    }
}
