package live.kuaidian.tv.view.playerview

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import com.google.android.exoplayer2.ah
import com.google.android.exoplayer2.i
import li.etc.skywidget.cardlayout.CardFrameLayout

class LandingPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  CardFrameLayout(context, attrs, defStyleAttr) {

  private val textureView = TextureView(context)
  private var player: ah? = null

  fun setControlDispatcher(constController: i) {
    //do nothing
  }

  /**
   * Passing the current player again does nothing. Otherwise the textureView is released from the
   * old player before the new one takes it, so it never stays bound to two players.
   */
  fun setPlayer(player: ah?) {
    if (this.player == player) return
    this.player?.b(textureView)
    player?.apply {
      // The new player gets the textureView only when this check passes. It is still stored either
      // way.
      if (this.a()) {
        this.a(textureView)
      }
    }
    this.player = player
  }

  init {
    // Index 0 puts the video surface under any other children.
    addView(textureView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    textureView.scaleX = 1.00001f
  }

}
