/*
 * Lists the Bluetooth events exposed by InteractionsPresenter. onCreate wires the close and erase
 * buttons, attaches a new adapter and then subscribes to bluetoothEventsLiveData. Each emission
 * replaces the list and scrolls to its newest entry. Koin injects the presenter, which is handed
 * to BaseActivity through createPresenter.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.home.presenter.InteractionsPresenter
import br.com.ralrenor.interactions.presentation.home.view.adapter.InteractionsRecyclerAdapter
import org.koin.android.ext.android.inject

class InteractionsActivity : BaseActivity<InteractionsPresenter>() {

    private val presenter: InteractionsPresenter by inject()
    /**
     * Assigned in onCreate before observeChanges, because the observer reads it. Observing earlier
     * would throw.
     */
    private lateinit var interactionsAdapter: InteractionsRecyclerAdapter

    override fun getLayoutId(): Int = R.layout.activity_interactions

    override fun createPresenter(context: Context): InteractionsPresenter {
        // Returns the injected instance, so BaseActivity and this class share one presenter.
        // Reading it here resolves the lazy Koin injection.
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        findViewById<AppCompatButton>(R.id.erase_button).setOnClickListener {
            // This screen's list changes only through the LiveData observer below, not directly
            // from this click.
            presenter.eraseEvents()
        }

        interactionsAdapter = InteractionsRecyclerAdapter()

        findViewById<RecyclerView>(R.id.recycler_interactions).apply {
            adapter = interactionsAdapter
        }

        observeChanges()
    }

    private fun observeChanges() {
        // With the activity as owner, updates arrive only while it is started, and the observer is
        // removed on destroy.
        presenter.getBluetoothEventsLiveData().observe(this, Observer {
            interactionsAdapter.setData(it)

            // The guard is needed because lastIndex of an empty list is -1. For example, 5 events
            // scroll to position 4.
            if (it.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.recycler_interactions).smoothScrollToPosition(
                    it.lastIndex
                )
            }
        })
    }

    companion object {
        /**
         * Use to get the start intent
         * @param context The context of the caller
         * @return Return the starter intent.
         */
        fun getStartIntent(context: Context): Intent =
            Intent(context, InteractionsActivity::class.java)
    }
}
