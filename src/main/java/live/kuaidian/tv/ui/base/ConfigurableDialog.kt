/*
 * Applies a DialogConfig, which subclasses supply through getConfig, to the dialog's window in
 * onCreate. It sets the soft-input mode, the size (full screen or a share of the screen width), a
 * fullscreen flag that depends on a notch check of the owner activity's window, a transparent
 * background and the dim amount. When matchParent is set, every setContentView overload wraps the
 * content in a full-size CoordinatorLayout that fits system windows. DialogConfig has a private
 * constructor, so instances come from the nested Builder, which sets transparent, matchParent and
 * no dim. The other fields are public vars that keep their defaults unless they are assigned
 * directly.
 */
package live.kuaidian.tv.ui.base

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import java.util.Locale
import li.etc.skycommons.os.ScreenUtils
import live.kuaidian.tv.R

abstract class ConfigurableDialog : AppCompatDialog {
    class DialogConfig private constructor() {
        /**
         * 透明背景
         */
        var transparent = false

        /**
         * 背景是否占满屏幕
         */
        var matchParent = false

        /**
         * 对话框宽度占屏幕的百分比
         */
        var windowWidth = 0f

        /**
         * 是否沉浸式
         */
        var fullscreen = false

        /**
         * 暗淡度
         */
        var dimAmount = 0.7f

        /**
         * 软键盘显示模式
         * @see android.view.WindowManager.LayoutParams#SOFT_INPUT_STATE_UNSPECIFIED
         * @see android.view.WindowManager.LayoutParams#SOFT_INPUT_STATE_ALWAYS_HIDDEN
         * @see android.view.WindowManager.LayoutParams#SOFT_INPUT_STATE_ALWAYS_VISIBLE
         */
        var softInputMode = 0

        /**
         * Each Builder owns one fresh config, and its methods change it and return the builder for
         * chaining; for example Builder().transparent().noDim().config gives transparent true and
         * dimAmount 0.
         */
        class Builder {
            val config = DialogConfig()
            fun transparent(): Builder {
                config.transparent = true
                return this
            }

            fun matchParent(): Builder {
                config.matchParent = true
                return this
            }

            fun noDim(): Builder {
                config.dimAmount = 0f
                return this
            }
        }
    }

    /**
     * Without a theme argument, the dialog uses the v1_dialog style, the same theme
     * BaseDialogFragment2 returns.
     */
    constructor(context: Context) : super(context, R.style.v1_dialog)

    /**
     * Constructor
     *
     * @param theme   dialog的主题
     */
    constructor(context: Context, theme: Int) : super(context, theme)

