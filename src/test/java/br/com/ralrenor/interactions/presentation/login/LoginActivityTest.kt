/*
 * Tests the login screen under Robolectric against Backend. It covers the company choice through
 * CompanyDialogFragment, the message for each invalid field, the screen opened after a successful
 * login, the picker's search and the retry after a failed company list. Work that finishes on
 * other threads is awaited by polling with waitUntil, which is internal so other tests in the
 * module can use it. The helpers chain in the order a user would act: startLogin waits for the
 * companies, fill picks the company row by name and then types the login and birthday, submit
 * clicks the button, and waitForStart polls for the started intent.
 */
package br.com.ralrenor.interactions.presentation.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.repository.ErrorCode
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import br.com.ralrenor.interactions.presentation.login.view.TermsActivity
import br.com.ralrenor.interactions.presentation.login.view.dialog.CompanyDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Idles the main looper until [condition] holds (work on Dispatchers.IO ends on other threads). */
internal fun waitUntil(condition: () -> Boolean) {
    // Up to 250 rounds, each with a 20 ms sleep (about five seconds plus idle time), before the
    // final assertion fails with "timed out".
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    // One last check after the loop, so a condition that turns true during the final sleep still
    // passes.
    assertTrue("timed out", condition())
}

class LoginActivityTest : AppTest() {

    /**
     * Waits until activity.companies is set, so the picker that fill opens has rows to click.
     */
    private fun startLogin(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { activity ->
            waitUntil { activity.companies != null }
        }

    private fun LoginActivity.openPicker(): CompanyDialogFragment {
        findViewById<View>(R.id.company_spinner).performClick()
        idle()
        // The dialog is found by its tag; the cast throws if no CompanyDialogFragment was shown
        // under that tag.
        return supportFragmentManager.findFragmentByTag("COMPANY_DIALOG_FRAGMENT_TAG") as CompanyDialogFragment
    }

    private fun CompanyDialogFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    private fun LoginActivity.fill(company: String?, login: String, birthday: String) {
        // A null company skips the picker, so whatever company was chosen earlier stays selected;
        // the two text fields below are overwritten on every call.
        if (company != null) {
            val list = openPicker().list()
            // The list is not attached to a window, so it creates no child rows until it is
            // measured and laid out; after that, the rows can be searched by name, and first
            // throws if no row shows the given company.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.name).text == company }.performClick()
            idle()
        }
        findViewById<EditText>(R.id.login).setText(login)
        findViewById<EditText>(R.id.login_birthday).setText(birthday)
    }

    private fun LoginActivity.submit() {
        findViewById<View>(R.id.login_button).performClick()
        idle()
    }

    private fun waitForStart(activity: LoginActivity): Intent {
        var next: Intent? = null
        // The assignment inside the lambda keeps the intent that was read, because
        // nextStartedActivity removes it from the queue and a second read would return null.
        waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun loginStoresTheUserAndOpensTheTermsOrHome() {
        val acme = startLogin()
        // The birthday is typed as bare digits; the next assertion checks that the field formats
        // 17051990 as 17/05/1990.
        acme.fill("Acme Indústria", "10001", "17051990")
        assertEquals("17/05/1990", acme.findViewById<EditText>(R.id.login_birthday).text.toString())
        acme.submit()
        val terms = waitForStart(acme)
        assertEquals(TermsActivity::class.java.name, terms.component?.className)
        // The logged user is read back from the LoginRepository held by Koin, to check that the
        // login stored it.
        assertEquals("Ana Souza", GlobalContext.get().koin.get<LoginRepository>().getLoggedUser()?.name)
        assertTrue(acme.isFinishing)

        // A second activity logs in as another user, who goes straight to home; the stored user's
        // name changes to match.
        val beta = startLogin()
        beta.fill("Beta Logística", "12345678900", "30011992")
        beta.submit()
        assertEquals(HomeActivity::class.java.name, waitForStart(beta).component?.className)
        assertEquals("Carla Dias", GlobalContext.get().koin.get<LoginRepository>().getLoggedUser()?.name)
    }

    @Test
    fun eachFieldCheckShowsItsMessage() {
        val activity = startLogin()
        val login = activity.findViewById<EditText>(R.id.login)
        val birthday = activity.findViewById<EditText>(R.id.login_birthday)

        // A fresh activity with no company picked fails the company check first, and that check
        // reports by toast rather than by a field error.
        activity.fill(null, "10001", "17051990")
        activity.submit()
        assertEquals(activity.getString(R.string.company_invalid), ShadowToast.getTextOfLatestToast())

        // Seven digits are too few for a date, so the birthday field gets the format error.
        activity.fill("Acme Indústria", "10001", "1705199")
        activity.submit()
        assertEquals(activity.getString(R.string.error_invalid_format_date), birthday.error)

        // 31 February has the right format but is not a real date, so it gets a different message;
        // the company picked in the step above stays selected.
        activity.fill(null, "10001", "31021990")
        activity.submit()
        assertEquals(activity.getString(R.string.date_invalid), birthday.error)

        // An empty login is flagged on its own field, and the birthday error from the step above
        // is expected to be cleared.
        activity.fill(null, "", "17051990")
        activity.submit()
        assertEquals(activity.getString(R.string.login_invalid), login.error)
        assertNull(birthday.error)

        // A valid form whose birthday does not match the login reaches the backend and fails; the
        // count of two toasts is the company toast from the first step plus this generic error.
        activity.fill(null, "10001", "18051990")
        activity.submit()
        waitUntil { activity.findViewById<View>(R.id.loader).visibility == View.GONE && ShadowToast.shownToastCount() == 2 }
        assertEquals(activity.getString(ErrorCode.GENERIC.stringCode), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pickerSearchNarrowsTheList() {
        val picker = startLogin().openPicker()
        // The lowercase, unaccented query must still match "Beta Logística", leaving 1 of the 2
        // companies.
        picker.requireView().findViewById<EditText>(R.id.search_value).setText("logistica")
        assertEquals(1, picker.list().adapter!!.itemCount)
        picker.requireView().findViewById<EditText>(R.id.search_value).setText("")
        assertEquals(2, picker.list().adapter!!.itemCount)
    }

    @Test
    fun failedCompanyListShowsTheEmptyStateAndRetries() {
        // Set before the activity is built, so its first load of company/selectives fails and the
        // empty state shows; the retry click must then load the list and hide the empty state.
        Backend.failNext(path = "company/selectives")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val emptyState = activity.findViewById<View>(R.id.empty_state)
        waitUntil { emptyState.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.try_again_button).performClick()
        waitUntil { activity.companies != null }
        assertEquals(View.GONE, emptyState.visibility)
    }
}
