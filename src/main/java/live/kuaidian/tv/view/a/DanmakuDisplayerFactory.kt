package live.kuaidian.tv.view.a

import master.flame.danmaku.danmaku.a.a
import master.flame.danmaku.danmaku.model.android.e
import master.flame.danmaku.danmaku.model.j

// Supplies an empty danmaku collection.
class DanmakuDisplayerFactory : a() {
  /**
   * Each call returns a new instance from e(), never a shared one.
   */
  public override fun a(): j = e()
}
