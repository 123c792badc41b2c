/*
 * Shows a panel listing the users of one collection's emotion party, with the signed-in user
 * always placed first. On view creation it reads the collection uuid from the arguments and leaves
 * by back press if the uuid is missing. It then sets up the list and the empty view, starts a
 * load, and switches the shared StoryViewModel into clean mode. Loading fetches on an IO thread,
 * reorders the users, and fills the adapter on the main thread.
 */
package live.kuaidian.tv.ui.collectiondetail.story.landscape.emotionparty

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.view.NotchHelper
import li.etc.skyhttpclient.rx.RxTransformer
import live.kuaidian.tv.R
import live.kuaidian.tv.account.UserManager
import live.kuaidian.tv.databinding.FragmentEmotionPartyUserPagePanelBinding
import live.kuaidian.tv.model.user.UserInfo
import live.kuaidian.tv.network.api.CollectionApi
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.toast.Toaster
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.base.viewBinding
import live.kuaidian.tv.ui.collectiondetail.emotionparty.adapter.EmotionPartyAdapter
import live.kuaidian.tv.ui.collectiondetail.story.StoryViewModel
import live.kuaidian.tv.ui.profile.ProfileFragment

class EmotionPartyUserPagePanel :
    BaseFragment(R.layout.fragment_emotion_party_user_page_panel) {
    /**
     * Owned by the parent fragment, so the cleanMode flag set here reaches that fragment and any
     * other child that uses it.
     */
    private val storyViewModel by viewModels<StoryViewModel>(ownerProducer = { requireParentFragment() })
    private val viewBinding by viewBinding(FragmentEmotionPartyUserPagePanelBinding::bind)
    private val adapter: EmotionPartyAdapter by lazy {
        EmotionPartyAdapter().apply {
            setUserClickListener { user -> ProfileFragment.open(requireActivity(), user.uuid) }
        }
    }
    private val disposables = CompositeDisposable()
    private lateinit var collectionUuid: String
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A missing uuid only triggers a back press here and execution goes on, so the check
            // below is what actually stops setup before collectionUuid is read.
            collectionUuid = requireArguments().getString("bundle_collection_uuid")
                ?: throw NullPointerException("collection uuid null")
        } catch (e: Exception) {
            requireActivity().onBackPressed()
        }
        // Also rejects an empty uuid, which the try block accepts.
        if (requireArguments().getString("bundle_collection_uuid").isNullOrEmpty()) {
            requireActivity().onBackPressed()
            return
        }
        NotchHelper.detect(requireContext(), requireActivity().window) { _, hasNotch ->
            viewBinding.root.setWindowInsetHasNotch(hasNotch)
        }
        viewBinding.root.setOnClickListener {
            requireActivity().onBackPressed()
        }
        with(viewBinding.recyclerView) {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(context)
            adapter = this@EmotionPartyUserPagePanel.adapter
        }
        // Retrying from the empty view runs the same load again.
        viewBinding.emptyView.layoutResId(R.layout.layout_empty_default).retryListener(::loadUsers)
        loadUsers()
        storyViewModel.cleanMode.value = true
    }

    private fun loadUsers() {
        // On failure, an empty list shows the message in the empty view, while an existing list is
        // kept and the message is toasted instead.
        val disposable = CollectionApi.emotionPartyUsers(collectionUuid)
            .map { withCurrentUserFirst(it) }
            .compose(RxTransformer.ioToMain())
            .subscribeBy(
                onError = { e ->
                    ApiExceptionHandler(e) { message ->
                        if (adapter.isEmpty()) viewBinding.emptyView.setNetworkProblem(message)
                        else Toaster.show(message)
                    }
                },
                onSuccess = {
                    adapter.setUsers(it)
                    viewBinding.emptyView.setNetwork(adapter.isEmpty())
                },
            )
        // Tracked so onDestroyView can cancel a request still in flight.
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the container stays usable if the view is created again.
        disposables.clear()
    }

    companion object {
        /**
         * Removes entries matching the current user's uuid, then inserts the local user object at
         * the front. With list [A,B,C], current user B gives [B,A,C] and D gives [D,A,B,C]. With
         * no signed-in user, the list is returned unchanged.
         */
        private fun withCurrentUserFirst(list: List<UserInfo>): List<UserInfo> {
            return UserManager.getInstance().user?.let { user ->
                list.filter { user.uuid != it.uuid }.toMutableList()
                    .apply { add(0, user) }
            } ?: list
        }
    }
}
