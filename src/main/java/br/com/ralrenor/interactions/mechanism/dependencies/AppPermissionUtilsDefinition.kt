/*
 * Creates an AppPermissionUtils from values the caller passes at injection time rather than from
 * anything the scope holds.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import androidx.appcompat.app.AppCompatActivity
import br.com.ralrenor.interactions.mechanism.permission.AppPermissionUtils
import br.com.ralrenor.interactions.mechanism.permission.PermissionListener
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppPermissionUtilsDefinition : (Scope, DefinitionParameters) -> AppPermissionUtils {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AppPermissionUtils {
        // Callers must pass the parameters in this order: the AppCompatActivity first, then the
        // PermissionListener. Swapping them or leaving one out makes the typed lookup of that
        // position fail.
        return AppPermissionUtils(
            parameters.component1<AppCompatActivity>(),
            parameters.component2<PermissionListener>()
        )
    }
}
