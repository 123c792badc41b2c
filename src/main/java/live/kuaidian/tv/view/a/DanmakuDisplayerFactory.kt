package live.kuaidian.tv.view.a

import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

// Supplies an empty danmaku collection.
class DanmakuDisplayerFactory : BaseDanmakuParser() {
  /**
   * Each call returns a new instance from Danmakus(), never a shared one.
   */
  public override fun parse(): IDanmakus = Danmakus()
}
