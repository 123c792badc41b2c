/*
 * Shows a user card panel for the user passed in as JSON under "bundle_user". The argument data is
 * bound at once. A users request then fetches the same user again and rebinds the card with follow
 * counts and the follow button state. The panel sets the parent's StoryViewModel cleanMode to
 * true. Tapping outside the card, or the avatar, leaves through the activity's back press.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.collection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.Collections
import java.util.HashMap
import li.etc.skycommons.notch.NotchHelper
import li.etc.skycommons.util.DimensionUtil
import li.etc.skyhttpclient.rx.SchedulerTransformer
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.databinding.FragmentCollectionUserCardPanelBinding
import live.kuaidian.tv.model.byUuid
import live.kuaidian.tv.model.user.UserInfo
import live.kuaidian.tv.model.user.UsersResponse
import live.kuaidian.tv.network.api.UsersApi
import live.kuaidian.tv.network.api.image.ImageUrlUtil
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.format.NumberFormatter
import live.kuaidian.tv.tools.toast.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.viewBinding
import live.kuaidian.tv.ui.collectiondetail.dialog.FollowFormatter
import live.kuaidian.tv.ui.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.profile.ProfileFragment

class CollectionUserCardPanel :
    BaseFragment(R.layout.fragment_collection_user_card_panel) {

    /**
     * The view model is scoped to the parent fragment, so this panel shares the parent's
     * StoryViewModel instance rather than creating its own.
     */
    private val viewModel: StoryViewModel by viewModels({ requireParentFragment() })
    private val viewBinding: FragmentCollectionUserCardPanelBinding by viewBinding(FragmentCollectionUserCardPanelBinding::bind)

    /**
     * The pixel size is read once, when the fragment is constructed, and is used to request an
     * avatar URL sized for the view.
     */
    private var avatarSize = DimensionUtil.getDimensionPixelSize(App.context, R.dimen.user_avatar_size_70)
    /**
     * CompositeDisposable.clear disposes the held requests but leaves the container usable, so a
     * recreated view can add new ones.
     */
    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userJson = requireArguments().getString("bundle_user")
        // When the argument is missing or empty, the panel closes straight away and skips both
        // binding and the network request.
        if (userJson.isNullOrEmpty()) {
            requireActivity().onBackPressed()
            return
        }

        val user = JSON.parseObject(userJson, UserInfo::class.java)

        NotchHelper.detect(requireContext(), requireActivity().window) { _, hasNotch ->
            viewBinding.root.setWindowInsetHasNotch(hasNotch)
        }

        // Follow state and the follow action are handled inside followView; this panel only
        // forwards the click.
        viewBinding.followView.setOnClickListener {
            viewBinding.followView.performFollow()
        }
        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // Binding the argument data first fills the card before the request returns; the count
        // views stay as the layout defines them until bindCounts runs.
        bindUser(user)

        // Any failure, including the exception that extractCurrentUser throws, goes to onError,
        // which shows a toast through ApiExceptionHandler and leaves the argument data on screen.
        val disposable = UsersApi.users(user.uuid)
            .map { extractCurrentUser(it) }
            .compose(SchedulerTransformer.ioToMain())
            .subscribeBy(onError = { exception ->
                ApiExceptionHandler(exception) { toastText ->
                    Toaster.show(toastText)
                }
            }, onSuccess = { currentUser ->
                bindCounts(this, currentUser)
            })
        // The request is kept in disposables, which are cleared when the view is destroyed.
        disposables.add(disposable)

        viewModel.cleanMode.value = true
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun bindUser(user: UserInfo) {
        viewBinding.avatarView.setImageURI(ImageUrlUtil.url(user.avatarUuid, avatarSize))
        viewBinding.nameView.text = user.name
        if (user.signature.isNullOrEmpty()) {
            viewBinding.signatureView.visibility = View.GONE
        } else {
            viewBinding.signatureView.visibility = View.VISIBLE
            viewBinding.signatureView.text = user.signature
        }
        viewBinding.avatarView.setOnClickListener {
            ProfileFragment.open(requireActivity(), user.uuid)
            requireActivity().onBackPressed()
        }
    }

    companion object {

        /**
         * The fetched user replaces the argument data, so the server's avatar, name and signature
         * win. A null count hides its view. If NumberFormatter.format returns null for a count,
         * the text is built with "0".
         */
        private fun bindCounts(firstPanel: CollectionUserCardPanel, user: UserInfo) {
            firstPanel.bindUser(user)

            user.followingCount.let { count ->
                if (count == null) {
                    firstPanel.viewBinding.followingCountView.visibility = View.GONE
                } else {
                    firstPanel.viewBinding.followingCountView.visibility = View.VISIBLE
                    firstPanel.viewBinding.followingCountView.text = FollowFormatter.format(
                        App.context.getString(
                            R.string.follow_format,
                            NumberFormatter.format(count) ?: "0"
                        )
                    )
                }
            }

            user.followerCount.let { count ->
                if (count == null) {
                    firstPanel.viewBinding.followerCountView.visibility = View.GONE
                } else {
                    firstPanel.viewBinding.followerCountView.visibility = View.VISIBLE
                    firstPanel.viewBinding.followerCountView.text = FollowFormatter.format(
                        App.context.getString(
                            R.string.follow_format,
                            NumberFormatter.format(count) ?: "0"
                        )
                    )
                }
            }
            // The follow button is bound to the fetched user last, after the card fields.
            firstPanel.viewBinding.followView.bindUser(user)
        }

        // Picks the response's current user out of its user list.
        private fun extractCurrentUser(usersResponse: UsersResponse): UserInfo {
            // The response's users are keyed by uuid and looked up by currentUserUuid. When no
            // user in the list matches that uuid, the throw below fails the request.
            val usersByUuid = Collections.synchronizedMap(HashMap<String, UserInfo>(40))
            usersByUuid.putAll(usersResponse.users.byUuid())
            return usersByUuid[usersResponse.currentUserUuid]
                ?: throw NullPointerException("currentUser null")
        }
    }
}
