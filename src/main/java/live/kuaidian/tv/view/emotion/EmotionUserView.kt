/*
 * Shows a user's avatar and lays short-lived emotion images over it. The constructor inflates the
 * given layout into this frame and keeps its image view. Subclasses pass their own layouts and may
 * override avatarWidth, which sets the requested avatar size. Each addEmotionView call inflates a
 * new child on top of earlier ones, then starts its animation at the first pre-draw. The animation
 * removes the child when it ends, so several emotions can play at once.
 */
package live.kuaidian.tv.view.emotion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.core.view.doOnPreDraw

import com.facebook.drawee.view.SimpleDraweeView

import li.etc.skycommons.util.DisplayUtil

import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.emotion.CollectionEmotionBean
import live.kuaidian.tv.network.api.image.ImageUrlUtil

open class EmotionUserView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @LayoutRes layoutRes: Int = R.layout.item_emotion_user_view,
    @LayoutRes private val childLayoutRes: Int = R.layout.item_emotion_user_child_view
) :
    FrameLayout(context, attributeSet, defStyleAttr) {
    protected val avatarView: SimpleDraweeView =
        LayoutInflater.from(context).inflate(layoutRes, this, true)
            .findViewById(R.id.image_view)
    protected open var avatarWidth: Int = DisplayUtil.dp2px(40f)

    /**
     * Pixel size requested for emotion image URLs.
     */
    private val emotionSize = DisplayUtil.getDimensionPixelSize(App.context, R.dimen.emotion_size)

    /**
     * 设置用户头像
     */
    fun bindUserAvatar(emotionUser: EmotionPartyLayout.Companion.EmotionUser) {
        // The URL is sized by avatarWidth, so a subclass override changes the requested size.
        avatarView.setImageURI(ImageUrlUtil.getUrl(emotionUser.user.avatarUuid, avatarWidth))
    }

    fun addEmotionView(bean: CollectionEmotionBean?) {
        // A null bean adds nothing.
        if (bean == null) {
            return
        }
        // Inflating with this parent but without attaching applies the layout params from the XML,
        // and addView below attaches the child.
        val emotionView =
            LayoutInflater.from(context).inflate(childLayoutRes, this, false) as SimpleDraweeView
        emotionView.setImageURI(
            ImageUrlUtil.getTypedUrl(
                ImageUrlUtil.EMOTION,
                bean.imageUuid,
                emotionSize
            )
        )

        // Waits for the first pre-draw after the child is added, so the animation starts only once
        // the child is laid out and about to be drawn.
        emotionView.doOnPreDraw {
            createEntryAnimation(this, emotionView).start()
        }
        addView(emotionView)
    }

    /**
     * All four animators play together over 1650 ms. The first scale holds 0 for about 133 ms,
     * reaches 1.5 at about 267 ms and settles at 1 at 400 ms, since its four values are evenly
     * spaced, while alpha fades in over 200 ms. Scale then grows from 1 to 2.5 between 1400 and
     * 1650 ms, while alpha drops to 0 between 1550 and 1650 ms.
     */
    private fun createEntryAnimation(container: EmotionUserView, emotionView: View): AnimatorSet {
        val animationList = ArrayList<Animator>()
        val scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(
            emotionView,
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 0f, 1.5f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 0f, 1.5f, 1f)
        ).apply {
            interpolator = LinearInterpolator()
            duration = 400L
        }
        animationList.add(scaleAnimation)

        val alphaAnimation =
            ObjectAnimator.ofFloat(emotionView, View.ALPHA, 0f, 1f).apply {
                duration = 200L
            }
        animationList.add(alphaAnimation)

        val scaleAnimation2 = ObjectAnimator.ofPropertyValuesHolder(
            emotionView,
            PropertyValuesHolder.ofFloat(
                View.SCALE_Y,
                1f,
                2.5F
            ),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 2.5F)
        ).apply {
            interpolator = LinearInterpolator()
            startDelay = 1400L
            duration = 250L
        }
        animationList.add(scaleAnimation2)

        val alphaAnimation2 =
            ObjectAnimator.ofFloat(emotionView, View.ALPHA, 1f, 0f).apply {
                duration = 100L
                startDelay = 1550L
            }
        animationList.add(alphaAnimation2)

        val animationSet = AnimatorSet().apply {
            // onAnimationEnd also runs if the set is cancelled, so the child is removed either way
            // and finished emotions do not pile up.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    container.removeView(emotionView)
                }
            })
            playTogether(animationList)
        }
        return animationSet
    }
}
