/*
 * Shows the info tab of a role detail page: the role's attributes, related collections and users,
 * and a three-column grid of the role's images with an add button. The repository is taken from
 * the host activity in onViewCreated, and adapter callbacks, loading and upload all read it
 * afterwards. loadRoleInfo fetches images into pagedData and the adapter, and PagingConfig is told
 * when each fetch finishes. Picking images leads to an upload dialog, and subscribe toggles go
 * through CollectionApi and update the related component. Every request is held in registry and
 * cleared in onDestroyView.
 */
package live.kuaidian.tv.ui.role.detail.info

import android.app.Activity
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.mediapicker.PickerActivity
import li.etc.paging.async.PageResult
import li.etc.paging.common.PagingConfig
import li.etc.skycommons.os.DialogUtils
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.DetailRelateBinding
import live.kuaidian.tv.model.collection2.NameValue
import live.kuaidian.tv.model.collection.pair.ImageUserPair
import live.kuaidian.tv.network.api.CollectionApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.image.picker.AddButtonAdapter
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.login.LandingActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.role.album.RoleAlbumActivity
import live.kuaidian.tv.ui.role.album.RoleAlbumPreviewFragment
import live.kuaidian.tv.ui.role.detail.RoleDetailActivity
import live.kuaidian.tv.ui.role.detail.RoleDetailRepository
import live.kuaidian.tv.ui.role.detail.list.RoleListAdapter
import live.kuaidian.tv.ui.role.upload.RolePhotoUploadFragment
import live.kuaidian.tv.view.recyclerview.b.ChapterItemAnimator
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration

class RoleDetailInfoFragment : BaseFragment(R.layout.fragment_role_detail_info) {

    companion object {
        /**
         * Takes no arguments: the page reads the role from the host RoleDetailActivity.
         */
        fun newInstance(): RoleDetailInfoFragment = RoleDetailInfoFragment()
    }

    /**
     * Fragment field, so the adapter and its submitted list outlive view recreation while the view
     * is rebuilt around them.
     */
    private val adapter = RoleListAdapter().apply {
        // Opens a preview at the tapped position only after a page has loaded; before that
        // pagedData is null and the tap does nothing.
        itemClickListener = { position ->
            pagedData?.let { data ->
                RoleAlbumPreviewFragment.start(requireActivity(), position, data, repository.roleUuid)
            }
        }
        // Logged-out users are sent to the landing screen first; the remaining upload quota is
        // checked only after login.
        addListener = {
            if (!UserSession.instance.isLoggedIn()) {
                LandingActivity.start(this@RoleDetailInfoFragment)
            } else {
                val restUploadImageCount = repository.restUploadImageCount
                // A null quota matches neither branch, so nothing happens; 0 shows the full toast,
                // and 3 opens the picker allowing up to 3 selections.
                if (restUploadImageCount != null && restUploadImageCount <= 0) {
                    Toaster.showToast(R.string.role_image_upload_full_desc)
                } else if (restUploadImageCount != null) {
                    pickerLauncher.launch(
                        PickerActivity.createIntent(
                            requireContext(),
                            ImagePickerFactory.newImageBuilder().setMultiSelectCount(restUploadImageCount).build()
                        )
                    )
                }
            }
        }
    }
    private val viewBinding: DetailRelateBinding by viewBinding(DetailRelateBinding::bind)
    /**
     * Routes clicks from the related-content section to the collection and profile screens, and
     * routes subscribe toggles into setCollectionSubscribed.
     */
    private val delegate =
        RoleDetailInfoRelateComponent(object : RoleDetailInfoRelateComponent.RelateCallback {

            override val collectionClickListener: (String) -> Unit = {
                CollectionDetailActivity.startActivity(requireActivity(), it)
            }

            override val userClickListener: (String) -> Unit = {
                ProfileFragment.launch(requireActivity(), it)
            }

            override val subscribeCollectionListener: (String, Boolean) -> Unit =
                { collectionUuid: String, subscribe: Boolean ->
                    setCollectionSubscribed(collectionUuid, subscribe)
                }

        })
    /**
     * Assigned in onViewCreated; anything that reads it earlier throws, so the callbacks above
     * rely on the view already being created.
     */
    private lateinit var repository: RoleDetailRepository
    private val registry: CompositeDisposable = CompositeDisposable()
    /**
     * Last loaded page; it is also handed to the preview and album screens, and it decides the
     * grid's visibility when the view is rebuilt.
     */
    private var pagedData: PageResult<List<ImageUserPair>>? = null
    /**
     * Only the latest subscribe request is kept here, so a new toggle can cancel the one still in
     * flight.
     */
    private var collectionSubscription: Disposable? = null

