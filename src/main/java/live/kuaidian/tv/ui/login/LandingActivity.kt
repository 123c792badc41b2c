/*
 * Runs the login landing screen: a looping background video, an agreement line with two tappable
 * links, and buttons for one-click phone login, captcha login and two SSO logins. Every login
 * button first checks privacyAgreed; while it is false the button only vibrates and shakes the
 * agreement line. Each login flow runs in another activity started for a result, and a RESULT_OK
 * under request code 57 or 59 makes this screen return RESULT_OK and finish.
 * PhoneVerificationCallback decides which phone buttons show and turns a one-click token into an
 * SSO login, while PlaybackRestarter plays and pauses the video with the lifecycle.
 */
package live.kuaidian.tv.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import li.etc.media.exoplayer.ExoPlayerFactory
import li.etc.skycommons.os.ScreenUtils
import li.etc.skycommons.os.WindowStyler
import li.etc.skywidget.button.SkyButton
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ApiUrls_Config
import live.kuaidian.tv.config.DebugFlags
import live.kuaidian.tv.tools.track.LoginTrack
import live.kuaidian.tv.tools.verification.PhoneVerificationHelper
import live.kuaidian.tv.ui.account.SsoLoginActivity
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.setting.SettingChangeDomainFragment
import live.kuaidian.tv.ui.setting.account.AccountMobileCaptchaActivity
import live.kuaidian.tv.ui.web.WebViewActivity
import live.kuaidian.tv.view.playerview.LandingPlayerView

class LandingActivity : BaseActivity() {

