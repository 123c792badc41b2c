/*
 * A card-shaped container that shows a player's video through a full-size TextureView placed
 * beneath any other children. setPlayer moves the texture from the previous player to the new one.
 * setControlDispatcher accepts its argument and ignores it.
 */
package live.kuaidian.tv.view.playerview

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import li.etc.skywidget.cardlayout.CardFrameLayout

class LandingPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  CardFrameLayout(context, attrs, defStyleAttr) {

  private val textureView = TextureView(context)
  private var player: Player? = null

  fun setControlDispatcher(constController: ControlDispatcher) {
    //do nothing
  }

  fun setPlayer(player: Player?) {
    // Passing the current player again is a no-op, so the surface is not cleared and re-attached.
    if (this.player == player) return
    // The old player is detached first, so only the current player renders into the texture.
    this.player?.clearVideoTextureView(textureView)
    player?.apply {
      // A player that cannot take a video surface is still stored, but it gets no video output.
      if (this.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
        this.setVideoTextureView(textureView)
      }
    }
    this.player = player
  }

  init {
    // Index 0 puts the texture behind any children added later.
    addView(textureView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    textureView.scaleX = 1.00001f
  }

}
