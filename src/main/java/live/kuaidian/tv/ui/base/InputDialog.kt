/*
 * A dialog base for input screens, with the v1_dialog_input theme by default. In onCreate it
 * applies an InputDialogConfig from the subclass: a transparent window background and a dim
 * amount. The config has a private constructor, so instances come from InputConfigBuilder, whose
 * config starts transparent with a dim of 0.7.
 */
package live.kuaidian.tv.ui.base

import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import live.kuaidian.tv.R

abstract class InputDialog(context: Context, @StyleRes theme: Int = R.style.v1_dialog_input) :
    AppCompatDialog(context, theme) {
    class InputDialogConfig private constructor() {
        /**
         * 是否透明
         */
        var transparent = true

        /**
         * 暗淡清晰度，默认为70%
         */
        var dimAmount = 0.70f

        class InputConfigBuilder {
            val config = InputDialogConfig()
        }
    }

    protected abstract fun getConfig(): InputDialogConfig

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window? = window
        // With no window, neither setting is applied.
        if (window == null) {
            return
        }
        //背景是否透明
        if (getConfig().transparent) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // The dim is set even when the background is not transparent.
        window.setDimAmount(getConfig().dimAmount)
    }
}
