/*
 * Fills the collection detail info screen from a repository owned by the host activity. The screen
 * is split into chapter, introduction, tag, role and staff components, whose views are bound in
 * onViewCreated. Two streams on the activity-scoped CollectionViewModel drive updates: a
 * collection change repopulates every section from the repository, while a story change only moves
 * the watched-story marker. User actions flow back out as view model events (a selected story, or
 * a reveal request carrying a screen point) or open a dialog, role activity or profile. The
 * repository must be assigned before either observer runs, so onViewCreated sets it first.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.info

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewAnimations
import li.etc.skywidget.button.SkyButton
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.binding.DetailScrollBinding
import live.kuaidian.tv.model.collection.CollectionStaffEntry
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.CollectionViewModel
import live.kuaidian.tv.ui.collectiondetail.detail.chapter.CollectionDetailChapterComponent
import live.kuaidian.tv.ui.collectiondetail.detail.introduction.CollectionDetailIntroductionComponent
import live.kuaidian.tv.ui.collectiondetail.detail.role.CollectionDetailRoleComponent
import live.kuaidian.tv.ui.collectiondetail.detail.staff.CollectionDetailStaffComponent
import live.kuaidian.tv.ui.collectiondetail.detail.tag.CollectionDetailTagComponent
import live.kuaidian.tv.ui.collectiondetail.dialog.CollectionSeriesDialog
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity

class CollectionDetailInfoFragment : BaseFragment(R.layout.fragment_collection_detail_info) {
    /**
     * Taken from the host activity in onViewCreated; the cast there throws if the activity does
     * not implement RepositoryHolder, and reading this before assignment throws too.
     */
    private lateinit var repository: CollectionDetailRepository

    /**
     * Scoped to the activity, so events posted here are shared with the host and sibling fragments
     * rather than kept inside this fragment.
     */
    private val viewModel by activityViewModels<CollectionViewModel>()
    private val viewBinding by viewBinding(DetailScrollBinding::bind)

    /**
     * Components are created once per fragment instance but bound again to the new view bindings
     * each time onViewCreated runs.
     */
    private val chapterComponent by lazy { CollectionDetailChapterComponent(ChapterListener()) }
    private val introductionComponent by lazy { CollectionDetailIntroductionComponent() }
    private val tagComponent by lazy { CollectionDetailTagComponent() }
    private val roleComponent by lazy {
        CollectionDetailRoleComponent { role: CollectionRole ->
            RoleDetailActivity.startActivity(requireActivity(), role.uuid, null)
        }
    }
    private val staffComponent by lazy { CollectionDetailStaffComponent(StaffListener()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before the observers are registered so that onCollectionChanged can always read
        // it.
        repository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository
        chapterComponent.bind(viewBinding.chapterBinding, viewLifecycleOwner)
        introductionComponent.bind(viewBinding.introductionBinding, viewLifecycleOwner)
        tagComponent.bind(viewBinding.tagBinding, viewLifecycleOwner)
        roleComponent.bind(viewBinding.roleBinding, viewLifecycleOwner)
        staffComponent.bind(viewBinding.staffBinding, viewLifecycleOwner)

        viewModel.apiCollectionChanged.observe(viewLifecycleOwner) { onCollectionChanged(it) }
        viewModel.apiStoryChanged.observe(viewLifecycleOwner) { onStoryChanged(it) }
    }

    /**
     * Redraws every section from the repository's current state, and does nothing at all until the
     * repository reports the collection initialised.
     */
    private fun onCollectionChanged(force: Boolean) {
        if (repository.isCollectionInitialised) {
            introductionComponent.viewBinding.expandableTextView.setText(repository.collectionComposite.collection.desc)
            tagComponent.tagAdapter.setItems(repository.collectionComposite.collection.tagNames)
            // The whole chapter section is hidden while safe mode is on.
            chapterComponent.viewBinding.root.isVisible = !ConstantRepository.constant.safeMode

            with(repository.collectionComposite.collection) {
                // Evaluates to -1 when there is no series list or this collection is not in it; a
                // found index is shown 1-based, so index 2 is displayed as series 3.
                val index = repository.seriesCollectionUuids?.indexOf(uuid) ?: -1
                chapterComponent.viewBinding.seriesTitleView.run {
                    if (index >= 0) {
                        text = App.context.getString(R.string.collection_series_format, index + 1)
                        SkyButton.applyIconResource(this, R.drawable.v1_ic_arrow_down)
                        isClickable = true
                        setOnClickListener(chapterComponent.callback.seriesClickListener)
                    } else {
                        text = App.context.getString(R.string.collection_series_none)
                        SkyButton.applyIconDrawable(this, null)
                        setOnClickListener(null)
                        // Runs after setOnClickListener(null) because the platform's
                        // setOnClickListener makes a view clickable again even when given null.
                        isClickable = false
                    }
                }

                // An ongoing collection shows how many stories are released, a finished one shows
                // the total.
                val countText = if (toBeContinued) {
                    App.context.getString(R.string.collection_detail_released_count_format, releasedStoryCount)
                } else {
                    App.context.getString(R.string.collection_detail_total_count_format, totalStoryCount)
                }
                // Update tips are appended after a full-width semicolon when present
                val tips = updateTips?.takeIf { it.isNotEmpty() }
                // For example, a count text of "12 released" plus tips "Fridays" gives both joined
                // by the semicolon; null or empty tips leave the count text alone.
                chapterComponent.viewBinding.seriesDescView.text =
                    if (tips != null) countText + "\uff1b" + tips else countText
                chapterComponent.viewBinding.seriesDescView.setOnClickListener(chapterComponent.callback.moreClickListener)
            }

            chapterComponent.chapterAdapter.setItems(repository.chapterList)
            // Falls back to the first chapter only when it is a released story; otherwise the
            // marker receives null.
            val watchStoryUuid = repository.lastWatchStoryUuid
                ?: (repository.chapterList.firstOrNull() as? CollectionDetailRepository.Chapter.ReleasedStory)?.data?.uuid
            chapterComponent.setWatchStoryUuid(watchStoryUuid)

            // The role section is hidden when there are no roles; otherwise the list goes to the
            // adapter through submitList.
            with(repository.collectionRoles) {
                if (isEmpty()) {
                    roleComponent.viewBinding.root.isVisible = false
                } else {
                    roleComponent.viewBinding.root.isVisible = true
                    roleComponent.roleAdapter.submitList(this)
                }
            }

            // The staff list may be null, which hides the section just like an empty list;
            // otherwise the button shows the number of staff entries.
            with(repository.staffComposites) {
                if (isNullOrEmpty()) {
                    staffComponent.viewBinding.root.isVisible = false
                } else {
                    staffComponent.viewBinding.root.isVisible = true
                    staffComponent.viewBinding.button.isVisible = true
                    staffComponent.viewBinding.button.text =
                        App.context.getString(R.string.staff_count_format, size)
                    staffComponent.staffAdapter.setItems(this)
                }
            }
        }
    }

    /**
     * Only the watched-story marker moves; the chapter list itself is not reloaded.
     */
    private fun onStoryChanged(uuids: String) {
        chapterComponent.setWatchStoryUuid(uuids)
    }

    /**
     * An inner class, so its handlers can reach the shared view model, the host activity and the
     * parent fragment manager.
     */
    private inner class ChapterListener : CollectionDetailChapterComponent.ChapterListener {
        override val seriesClickListener: View.OnClickListener =
            View.OnClickListener { showSeriesDialog(it) }
        override val moreClickListener: View.OnClickListener =
            View.OnClickListener { showChapterFragment(it) }
        override val storyClickListener: (StoryItem) -> Unit = {
            viewModel.storyChangeEvent.setValue(it)
        }

        /**
         * Opens the series picker as a new dialog through the parent fragment manager.
         */
        private fun showSeriesDialog(anchorView: View) {
            val dialog = CollectionSeriesDialog()
            DialogUtils.showDialog(dialog, CollectionSeriesDialog::class.java, parentFragmentManager)
        }

        /**
         * Posts the centre of the tapped view's screen rectangle as the reveal origin; a rect at
         * left 100 and top 400, 200 wide and 60 high, gives the point (200, 430).
         */
        private fun showChapterFragment(anchorView: View) {
            val rect = ViewAnimations.getScreenRect(anchorView)
            viewModel.chapterFragmentVisibleChanged.setValue(
                CollectionViewModel.CircularVisible(
                    true,
                    PointF(rect.left + rect.width() / 2.0f, rect.top + rect.height() / 2.0f)
                ))
        }
    }

    private inner class StaffListener : CollectionDetailStaffComponent.StaffCallback {
        override val moreClickListener: View.OnClickListener =
            View.OnClickListener { showStaffFragment(it) }
        /**
         * Opens the profile of the user behind the tapped staff entry.
         */
        override val staffClickListener: (CollectionStaffEntry) -> Unit = {
            ProfileFragment.launch(requireActivity(), it.user.uuid)
        }

        /**
         * Uses the same centre-point calculation as the chapter list, but asks for the staff list
         * to be shown.
         */
        private fun showStaffFragment(anchorView: View) {
            val rect = ViewAnimations.getScreenRect(anchorView)
            viewModel.staffFragmentVisibleChanged.setValue(
                CollectionViewModel.CircularVisible(
                    true,
                    PointF(rect.left + rect.width() / 2.0f, rect.top + rect.height() / 2.0f)
                ))
        }
    }
}
