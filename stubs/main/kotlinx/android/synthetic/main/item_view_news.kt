/*
 * Stands in for what the kotlinx.android.synthetic Gradle plugin generates for
 * res/layout/item_view_news.xml (import kotlinx.android.synthetic.main.item_view_news.view.*):
 * the views of that layout as View extension properties, looked up by id.
 * Only the properties NewsRecyclerAdapter uses.
 */
package kotlinx.android.synthetic.main.item_view_news.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.ralrenor.interactions.R

val View.title: TextView
    get() = findViewById(R.id.title)

val View.message: TextView
    get() = findViewById(R.id.message)

val View.image_view: ImageView
    get() = findViewById(R.id.image_view)
