/*
 * Drives LocationPermissionActivity under Robolectric and checks where each answer to the location
 * request leads. answerRequest clicks the activation button and reads back the permission request
 * that the shadow recorded. It then replays that request into onRequestPermissionsResult with
 * every result set to one value, granting the permissions in the shadow application first when
 * that value is a grant. Each test checks the started intent, the latest toast and whether the
 * activity is finishing. The first test also follows IntroductionActivity on to LoginActivity.
 */
package br.com.ralrenor.interactions.presentation.login

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.view.View
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.login.view.IntroductionActivity
import br.com.ralrenor.interactions.presentation.login.view.LocationPermissionActivity
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LocationPermissionActivityTest : AppTest() {

    /**
     * Fills the results array with the same code for every requested permission, so a grant or a
     * denial applies to all of them at once.
     */
    private fun answerRequest(activity: LocationPermissionActivity, result: Int) {
        activity.findViewById<View>(R.id.activate_location).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The grant goes into the shadow application before the callback, so a permission check
        // made while the result is handled finds it held; on denial nothing is granted.
        if (result == PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result }
        )
    }

    @Test
    fun grantedAndNotNowBothReachTheIntroductionWhichLeadsToLogin() {
        val granted = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        answerRequest(granted, PERMISSION_GRANTED)
        // nextStartedActivity removes the intent it returns from the queue, so each start is read
        // only once.
        assertEquals(IntroductionActivity::class.java.name, shadowOf(granted).nextStartedActivity.component?.className)
        assertTrue(granted.isFinishing)

        // A fresh activity is built so that the skip path starts with no earlier request behind
        // it.
        val skipped = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        skipped.findViewById<View>(R.id.not_now).performClick()
        assertEquals(IntroductionActivity::class.java.name, shadowOf(skipped).nextStartedActivity.component?.className)
        assertTrue(skipped.isFinishing)

        val introduction = Robolectric.buildActivity(IntroductionActivity::class.java).setup().get()
        introduction.findViewById<View>(R.id.start_button).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(introduction).nextStartedActivity.component?.className)
        assertTrue(introduction.isFinishing)
    }

    @Test
    fun refusedForGoodStaysAndOpensTheAppSettings() {
        val activity = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        // With no rationale flagged in the shadow package manager, the denial is expected to count
        // as final: the denied toast shows, the app details settings open and the activity stays
        // open.
        answerRequest(activity, PERMISSION_DENIED)
        assertEquals(activity.getString(R.string.location_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anInterruptedRequestOrOnlyApproximateLocationIsADenialThatCanBeAskedAgain() {
        val activity = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.activate_location).performClick()
        val request = shadowOf(activity).lastRequestedPermission

        // Empty permission and result arrays, as when the request is interrupted, must still count
        // as a denial and show the denied toast.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        assertEquals(activity.getString(R.string.location_denied), ShadowToast.getTextOfLatestToast())

        // Flagging a rationale for fine location marks this denial as one that can be asked again,
        // so no settings screen should open.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // Fine location is denied and coarse is granted, which means only approximate location;
        // the activity must still treat this as a denial.
        activity.onRequestPermissionsResult(request.requestCode,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        // generateSequence stops at the first null, so this drains every start queued by both
        // callbacks and fails if any of them opened the app details settings.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }
            .any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
        assertFalse(activity.isFinishing)
    }
}
