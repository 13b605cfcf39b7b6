/*
 * Shows each Tip as an inflated home_item row with an image and a title, and passes row clicks to
 * the base adapter's item click listener. A tip with a non-empty iconUrl has its image loaded
 * through Glide. A listener hides the loading spinner when the load ends, and swaps in the bundled
 * img_tip1 drawable if the load fails. Without a URL, the image comes from the tip's image
 * resource id, or img_tip1 when that is null. The data list and click listener come from
 * BaseRecyclerAdapter.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.Tip
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class TipsRecyclerAdapter() : BaseRecyclerAdapter<Tip, TipsRecyclerAdapter.ViewHolder>() {
    override fun validateDate(): Boolean = false

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TipsRecyclerAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.home_item, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The tip is read straight from mData by position, so mData must hold at least position +
        // 1 items.
        viewHolder.bind(mData[position])
    }

    /**
     * Declared inner so bind can reach the outer adapter's onItemClickListener.
     */
    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(tip: Tip) {
            // Both a null and an empty URL fall through to the local-image branch; the !! runs
            // only after the null check has passed.
            if(tip.iconUrl != null && tip.iconUrl!!.isNotEmpty()) {
                // In this branch the spinner stays visible until one of the listener callbacks
                // below hides it.
                Glide
                    .with(view.context)
                    .load(tip.iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                            view.findViewById<ImageView>(R.id.tip_image).visibility = View.VISIBLE

                            // False lets Glide place the loaded drawable into the target itself.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                            // On failure the bundled default tip image is shown.
                            view.findViewById<ImageView>(R.id.tip_image).setImageResource(R.drawable.img_tip1)
                            view.findViewById<ImageView>(R.id.tip_image).visibility = View.VISIBLE

                            // True: handled here, so Glide does not clear the default image.
                            return true
                        }
                    })
                    .into(view.findViewById<ImageView>(R.id.tip_image))
            } else {
                // With no remote load the spinner is hidden at once.
                view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                view.findViewById<ImageView>(R.id.tip_image).apply {
                    visibility = View.VISIBLE
                    // A tip with a non-null image shows that resource; a null image falls back to
                    // img_tip1.
                    tip.image?.let {
                        view.findViewById<ImageView>(R.id.tip_image).setImageResource(it)
                    } ?: run {
                        view.findViewById<ImageView>(R.id.tip_image).setImageResource(R.drawable.img_tip1)
                    }
                }
            }
            view.findViewById<TextView>(R.id.tip_title).apply {
                text = tip.title
            }

            view.setOnClickListener {
                // The bound tip is passed to the listener; if no listener is set, the click does
                // nothing.
                onItemClickListener?.invoke(tip)
            }
        }
    }
}