    /**
     * Read many times during onCreate and on every setContentView call, so it should keep
     * returning the same values for the window setup and the content wrapping to agree.
     */
    protected abstract fun getConfig(): DialogConfig
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no window, none of the configuration below is applied.
        val window = window ?: return
        // 0 leaves the theme's soft-input mode in place; any other value is passed straight to the
        // window.
        if (getConfig().softInputMode != 0) {
            window.setSoftInputMode(getConfig().softInputMode)
        }
        //宽度根据配置，适配
        if (getConfig().matchParent) {
            //设置Dialog全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, the window stops using a translucent status bar and draws
                // the system bar backgrounds itself before it is stretched to full size.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else if (getConfig().windowWidth > 0) {
            val metrics = Resources.getSystem().displayMetrics
            // The width is a fraction of the whole display: 1080 px × 0.8 gives 864 px, and the
            // height wraps the content.
            val width = (metrics.widthPixels * getConfig().windowWidth).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        //根据是否有刘海决定是否全屏
        val activity = ownerActivity
        // Fullscreen handling needs ownerActivity to be set; without it the flag is left as the
        // theme sets it.
        if (getConfig().fullscreen && activity != null) {
            val context: Context = context
            val activityWindow = activity.window
            // Whichever window the detection reports on, the result is always applied to this
            // dialog's window.
            val callback = ScreenUtils.NotchListener { w, hasNotch -> setFullscreenFlag(window, w, hasNotch) }
            if (activityWindow != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val decorView = activityWindow.decorView
                        // On API 28 and later, the cutout is read at once if the activity's decor
                        // view is attached; otherwise an attach listener reports it later, so the
                        // flag may be set after onCreate returns.
                        if (ViewCompat.isAttachedToWindow(decorView)) {
                            val windowInsets = decorView.rootWindowInsets
                            val displayCutout = windowInsets.displayCutout
                            // Any non-empty list of cutout bounding rects counts as a notch.
                            if (displayCutout != null && displayCutout.boundingRects != null &&
                                    displayCutout.boundingRects.size > 0) {
                                callback.onNotchDetected(activityWindow, true)
                            } else {
                                callback.onNotchDetected(activityWindow, false)
                            }
                        } else {
                            decorView.addOnAttachStateChangeListener(
                                ScreenUtils.NotchAttachListener(callback, activityWindow)
                            )
                        }
                    } else {
                        // On API 23 to 27, the notch is detected by vendor-specific checks chosen
                        // by a substring of the brand; an empty or unmatched brand counts as no
                        // notch.
                        val brand = Build.BRAND
                        //刘海屏全面屏判区域
                        var hasNotch = false
                        if (!TextUtils.isEmpty(brand)) {
                            val lowerBrand = brand.lowercase(Locale.US)
                            if (lowerBrand.contains("vivo")) {
                                hasNotch = ScreenUtils.hasFtFeature(context)
                            } else if (lowerBrand.contains("oppo")) {
                                hasNotch = context.packageManager
                                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                            } else if (lowerBrand.contains("huawei")) {
                                hasNotch = ScreenUtils.hasHuaweiNotch(context)
                            } else if (lowerBrand.contains("xiaomi")) {
                                hasNotch = ScreenUtils.hasMiuiNotch()
                            }
                        }
                        if (hasNotch) {
                            callback.onNotchDetected(activityWindow, true)
                        } else {
                            callback.onNotchDetected(activityWindow, false)
                        }
                    }
                } else {
                    // Below API 23 the screen is treated as having no notch, so the fullscreen
                    // flag is added.
                    callback.onNotchDetected(activityWindow, false)
                }
            }
        }
        if (getConfig().transparent) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        //设置暗淡度
        window.setDimAmount(getConfig().dimAmount)
    }

    private fun setFullscreenFlag(dialogWindow: Window, window: Window,
                                  hasNotch: Boolean) {
        // With a notch, FLAG_FULLSCREEN is cleared so the status bar stays visible; without one it
        // is added and the status bar is hidden.
        if (hasNotch) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        if (getConfig().matchParent) {
            // The layout ID is inflated inside the wrapper rather than set directly.
            super.setContentView(wrapWithLayout(layoutResID, null, null))
        } else {
            super.setContentView(layoutResID)
        }
    }

    override fun setContentView(view: View) {
        if (getConfig().matchParent) {
            // Passing 0 as the layout ID makes the wrapper use the given view as it is.
            super.setContentView(wrapWithLayout(0, view, null))
        } else {
            super.setContentView(view)
        }
    }

    override fun setContentView(view: View,
                                params: ViewGroup.LayoutParams?) {
        if (getConfig().matchParent) {
            super.setContentView(wrapWithLayout(0, view, params))
        } else {
            super.setContentView(view, params)
        }
    }

    /**
     * fitsSystemWindows on the full-size wrapper keeps the content inset from the system bars once
     * the window covers the whole screen.
     */
    private fun wrapWithLayout(@LayoutRes layoutResID: Int,
                               view: View?,
                               params: ViewGroup.LayoutParams?): View {
        val layout = CoordinatorLayout(context)
        layout.fitsSystemWindows = true
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        var dialogView = view
        // Inflation happens only when no view is given, and it uses the wrapper as parent without
        // attaching the view, so the view is added exactly once below.
        if (layoutResID != 0 && view == null) {
            dialogView = layoutInflater.inflate(layoutResID, layout, false)
        }
        // Without params the child is added at match_parent in both directions, replacing any size
        // the inflated layout declared.
        if (params == null) {
            layout.addView(
                dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            layout.addView(dialogView, params)
        }
        return layout
    }
}