    /**
     * The loader's lambda calls loadRoleInfo; each fetch reports back through fetchCompleted, and
     * the lifecycle methods below forward onResume and onDestroy to it.
     */
    private val loader = PagingConfig({
        loadRoleInfo()
    })

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the fragment is started.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onImagePicked(it)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host is not RoleDetailActivity.
        repository = (requireActivity() as RoleDetailActivity).repository
        delegate.bind(viewBinding.relateLayout, viewLifecycleOwner)
        viewBinding.recyclerView.apply {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ChapterItemAnimator()
        }
        val addButtonAdapter = AddButtonAdapter(adapter.addListener)
        // Links the grid adapter with the add button adapter through ShowMoreListener.
        adapter.addListener(RoleListAdapter.ShowMoreListener(addButtonAdapter))
        // Initial state of the add button: shown while the grid holds fewer than 9 items, so on a
        // first view with an empty list it is shown.
        addButtonAdapter.showMore = adapter.itemCount < 9
        viewBinding.recyclerView.adapter = ConcatAdapter(adapter, addButtonAdapter)
        viewBinding.recyclerView.addItemDecoration(
            GridSpacingDecoration.SpacingDecorationBuilder()
                .uniform(ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10))
                .decoration
        )
        // The grid stays hidden until the first page arrives, but it reappears at once on a
        // recreated view if a page was already loaded.
        viewBinding.recyclerView.isVisible = pagedData != null
        // Retry from the error view runs a new load.
        viewBinding.emptyView.EmptyStatusDelegate().setReconnectListener { loadRoleInfo() }.reconnectWith(null)
        viewBinding.moreView.setOnClickListener(::onAlbumButtonClick)
        delegate.render(repository)

        val attributes: List<NameValue> = repository.role.attributes
        // When there are no attributes, the title and the container are hidden, and the early
        // return skips only the attribute rendering below.
        if (attributes.isNullOrEmpty()) {
            viewBinding.attributeTitleView.isGone = true
            viewBinding.attributeLayout.isGone = true
            return
        }
        viewBinding.attributeTitleView.isVisible = true
        viewBinding.attributeLayout.isVisible = true
        val inflater = LayoutInflater.from(requireContext())
        for (attr in attributes) {
            val tv =
                inflater.inflate(R.layout.item_role_detail_attribute, viewBinding.attributeLayout, false) as TextView
            tv.text = SpannedString(SpannableStringBuilder().apply {
                this.append(attr.name)
                val attributeArray = arrayOf(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            App.context,
                            R.color.white
                        )
                    ),
                    StyleSpan(Typeface.BOLD)
                )
                // only the value part after the name is highlighted
                val start = this.length
                this.append(" " + attr.value)

                attributeArray.forEach {
                    this.setSpan(it, start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            })
            viewBinding.attributeLayout.addView(tv)
        }
    }

    private fun onAlbumButtonClick(view: View) {
        RoleAlbumActivity.startActivity(
            requireActivity(),
            repository.role.uuid,
            pagedData,
            repository.restUploadImageCount
        )
    }

    private fun onImagePicked(result: ActivityResult) {
        // When the "INTENT_URIS" extra is missing, the method returns before the result code is
        // checked.
        val uris = result.data?.getParcelableArrayListExtra<Uri>("INTENT_URIS") ?: return
        // The upload dialog opens only on RESULT_OK with at least one URI.
        if (result.resultCode == Activity.RESULT_OK && uris.isNotEmpty()) {
            DialogUtils.showDialog(
                RolePhotoUploadFragment.newInstance(repository.roleUuid, uris),
                RolePhotoUploadFragment::class.java,
                parentFragmentManager,
                false
            )
        }
    }

    private fun loadRoleInfo() {
        viewBinding.emptyView.showLoading()
        // Loading runs on the IO scheduler and results arrive on the main thread, where the views
        // are touched.
        val subscribe = repository.loadImages()
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .doOnEvent { _, _ -> loader.fetchCompleted() }
            .subscribeBy(ErrorMessageHandler.wrapCallback {
                viewBinding.emptyView.showError(it)
            }) {
                setPagedData(it)
            }
        registry.add(subscribe)
    }

    private fun setPagedData(result: PageResult<List<ImageUserPair>>) {
        pagedData = result
        viewBinding.emptyView.showContent()
        // Shows the empty state's content before the data is submitted, and makes the grid visible
        // in case it started hidden.
        adapter.submitList(result.data)
        viewBinding.recyclerView.isVisible = true
    }

    private fun setCollectionSubscribed(collectionUuid: String, subscribe: Boolean) {
        // Cancels a pending toggle first, so fast repeated taps cannot finish out of order and
        // leave the button in an older state.
        collectionSubscription?.dispose()
        val subscription = (if (subscribe) CollectionApi.subscribeCollection(collectionUuid) else CollectionApi.unsubscribeCollection(
            collectionUuid
        ))
            .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
            .subscribeBy(
                ErrorMessageHandler.wrapCallback {
                    Toaster.showToast(it)
                }
            ) {
                // The button is rebound to the requested state only on success; on error a toast
                // is shown and the button is left as it was.
                delegate.bindSubscribeButton(collectionUuid, subscribe)
            }
        collectionSubscription = subscription
        registry.add(subscription)
    }

    override fun onResume() {
        super.onResume()
        loader.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        collectionSubscription?.dispose()
        // clear() disposes the queued requests but leaves registry usable, so a new view can add
        // requests to it again.
        registry.clear()
        loader.onDestroy()
    }
}
