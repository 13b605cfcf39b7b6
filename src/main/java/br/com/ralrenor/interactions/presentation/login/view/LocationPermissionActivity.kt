/*
 * Asks for location permission before showing the introduction. Tapping activate sends the request
 * through the injected permission helper, which answers through this activity's PermissionListener
 * callbacks. Tapping not now goes straight to the introduction. The system's permission result has
 * to be passed on to the helper, or no callback will fire. Every route onward finishes this
 * activity.
 */
package br.com.ralrenor.interactions.presentation.login.view

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.permission.AppPermissionUtils
import br.com.ralrenor.interactions.mechanism.permission.PermissionListener
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LocationPermissionActivity : BaseActivity<BasePresenter>(), PermissionListener {

    /**
     * Koin builds the helper lazily, with this activity given as both injection parameters. It is
     * first touched in a click handler, after onCreate has run.
     */
    private val appPermissionUtils: AppPermissionUtils by inject { parametersOf(this, this) }

    override fun getLayoutId(): Int = R.layout.activity_location_permission

    override fun createPresenter(context: Context): BasePresenter = BasePresenter.nullPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.activate_location).setOnClickListener {
            appPermissionUtils.requestLocationPermissions()
        }
        findViewById<TextView>(R.id.not_now).setOnClickListener {
            startActivity(IntroductionActivity.getStartIntent(this))
            finish()
        }
    }

    override fun onLocationPermissionGranted() = startIntroduction()

    private fun startIntroduction() {
        // getDefaultAdapter returns null on devices without Bluetooth, so the safe call skips
        // enabling there. The Boolean that enable returns is ignored.
        BluetoothAdapter.getDefaultAdapter()?.enable()
        startActivity(IntroductionActivity.getStartIntent(this))
        finish()
    }

    override fun onLocationDenied() {
        Toast.makeText(this, getString(R.string.location_denied), Toast.LENGTH_SHORT).show()
    }

    override fun onLocationNeverAskAgain() {
        Toast.makeText(this, getString(R.string.location_denied), Toast.LENGTH_SHORT).show()
        // After never ask again, the helper's openPermissions is called instead of repeating the
        // request. The user stays on this screen.
        appPermissionUtils.openPermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        appPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        fun getStartIntent(context: Context) = Intent(context, LocationPermissionActivity::class.java)
    }

}
