/*
 * Stand-in for PermissionsDispatcher's annotations (permissions.dispatcher, not served). The
 * library's annotation processor is not used: the dispatcher functions are written by hand, so
 * these only mark the class and the methods as the library's users do.
 */
package permissions.dispatcher

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimePermissions

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NeedsPermission(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnShowRationale(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnNeverAskAgain(vararg val value: String)
