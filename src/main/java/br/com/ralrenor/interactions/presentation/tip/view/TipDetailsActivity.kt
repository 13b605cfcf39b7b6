/*
 * Shows one Tip handed over in the launching Intent: getStartIntent stores it as a Serializable
 * extra keyed by the Tip class's simple name, and onCreate reads it back under that key before
 * filling the views. The icon comes from a remote URL through Glide when one is set, otherwise
 * from the tip's drawable id, with a default drawable as the last choice. The activity has no
 * screen logic of its own, so it uses the null presenter.
 */
package br.com.ralrenor.interactions.presentation.tip.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.Tip
import br.com.ralrenor.interactions.mechanism.extensions.toHtmlWithHiperlink
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.floatingactionbutton.FloatingActionButton

class TipDetailsActivity : BaseActivity<BasePresenter>() {
    private lateinit var tip: Tip

    override fun createPresenter(context: Context) = BasePresenter.nullPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or is not a Tip, so this screen must be started
        // with the intent from getStartIntent.
        tip = intent.getSerializableExtra(Tip::class.java.simpleName) as Tip

        // An empty URL counts as no URL and falls through to the tip's own drawable id.
        if (tip.iconUrl != null && tip.iconUrl!!.isNotEmpty()) {
            Glide.with(context)
                .load(tip.iconUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(object : RequestListener<Drawable> {

                    // On a failed load the default tip drawable is set directly; returning true
                    // keeps Glide from clearing it.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        findViewById<FloatingActionButton>(R.id.tip_image).setImageResource(R.drawable.img_tip1)
                        return true
                    }

                    // Returning false lets Glide put the loaded drawable into the button as usual.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .into(findViewById<FloatingActionButton>(R.id.tip_image))
        } else if (tip.image != null) {
            findViewById<FloatingActionButton>(R.id.tip_image).setImageResource(tip.image!!)
        } else {
            findViewById<FloatingActionButton>(R.id.tip_image).setImageResource(R.drawable.img_tip1)
        }
        tip.title?.let {
            findViewById<TextView>(R.id.tip_title).apply {
                text = it
            }
        }
        tip.text?.let {
            // The text is rendered through toHtmlWithHiperlink rather than assigned plainly,
            // unlike the title.
            findViewById<TextView>(R.id.tip_content).toHtmlWithHiperlink(it)
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_tip

    companion object {

        fun getStartIntent(context: Context, tip: Tip): Intent {
            return Intent(context, TipDetailsActivity::class.java).apply {
                // This key must match the one read in onCreate.
                putExtra(Tip::class.java.simpleName, tip)
            }
        }
    }
}
