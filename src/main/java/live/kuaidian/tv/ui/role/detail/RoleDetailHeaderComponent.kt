/*
 * Fills the role detail header views from a loaded RoleDetailRepository and sends every click to a
 * RoleDetailCallback. bind must run first: it stores the binding and loads the animated boost
 * image, whose animation starts one second after the final image is set and the lifecycle is
 * resumed. bindRole then sets the avatar, name, type tag, description and counts, and two
 * leaderboard labels with styled rank text. A layout listener on the description shows the expand
 * button only when the text is cut off.
 */
package live.kuaidian.tv.ui.role.detail

import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import kotlinx.coroutines.delay
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.RoleDetailHeaderBinding
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.ui.base.BaseContract
import live.kuaidian.tv.view.text.buildCountedText
import live.kuaidian.tv.view.text.CustomTypefaceSpan
import live.kuaidian.tv.view.text.GradientSpan

class RoleDetailHeaderComponent(private val callback: RoleDetailCallback) :
    BaseContract.ComponentBinding<RoleDetailHeaderBinding>() {
    /**
     * Computed once in pixels from 90dp and passed with the avatar uuid when the avatar URL is
     * built.
     */
    private val avatarSize = ViewUtils.dpToPx(90f)

    override fun bind(viewBinding: RoleDetailHeaderBinding, lifecycleOwner: LifecycleOwner) {
        super.bind(viewBinding, lifecycleOwner)

        // setOldController lets Fresco reuse the controller already on the view when bind runs
        // again, and the listener starts the animation once the image is ready.
        viewBinding.electricView.controller =
                Fresco.newDraweeControllerBuilder().setOldController(viewBinding.electricView.controller)
                        .setUri(Uri.parse("asset:///role/ic_role_boost.webp"))
                        .build().apply { addControllerListener(ImageAnimationListener(lifecycleOwner)) }
    }

    /**
     * repository.role is lateinit, so loadRoleDetail must have completed before this is called, or
     * reading role throws.
     */
    fun bindRole(repository: RoleDetailRepository) {
        val role = repository.role
        viewBinding.avatarView.setImageURI(ApiUrls.ImageUrls.buildUrlWithFormat(role.avatarUuid, avatarSize))
        viewBinding.nameView.text = role.name ?: ""
        val roleType = role.displayRoleType
        // GONE rather than INVISIBLE, so an empty type takes up no space in the header.
        if (roleType.isEmpty()) {
            viewBinding.tagView.visibility = View.GONE
        } else {
            viewBinding.tagView.visibility = View.VISIBLE
            viewBinding.tagView.text = roleType
        }

        // The listener is added before the text is set, so the layout pass caused by the new
        // description is also checked for ellipsis.
        viewBinding.descView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            onDescriptionLayoutChanged(role, v)
        }
        viewBinding.descView.text = role.desc ?: ""

        viewBinding.monthElectricCountView.text = buildCountedText(
            App.context.getString(R.string.role_month_boost),
            role.monthlyBoostValue, ContextCompat.getColor(App.context, R.color.v1_text_60)
        )
        viewBinding.totalElectricCountView.text =
            buildCountedText(
                App.context.getString(R.string.role_total_boost),
                role.totalBoostValue, ContextCompat.getColor(App.context, R.color.v1_text_60)
            )
        viewBinding.followerCountView.text = buildCountedText(
            App.context.getString(R.string.fans),
            role.followerCount, ContextCompat.getColor(App.context, R.color.v1_text_60)
        )

        // One gradient and one typeface span are built here and applied to both rank labels; if
        // the number font cannot be loaded, getFont returns null and a plain bold style is used
        // instead.
        val gradient = GradientSpan(0xFFF13016.toInt(), 0xFFFFF51E.toInt())
        val typefaceSpan: MetricAffectingSpan = ResourcesCompat.getFont(App.context, R.font.number_bold)?.let {
            CustomTypefaceSpan(it)
        } ?: StyleSpan(Typeface.BOLD)

        viewBinding.roleMonthLeaderBoard.apply {
            setOnClickListener { v -> onMonthBoostClicked(v) }
            text = SpannedString(SpannableStringBuilder().append(App.context.getString(R.string.role_month_leader_board)).append(" ").apply {
                // only the rank text gets the gradient and typeface spans
                val start = length
                // Ranks are zero-based: rank 0 shows "NO.1" and rank 4 shows "NO.5", while any
                // negative rank shows the out-of-board string.
                append(
                    if (role.monthlyBoostRank >= 0) "NO.${role.monthlyBoostRank + 1L}" else App.context.getString(
                        R.string.role_out_leader_board
                    )
                )
                // Spans cover only the text from start to the end of the builder, and
                // SpannedString keeps an immutable copy as the view's text.
                arrayOf(gradient, typefaceSpan).forEach { span ->
                    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            })
        }

        viewBinding.roleTotalLeaderBoard.apply {
            setOnClickListener { v -> onTotalBoostClicked(v) }
            text =
                    SpannedString(SpannableStringBuilder().append(App.context.getString(R.string.role_total_leader_board)).append(" ").apply {
                        val start = length
                        append(
                            if (role.totalBoostRank >= 0) "NO.${role.totalBoostRank + 1L}" else App.context.getString(
                                R.string.role_out_leader_board
                            )
                        )
                        arrayOf(gradient, typefaceSpan).forEach { span ->
                            setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    })
        }

        viewBinding.electricView.apply {
            setOnClickListener { v -> onRoleBoostClicked(role, v) }
        }
    }


    /**
     * The view's layout can be null before the first layout pass, and then nothing changes.
     * Otherwise the ellipsis count of the last line decides the button: a count above 0 means the
     * text was cut, so the button is shown and opens the full description dialog.
     */
    private fun onDescriptionLayoutChanged(
        role: CollectionRole,
        v: View
    ) {
        viewBinding.descView.layout?.also {
            if (it.getEllipsisCount(viewBinding.descView.lineCount - 1) > 0) {
                // post delays the visibility change until the current layout pass ends, instead of
                // changing it from inside the layout callback.
                viewBinding.expandView.post { showExpandView() }
                viewBinding.expandView.setOnClickListener { view -> onExpandClicked(role, view) }
            } else {
                viewBinding.expandView.post { hideExpandView() }
            }
        }
    }

    private fun showExpandView() {
        viewBinding.expandView.visibility = View.VISIBLE
    }

    private fun hideExpandView() {
        viewBinding.expandView.visibility = View.GONE
    }

    private fun onExpandClicked(role: CollectionRole, v: View) {
        callback.openRoleDetailDialog(role)
    }


    private fun onMonthBoostClicked(v: View) {
        callback.monthBoostClickListener()
    }

    private fun onTotalBoostClicked(v: View) {
        callback.totalBoostClickListener()
    }

    private fun onRoleBoostClicked(role: CollectionRole, v: View) {
        callback.boostClickListener(role)
    }


    /**
     * Each click handler in this component calls exactly one of these function properties, so the
     * host only supplies lambdas.
     */
    interface RoleDetailCallback {
        val openRoleDetailDialog: (CollectionRole) -> Unit
        val monthBoostClickListener: () -> Unit
        val totalBoostClickListener: () -> Unit
        val boostClickListener: (role: CollectionRole) -> Unit
    }

    /**
     * launchWhenResumed pauses while the owner is not resumed, and lifecycleScope cancels the job
     * on destroy. The delay of 1000 ms runs first, then the animation starts; for a non-animated
     * image, animatable is null and nothing starts.
     */
    private class ImageAnimationListener(private val lifecycleOwner: LifecycleOwner) :
            BaseControllerListener<Any>() {
        override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
            lifecycleOwner.lifecycleScope.launchWhenResumed {
                delay(1000L)
                animatable?.start()
            }
        }
    }
}
