/*
 * Provides the base fragment for the app, mirroring BaseActivity's tracking. It registers itself
 * with UnicornTracker after super.onCreate and returns one lazily created JSONObject as its
 * screen-tracking properties.
 */
package live.kuaidian.tv.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import etc.unicorn.UnicornTracker
import li.etc.unicorn.tools.IUnicornScreenTrack

open class BaseFragment : Fragment, IUnicornScreenTrack {
    private val trackProperties: JSONObject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JSONObject() }
    override fun getScreenTrackProperties(): JSONObject {
        return trackProperties
    }

    constructor() : super()
    /**
     * Lets subclasses have Fragment inflate a layout resource as their view.
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UnicornTracker.getInstance().trackScreen(this)
    }
}