    companion object LandingNavigator {

        /**
         * Creates an `Intent` with extras which should be passed to this `Activity`.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, LandingActivity::class.java)
            intent.putExtra("BaseActivity.INTENT_ANIMATION_TYPE", 2)
            // CLEAR_TOP with SINGLE_TOP reuses an existing LandingActivity in the task and drops
            // the activities above it, instead of stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        @JvmStatic
        fun start(fragment: Fragment) {
            // Started from the fragment, so the result for request code 56 goes to that fragment's
            // onActivityResult, which receives the RESULT_OK set in this activity's
            // onActivityResult.
            fragment.startActivityForResult(createIntent(fragment.requireContext()), 56)
        }

    }

    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var playerView: LandingPlayerView
    private lateinit var privacyView: SkyButton
    private lateinit var landingOneClickView: View
    private lateinit var landingMobileCaptchaView: View
    private lateinit var landingMobileCaptchaWithoutOneClickView: View

    /**
     * Only this class writes this private flag, and each new instance starts at false, so a
     * recreated screen shows the box unticked again.
     */
    private var privacyAgreed = false
    private lateinit var phoneVerificationHelper: PhoneVerificationHelper
    private var playbackRestarter = PlaybackRestarter()

    /**
     * Looked up on the first shake; it is null on devices without a vibrator, and the shake then
     * runs without vibration.
     */
    private val vibrator: Vibrator? by lazy {
        (applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).takeIf {
            it.hasVibrator()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.setSystemBars(window)
        WindowStyler.setStatusBarColor(window, 0, false)
        setContentView(R.layout.activity_landing)
        ScreenUtils.setStatusBarContentPadding(findViewById(R.id.toolbar_layout))

        // 初始化播放器
        exoPlayer = ExoPlayerFactory.noCachePlayer(applicationContext)
        playerView = findViewById(R.id.landing_player_view)!!

        landingOneClickView = findViewById(R.id.landing_mobile_one_click_view)!!
        landingMobileCaptchaView = findViewById(R.id.landing_mobile_captcha_view)!!
        landingMobileCaptchaWithoutOneClickView = findViewById(R.id.landing_mobile_captcha_without_one_click_view)!!

        // 同意协议
        privacyView = findViewById(R.id.landing_privacy_view)!!
        val linkColor = ContextCompat.getColor(App.context, R.color.fade_white_40)
        val text = getString(R.string.landing_login_privacy)
        val spannable = SpannableString(text)
        // The offsets 12–16 and 17–21 are character positions in landing_login_privacy. They must
        // match where the link words sit in every translation, and setSpan throws if a translated
        // string is shorter than 21 characters.
        spannable.setSpan(EulaLinkSpan(linkColor, this), 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(PrivacyLinkSpan(linkColor, this), 17, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // A transparent highlight keeps a tapped link from staying tinted.
        privacyView.highlightColor = 0
        // Without LinkMovementMethod, touches never reach the ClickableSpan onClick handlers.
        privacyView.movementMethod = LinkMovementMethod.getInstance()
        privacyView.text = spannable

        // 一键登录
        landingOneClickView.setOnClickListener {
            if (!privacyAgreed) {
                shakePrivacyView()
                return@setOnClickListener
            }
            LoginTrack.reportPhoneAuthClick()
            // The token comes back later through PhoneVerificationCallback.onTokenReceived, not
            // from this call.
            phoneVerificationHelper.authHelper.getLoginToken(this, 10000)
        }
        // 手机登录
        landingMobileCaptchaView.setOnClickListener {
            if (!privacyAgreed) {
                shakePrivacyView()
                return@setOnClickListener
            }
            LoginTrack.reportPhoneCaptchaClick()
            startActivityForResult(
                    AccountMobileCaptchaActivity.createIntent(this).apply {
                        // The captcha screen gets bundle_type 0 here and 1 from the other captcha
                        // button. Both use request code 59, so success finishes this screen the
                        // same way.
                        putExtra("bundle_type", 0)
                    },
                    59)
        }
        // 手机登录(没有一键登录)
        landingMobileCaptchaWithoutOneClickView.setOnClickListener {
            if (!privacyAgreed) {
                shakePrivacyView()
                return@setOnClickListener
            }
            LoginTrack.reportPhoneCaptchaClick()
            startActivityForResult(
                    AccountMobileCaptchaActivity.createIntent(this).apply {
                        putExtra("bundle_type", 1)
                    },
                    59)
        }
        // QQ登录
        findViewById<View>(R.id.landing_qq_button)!!.setOnClickListener {
            if (!privacyAgreed) {
                shakePrivacyView()
                return@setOnClickListener
            }
            LoginTrack.reportQqLoginClick()
            // The second argument is 1 here, 2 for Weixin and 4 for a one-click token. All of
            // these share request code 57.
            startActivityForResult(SsoLoginActivity.createIntent(this, 1), 57)
        }
        // 微信登录
        findViewById<View>(R.id.landing_weixin_button)!!.setOnClickListener {
            if (!privacyAgreed) {
                shakePrivacyView()
                return@setOnClickListener
            }
            LoginTrack.reportWeixinLoginClick()
            startActivityForResult(SsoLoginActivity.createIntent(this, 2), 57)
        }
        findViewById<View>(R.id.close)!!.run {
            setOnClickListener {
                finish()
            }
            // Opens the domain settings only when DebugFlags.isDebug() is true, but returns true
            // in every case, so the long press is always consumed.
            setOnLongClickListener {
                if (DebugFlags.isDebug()) {
                    SettingChangeDomainFragment.start(this@LandingActivity)
                }
                true
            }
        }
        privacyView.setOnClickListener {
            updatePrivacyCheckbox(!privacyAgreed)
        }

        playerView.setPlayer(exoPlayer)
        // 创建媒体源
        exoPlayer.setMediaItem(MediaItem.fromUri("asset:///landing/landing.mp4"))
        // REPEAT_MODE_ONE loops the clip, so the player normally never settles in STATE_ENDED.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        // Preparing before the dispatch moves the player out of STATE_IDLE, so PlaybackRestarter
        // takes its default branch and starts playback.
        exoPlayer.prepare()
        // 播放
        playbackRestarter.dispatchSetPlayWhenReady(exoPlayer, true)

        // privacyAgreed is still false here, so this shows the unchecked icon.
        updatePrivacyCheckbox(privacyAgreed)
        // Created last; the click listeners that read it run only after onCreate returns, so the
        // lateinit is set by then. The result of checkAvailability arrives through
        // onVisibilityChanged.
        phoneVerificationHelper = PhoneVerificationHelper(PhoneVerificationCallback(), 1)
        phoneVerificationHelper.checkAvailability()
    }

    /**
     * This is the only writer of privacyAgreed and the icon, which keeps the flag and the checkbox
     * picture in step.
     */
    private fun updatePrivacyCheckbox(q: Boolean) {
        privacyAgreed = q
        privacyView.setIcon1(if (privacyAgreed) R.drawable.v1_ic_checkbox_checked_20 else
            R.drawable.v1_ic_checkbox_unchecked_green_20)
    }

    override fun onResume() {
        super.onResume()
        playbackRestarter.dispatchSetPlayWhenReady(exoPlayer, true)
    }

    override fun onPause() {
        super.onPause()
        playbackRestarter.dispatchSetPlayWhenReady(exoPlayer, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the screen open. setResult comes before
        // finish so the caller receives RESULT_OK.
        if (resultCode == Activity.RESULT_OK && (requestCode == 57 || requestCode == 59)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here after onPause has already paused playback; exoPlayer must not be used
        // after this line.
        exoPlayer.release()
        phoneVerificationHelper.authHelper.quitLoginPage()
    }

    private inner class PhoneVerificationCallback : PhoneVerificationHelper.PhoneVerificationListener {

        override fun onVisibilityChanged(visible: Boolean) {
            // visible=true shows the one-click and captcha buttons and hides the standalone
            // captcha button, and visible=false does the reverse, so only one captcha button is on
            // screen.
            landingOneClickView.visibility = if (visible) View.VISIBLE else View.GONE
            landingMobileCaptchaView.visibility = if (visible) View.VISIBLE else View.GONE
            landingMobileCaptchaWithoutOneClickView.visibility = if (visible) View.GONE else View.VISIBLE
        }

        override fun onTokenReceived(token: String) {
            // Passes the token as bundle_token under request code 57, so a successful token login
            // finishes this screen just like QQ or Weixin.
            startActivityForResult(SsoLoginActivity.createIntent(this@LandingActivity, 4).apply {
                putExtra("bundle_token", token)
            }, 57)

        }
    }

    /**
     * Identical to PrivacyLinkSpan except for the URL it opens.
     */
    private class EulaLinkSpan(private val color: Int, private val activity: LandingActivity) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Draws the link in fade_white_40 with an underline in place of the default link
            // colour.
            ds.color = color
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            WebViewActivity.startActivity(activity, ApiUrls_Config.URL_LEGAL_EULA, false)
        }
    }

    private class PrivacyLinkSpan(private val color: Int, private val activity: LandingActivity) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            WebViewActivity.startActivity(activity, ApiUrls_Config.URL_LEGAL_PRIVACY, false)
        }
    }

    private fun shakePrivacyView() {
        vibrator?.vibrate(100)
        privacyView.clearAnimation()
        // Moves the view between -1% and +1% of its own width, horizontally only.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.01f, Animation.RELATIVE_TO_SELF, 0.01f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
        // 3.5 cycles over 500 ms gives about 143 ms per swing, and the shake ends at the far edge
        // instead of at rest.
        animation.interpolator = CycleInterpolator(3.5f)
        animation.duration = 500
        privacyView.startAnimation(animation)
    }

    private class PlaybackRestarter : DefaultControlDispatcher() {

        /**
         * Returns true in every branch, so callers see the dispatch as handled.
         */
        override fun dispatchSetPlayWhenReady(player: Player, z: Boolean): Boolean {
            when (player.playbackState) {
                Player.STATE_ENDED -> {
                    // Leaves playWhenReady unchanged when the clip has ended.
                    return true
                }
                // idle: prepare again after an error
                Player.STATE_IDLE -> {
                    // Prepares again only when an error is set and the player is a SimpleExoPlayer, which has
                    // the prepare call.
                    if (player.playerError != null && player is SimpleExoPlayer) {
                        player.prepare()
                    }
                    return true
                }
                else -> {
                    // In buffering or ready state, the default dispatcher applies the requested
                    // playWhenReady, which is true from onCreate and onResume and false from
                    // onPause.
                    return super.dispatchSetPlayWhenReady(player, z)
                }
            }
        }
    }
}
