/*
 * Opens the vaccine history screen. The intent is built from the anchor view's context, and the
 * clicked view is ignored.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.view.View
import br.com.ralrenor.interactions.presentation.vaccine.view.VaccineHistoricActivity

internal class VaccineHistoryClickListener(
    private val anchor: View,
    private val fragment: HomeFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.startActivity(VaccineHistoricActivity.getStartIntent(anchor.context))
    }
}
