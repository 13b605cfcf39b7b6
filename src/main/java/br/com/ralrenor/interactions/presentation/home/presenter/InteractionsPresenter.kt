/*
 * Exposes the Bluetooth event LiveData held by LoginRepository and clears that list on request.
 * The presenter keeps no state of its own, so observers and eraseEvents both act on the
 * repository's list.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class InteractionsPresenter(private val loginRepository: LoginRepository) :
    BasePresenter() {

    fun getBluetoothEventsLiveData(): MutableLiveData<List<BluetoothEvent>> {
        return loginRepository.getBluetoothEventsLiveData()
    }

    fun eraseEvents() {
        loginRepository.clearBluetoothEventList()
    }
}
