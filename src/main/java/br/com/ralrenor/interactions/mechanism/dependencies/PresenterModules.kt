/*
 * Registers each screen presenter in a Koin module as a factory, so every request yields a new
 * presenter instead of a shared one. Some entries delegate to named definition objects. The rest
 * use inline lambdas whose get() calls resolve constructor arguments by their parameter types. No
 * get() runs while the module is built, only when a presenter is requested, so the order of
 * registration here does not constrain the repositories and data sources the presenters depend on.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.days.presenter.WorkDaysPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.DiagnosisPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.EditProfilePresenter
import br.com.ralrenor.interactions.presentation.home.presenter.FeedbackPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.HelpPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.HomePresenter
import br.com.ralrenor.interactions.presentation.home.presenter.IDigitalPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.InteractionsPresenter
import br.com.ralrenor.interactions.presentation.home.presenter.ProfilePresenter
import br.com.ralrenor.interactions.presentation.home.presenter.SettingsPresenter
import br.com.ralrenor.interactions.presentation.login.presenter.LoginPresenter
import br.com.ralrenor.interactions.presentation.login.presenter.TermsPresenter
import br.com.ralrenor.interactions.presentation.splash.presenter.SplashPresenter
import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineHistoricPresenter
import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineNewRegisterPresenter
import org.koin.core.module.Module

internal object PresenterModules : Function1<Module, Unit>  {
  override fun invoke(module: Module): Unit = module.run {
    // The null qualifier and false override flag register each presenter under its type alone and
    // forbid replacing an existing definition of that type.
    factory(null, false, SplashPresenterDefinition)
    factory(null, false, HomePresenterDefinition)
    factory(null, false, LoginPresenterDefinition)
    factory(null, false) { 
        HelpPresenter(get()) }
    factory(null, false) { 
        SettingsPresenter(get(), get()) }
    factory(null, false) { 
        TermsPresenter(get()) }
    factory(null, false, WorkDaysPresenterDefinition)
    factory(null, false) { 
        DiagnosisPresenter(get(), get()) }
    factory(null, false, InteractionsPresenterDefinition)
    factory(null, false) { 
        FeedbackPresenter(get()) }
    factory(null, false) { 
        ProfilePresenter(get()) }
    factory(null, false) { 
        IDigitalPresenter(get()) }
    factory(null, false) { 
        EditProfilePresenter(get()) }
    factory(null, false, VaccineNewRegisterPresenterDefinition)
    factory(null, false, VaccineHistoricPresenterDefinition)
  }
}
