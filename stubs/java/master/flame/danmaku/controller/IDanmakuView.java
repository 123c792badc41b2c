/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView (the library has no served package). Only the
 * click callback the project uses, in the project's one-danmaku form.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** Called with the danmaku under a tap; true consumes the tap. */
        boolean onDanmakuClick(BaseDanmaku danmaku);
    }
}
