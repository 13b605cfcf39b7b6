package br.com.ralrenor.interactions.mechanism.audio

import android.media.MediaPlayer
import br.com.ralrenor.interactions.AppApplication

object SoundManager {

    /**
     * Plays the raw sound once and frees the player when it ends.
     */
    fun startPlay(rawId: Int) {
        val context = AppApplication.context ?: return
        MediaPlayer.create(context, rawId)?.let { player ->
            player.setOnCompletionListener { it.release() }
            player.start()
        }
    }
}
