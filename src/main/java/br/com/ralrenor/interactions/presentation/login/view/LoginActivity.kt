/*
 * Login screen that asks the user to pick a company from a list loaded by the presenter and then
 * enter a login and a birthday. The presenter is asked for companies on creation, and its two
 * LiveData streams drive the loader, the empty state and the company picker dialog. Choosing a
 * company in the dialog fills the spinner text and swaps the field hints. The login button
 * validates through the presenter before calling login, and a successful login routes either to
 * the terms screen or to home.
 */
package br.com.ralrenor.interactions.presentation.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.CompanyItem
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.mechanism.COMPANY_DIALOG_FRAGMENT_TAG
import br.com.ralrenor.interactions.mechanism.livedata.Resource
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.mechanism.validators.Fields
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.presenter.LoginPresenter
import br.com.ralrenor.interactions.presentation.login.view.dialog.CompanyDialogFragment
import com.github.reinaldoarrosi.maskededittext.MaskedEditText
import org.koin.android.ext.android.inject
import java.util.Locale

class LoginActivity : BaseActivity<LoginPresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_login

    /**
     * Koin supplies the presenter, and createPresenter hands the base class that same instance.
     */
    internal val presenter: LoginPresenter by inject()
    override fun createPresenter(context: Context) = presenter

    /**
     * Stays null until a non-empty company list arrives, and showCompanyDialog does nothing while
     * it is null.
     */
    internal var companies: MutableList<CompanyItem>? = null
    /**
     * Passed back to the dialog each time it opens, and set only from a dialog click.
     */
    private var selectedCompany: CompanyItem? = null
    private var companyDialogFragment: CompanyDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<MaskedEditText>(R.id.login_birthday).inputType = InputType.TYPE_CLASS_NUMBER

        findViewById<TextView>(R.id.version).text = String.format("v %s", "1.3.2")

        findViewById<AppCompatButton>(R.id.login_button).setOnClickListener {

            // An empty spinner text means no company was chosen, so a toast is shown and nothing
            // is validated or sent. A null length, when the view or text is missing, matches no
            // branch and falls through.
            when (findViewById<View>(R.id.company_spinner)?.findViewById<TextView>(R.id.text)?.text?.toString()?.length) {
                0 ->{
                    Toast.makeText(this@LoginActivity, getString(R.string.company_invalid), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            val login = findViewById<EditText>(R.id.login).text.toString()
            val birthday = findViewById<MaskedEditText>(R.id.login_birthday).text.toString()
            val company = findViewById<View>(R.id.company_spinner)?.findViewById<TextView>(R.id.text).toString()

            // validateFields returns the failing field and a string resource id for its message.
            // Each error branch sets one field's error and clears the other so only one message
            // shows at a time.
            val (field, message) = presenter.validateFields(
                login,
                birthday,
                company
            )

            when (field) {
                Fields.LOGIN -> {
                    findViewById<EditText>(R.id.login).error = getString(message)
                    findViewById<MaskedEditText>(R.id.login_birthday).error = null
                }
                Fields.DATE -> {
                    findViewById<EditText>(R.id.login).error = null
                    findViewById<MaskedEditText>(R.id.login_birthday).error = getString(message)
                }
                else -> presenter.login(
                    findViewById<View>(R.id.company_spinner)?.findViewById<TextView>(R.id.text)
                        ?.text.toString(),
                    findViewById<EditText>(R.id.login).text.toString(),
                    findViewById<MaskedEditText>(R.id.login_birthday).text.toString()
                )
            }
        }

        // The companies request starts before the observers are attached; the observers are bound
        // to this activity's lifecycle.
        presenter.getCompanies()

        observeChanges()
    }

    private fun observeChanges() {
        presenter.loginLiveData.observe(this, object : Observer<Resource<UserResponse>> {
            override fun onChanged(resource: Resource<UserResponse>) {

                when (resource.status) {

                    // Both streams share one loader view, so whichever stream updates last decides
                    // whether it is visible.
                    Status.LOADING -> findViewById<View>(R.id.loader).visibility = View.VISIBLE

                    Status.SUCCESS -> {
                        findViewById<View>(R.id.loader).visibility = View.GONE
                        // When the company has a terms URL, the terms screen opens, this activity
                        // finishes, and the return leaves onChanged so home is never started.
                        // Without a URL the code goes on to start home.
                        resource.data?.company?.translation?.termsOfUseUrl?.let {
                            startActivity(TermsActivity.getStartIntent(this@LoginActivity, it))
                            finish()
                            return
                        }
                        startActivity(HomeActivity.getStartIntentFlagged(this@LoginActivity))
                    }

                    Status.ERROR -> {
                        findViewById<View>(R.id.loader).visibility = View.GONE
                        Toast.makeText(this@LoginActivity, resource.message, Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> findViewById<View>(R.id.loader).visibility = View.GONE

                }
            }
        })


        presenter.companiesLiveData.observe(this, object : Observer<Resource<List<CompanyItem>>> {
            override fun onChanged(resource: Resource<List<CompanyItem>>) {

                when (resource.status) {

                    Status.LOADING -> {
                        findViewById<View>(R.id.loader).visibility = View.VISIBLE
                        findViewById<View>(R.id.empty_state).visibility = View.GONE
                    }

                    Status.SUCCESS -> {
                        findViewById<View>(R.id.loader).visibility = View.GONE
                        findViewById<View>(R.id.empty_state).visibility = View.GONE
                        // The spinner only becomes clickable for a non-empty list. An empty list
                        // hides both the loader and the empty state and leaves the picker inert.
                        resource.data?.toMutableList()?.let {
                            if (it.isNotEmpty()) {
                                companies = it
                                findViewById<View>(R.id.company_spinner).setOnClickListener {
                                    showCompanyDialog()
                                }
                            }
                        }
                    }

                    Status.ERROR -> {
                        findViewById<View>(R.id.loader).visibility = View.GONE

                        findViewById<View>(R.id.empty_state).also { emptyState ->

                            if (resource.message != getString(R.string.alert_internet_unavailable_message)) {
                                emptyState.findViewById<TextView>(R.id.message).text =
                                    resource.message ?: getString(R.string.error_generic)
                                emptyState.findViewById<ImageView>(R.id.image)
                                    .setImageResource(R.drawable.img_icon)

                            } else {
                                emptyState.findViewById<TextView>(R.id.message).text =
                                    getString(R.string.alert_internet_unavailable_message)
                                emptyState.findViewById<ImageView>(R.id.image)
                                    .setImageResource(R.drawable.ic_no_connection)
                            }

                            // The retry button is rewired on every error and simply requests
                            // companies again, which restarts the LOADING, SUCCESS or ERROR cycle
                            // above.
                            emptyState.findViewById<AppCompatButton>(R.id.try_again_button)
                                .setOnClickListener {
                                    presenter.getCompanies()
                                }

                            emptyState.visibility = View.VISIBLE

                        }
                    }

                    else -> {
                        findViewById<View>(R.id.loader).visibility = View.GONE
                    }
                }
            }
        })
    }

    internal fun showCompanyDialog() {
        // A fresh dialog is built on every open, and its reference is kept so the click callback
        // can dismiss it.
        companies?.let { companies ->
            companyDialogFragment = CompanyDialogFragment.newInstance(
                companies,
                selectedCompany,
                object : CompanyDialogFragment.SpinnerDialogFragmentListener {
                    override fun onItemClickListener(item: CompanyItem) {

                        // The clicked item is stored before the UI updates so the next dialog gets
                        // it as the current choice.
                        selectedCompany = item

                        findViewById<View>(R.id.company_spinner)?.findViewById<TextView>(R.id.text)?.setText(
                            item.name ?: ""
                        )

                        // A company without a translation leaves both hints as they were, even if
                        // an earlier pick changed them. With a translation, each label that is
                        // present becomes its hint in upper case for the default locale, and a
                        // missing label restores the default hint string.
                        item.translation?.let { companyTranslation ->
                            if (companyTranslation.loginLabel != null) {
                                companyTranslation.loginLabel?.let {
                                    findViewById<EditText>(R.id.login).hint =
                                        it.toUpperCase(
                                            Locale.getDefault()
                                        )
                                }
                            } else {
                                findViewById<EditText>(R.id.login).hint =
                                    getString(R.string.login_hint)
                            }

                            if (companyTranslation.dataLabel != null) {
                                companyTranslation.dataLabel?.let {
                                    findViewById<MaskedEditText>(R.id.login_birthday).hint =
                                        it.toUpperCase(
                                            Locale.getDefault()
                                        )
                                }
                            } else {
                                findViewById<MaskedEditText>(R.id.login_birthday).hint =
                                    getString(R.string.login_birthday_hint)
                            }
                        }

                        // Dismissal goes through the stored reference, which points to the dialog
                        // created in this call.
                        companyDialogFragment?.dismiss()
                    }
                })

            companyDialogFragment?.show(supportFragmentManager, COMPANY_DIALOG_FRAGMENT_TAG)
        }
    }

    companion object {
        /**
         * Builds a plain intent with no extras or flags.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
