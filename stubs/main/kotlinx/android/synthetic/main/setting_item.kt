/*
 * Stands in for what the kotlinx.android.synthetic Gradle plugin generates for
 * res/layout/setting_item.xml (import kotlinx.android.synthetic.main.setting_item.view.*):
 * the views of that layout as View extension properties, looked up by id.
 * Only the property InteractionsRecyclerAdapter uses.
 */
package kotlinx.android.synthetic.main.setting_item.view

import android.view.View
import android.widget.TextView
import br.com.ralrenor.interactions.R

val View.title: TextView
    get() = findViewById(R.id.title)
