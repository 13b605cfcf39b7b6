/*
 * Shows the user's vaccine records in a list, with the company logo and profile photo above it and
 * a button that opens the new-record screen. onCreate wires the views, the observer and the
 * adapter once. onResume and pull-to-refresh both ask the presenter for the vaccines. The
 * presenter's LiveData then drives the loader, the list and the empty state. The adapter is
 * created after the observer is attached, but LiveData only delivers once the activity is started,
 * so the adapter exists by then.
 */
package br.com.ralrenor.interactions.presentation.vaccine.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.StatusType
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.base.view.getContext
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseInfoDialog
import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineHistoricPresenter
import br.com.ralrenor.interactions.presentation.vaccine.view.adapter.VaccineHistoricRecyclerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_vaccine_historic.*
import org.koin.android.ext.android.inject

/**
 * Tela de histórico de vacinas do usuário
 * */
class VaccineHistoricActivity : BaseActivity<VaccineHistoricPresenter>() {

    /**
     * Koin-injected. createPresenter returns this same instance, so the base class and this
     * activity share one presenter.
     */
    private val presenter: VaccineHistoricPresenter by inject()
    private lateinit var vaccinesAdapter: VaccineHistoricRecyclerAdapter

    /**
     * Kept as a field so the dialog's own button listener can reach it and dismiss it. It is
     * replaced each time a rejected item is tapped.
     */
    internal var errorDetailsDialog : BaseInfoDialog? = null

    override fun createPresenter(context: Context): VaccineHistoricPresenter = presenter

    override fun getLayoutId() = R.layout.activity_vaccine_historic

    companion object {
        fun getStartIntent(context: Context?): Intent {
            return Intent(context, VaccineHistoricActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupObservers()
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example after the new-record screen closes, so
        // the list reloads each time.
        presenter.getUserVaccines()
    }

    private fun setupObservers(){
        // SUCCESS with a non-empty list fills the adapter. SUCCESS with null or empty data, and
        // any other status except LOADING, shows the empty state. Every outcome except LOADING
        // hides the loader.
        presenter.userVaccinesLiveData.observe(this, Observer { resource ->
            when(resource.status){
                Status.SUCCESS ->{
                    resource.data?.let {
                        if(it.isNotEmpty()) {
                            // toMutableList builds a new list, so the adapter gets its own copy
                            // rather than the presenter's.
                            vaccinesAdapter.setData(it.toMutableList())
                            hideEmptyState()
                        } else showEmptyState()

                    } ?: showEmptyState()
                    hideLoader()
                }

                Status.LOADING -> showLoader()

                else -> {
                    showEmptyState()
                    hideLoader()
                }
            }
        })
    }

    private fun setupView() {
        // Null when there is no user. In that case the profile photo load is skipped.
        val userInfo = presenter.getUser()

        with(company_logo) {
            visibility = View.VISIBLE
            Glide.with(this@VaccineHistoricActivity.getContext())
                .load(presenter.getUser()?.company?.logoUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.img_icon))
                .into(company_logo)
        }

        userInfo?.profilePictureUrl.safeLet(getContext()) { profilePictureUrl, context ->
            Glide.with(context)
                .load(profilePictureUrl)
                .into(user_photo)
        }

        send_button.setOnClickListener {
            startActivity(VaccineNewRegisterActivity.getStartIntent(getContext()))
        }

        swipe_to_refresh.setOnRefreshListener {
            // Same fetch as onResume. The spinner this starts is stopped in hideLoader.
            presenter.getUserVaccines()
        }


    }

    private fun setupRecyclerView() {
        vaccinesAdapter = VaccineHistoricRecyclerAdapter()
        with(vaccine_recycler_view) {
            adapter = vaccinesAdapter
        }
        vaccinesAdapter.setOnItemClickListener {
            // Only rejected records react to a tap. They open a dialog with the rejection reason,
            // or empty text when there is none. Every other status ignores the click.
            when(StatusType.fromInt(it.status)){
                StatusType.REJECTED ->
                {
                    errorDetailsDialog = BaseInfoDialog(
                        title = getString(R.string.vaccine_error_title),
                        message = it.rejectedDescription ?: "",
                        positiveMessage = getString(R.string.dialog_understand),
                        context = vaccine_recycler_view.context,
                        listener = object : BaseInfoDialog.DialogListener {
                            override fun onPositiveClickListener() {
                                errorDetailsDialog?.dismiss()
                            }
                        })

                    errorDetailsDialog?.show()
                }

                else -> {/*do nothing*/}
            }
        }
    }

    private fun showLoader() {
        loader?.run {
            // Clears any leftover message so the loader appears without text.
            message?.text = ""
            loader.visibility = View.VISIBLE
        }
    }

    private fun hideLoader() {
        // Stopping the refresh spinner here means a swipe-started fetch ends its animation on any
        // result except LOADING.
        swipe_to_refresh.isRefreshing = false
        loader?.run {
            message?.text = ""
            loader.visibility = View.GONE
        }
    }

    private fun showEmptyState(){
        // The empty-state view and the list are never shown together. hideEmptyState swaps them
        // back.
        no_vaccines.visibility = View.VISIBLE
        vaccine_recycler_view.visibility = View.GONE
    }

    private fun hideEmptyState(){
        no_vaccines.visibility = View.GONE
        vaccine_recycler_view.visibility = View.VISIBLE
    }
}
