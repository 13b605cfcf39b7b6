/*
 * Reads the user name straight from LoginRepository on each call and keeps no state of its own.
 */
package br.com.ralrenor.interactions.presentation.home.presenter

import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class HelpPresenter(private val loginRepository: LoginRepository) : BasePresenter() {

    fun getUserName() = loginRepository.getUserName()
}
