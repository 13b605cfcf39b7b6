/*
 * Converts each home content emission twice, once as a whole and once through its totalizers. Each
 * result goes to safeLet with the fragment's context and a binder that takes exactly those two
 * values.
 */
package br.com.ralrenor.interactions.presentation.home.view

import androidx.lifecycle.Observer
import br.com.ralrenor.interactions.data.remote.model.HomeContent
import br.com.ralrenor.interactions.data.remote.model.toDialogContent
import br.com.ralrenor.interactions.mechanism.extensions.safeLet

internal class HomeContentObserver(val fragment: HomeFragment) : Observer<HomeContent?> {
    override fun onChanged(content: HomeContent?) {
        safeLet(content?.toDialogContent(), fragment.context, WeeklyIncludeBinder(this))
        // The distance card is fed from the totalizers rather than from the whole content.
        safeLet(content?.totalizers.toDialogContent(), fragment.context, DistanceIncludeBinder(this))
    }
}
