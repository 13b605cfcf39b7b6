/*
 * Koin definition that builds an EditProfilePresenter, pulling its login use case from the calling
 * scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.EditProfilePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EditProfilePresenterDefinition : (Scope, DefinitionParameters) -> EditProfilePresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EditProfilePresenter {
        // Passed parameters are ignored, and the dependency type is inferred from the constructor
        // argument.
        return EditProfilePresenter(
            loginUseCase = scope.get()
        )
    }
}
