/*
 * The presenter is built in onCreate, but its own onCreate is held back until onActivityCreated,
 * after the view exists. Each presenter call follows the matching super call.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

/**
 * The fragment form of BaseActivity: onCreateView inflates the subclass layout, onCreate asks the
 * subclass for its presenter, and each later lifecycle callback is forwarded to that presenter.
 */
abstract class BaseFragment<Presenter : BasePresenter> : Fragment() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: Presenter

    abstract fun getLayoutId(): Int

    protected abstract fun createPresenter(context: Context): Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached by onCreate, so requireContext succeeds here. A recreated
        // fragment builds a new presenter.
        mPresenter = createPresenter(requireContext())
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the presenter sees the inflated layout. savedInstanceState
        // is passed on as received, which is null on first creation.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded, so the presenter must filter them;
        // CameraManager.onActivityResult, for example, ignores codes other than its own.
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }
}
