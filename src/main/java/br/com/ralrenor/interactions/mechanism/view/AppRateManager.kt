/*
 * Decides when to ask the user to rate the app and drives the follow-up dialogs.
 * showQuestionRateDialog is the only public entry point. It shows the question only when the
 * repository allows it, at least two hours have elapsed and the battery level is 50 or more. Yes
 * leads to a confirmation dialog that records the rating and opens the store. No shows a closing
 * message. Exceptions thrown while building or showing a dialog are caught and dropped.
 */
package br.com.ralrenor.interactions.mechanism.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import java.util.concurrent.TimeUnit

class AppRateManager(private val context: Context,
                     private val loginRepository: LoginRepository
) {

    /**
     * timeElapsed is compared against a count of seconds, so 7200 passes the two-hour test and
     * 7199 does not.
     */
    fun showQuestionRateDialog(timeElapsed: Long) {
        try {

            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Registering a null receiver just returns the last sticky battery broadcast without
            // subscribing, so nothing has to be unregistered.
            val batteryStatus = context.registerReceiver(null, ifilter)
            // A missing broadcast gives 0 and a missing extra gives -1, and both fail the level >=
            // 50 test below.
            val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0

            val usedForTwoHours = timeElapsed >= TimeUnit.HOURS.toSeconds(2)

            if (loginRepository.isToShowRateDialog() && usedForTwoHours && level >= 50) {
                AlertDialog.Builder(context)
                        .setTitle(R.string.rate_app)
                        .setMessage(R.string.rate_app_dialog_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes) { dialog, _ ->

                            dialog.dismiss()

                            showRateDialog()
                        }
                        .setNegativeButton(R.string.no) { dialog, _ ->

                            dialog.dismiss()
                            showNegativeDialog()

                        }
                        .setCancelable(false)
                        .show()
            }

        } catch (ignore: Exception) {
        }
    }

    private fun showRateDialog(){
        try {
            AlertDialog.Builder(context)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_positive_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { dialog, _ ->
                    dialog.dismiss()

                    // The rated flag is saved before the store is opened, so it stays set even if
                    // neither a store app nor a browser can be started.
                    loginRepository.setUserAlreadyRate()

                    openStoreToRate()
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()

        }catch (e:Exception){}
    }

    private fun openStoreToRate() {
        // The market scheme targets an installed store app. If no app handles it, startActivity
        // throws and the web fallback in the catch block runs.
        val uri = Uri.parse("market://details?id=${context.packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // These flags keep the store activity out of the history stack and start it in its own
        // task.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            context.startActivity(goToMarket)
        } catch (e: Exception) {
            // Fall back to the web store page when no market app can handle the intent
            try {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                val goToWebStore = Intent(Intent.ACTION_VIEW)
                goToWebStore.setDataAndType(uri, "text/html")
                goToWebStore.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(goToWebStore)
            } catch (e: Exception) {
                Log.e("Rate", "Not play store or browser installed")
            }
        }
    }

    /**
     * This path records nothing in the repository, so a later call can ask again if
     * isToShowRateDialog still returns true.
     */
    private fun showNegativeDialog(){
        try {
            AlertDialog.Builder(context)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_negative_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
        }catch (ignore:Exception){}
    }
}
