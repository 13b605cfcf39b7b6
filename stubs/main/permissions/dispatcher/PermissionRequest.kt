/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher, not served): a
 * pending permission request that a rationale UI resumes with proceed or drops with cancel.
 */
package permissions.dispatcher

interface PermissionRequest {
    fun proceed()
    fun cancel()
}
