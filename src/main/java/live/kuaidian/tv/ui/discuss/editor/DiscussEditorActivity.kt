/*
 * Hosts an editor for posting a discussion made of text, up to a picked set of images and at most
 * one collection role tag, and returns the server's result to the caller. Typed text flows through
 * updateContent into the repository, picked image URIs become UploadTask items that the adapter
 * displays and the uploader sends, and tag clicks keep the tag list, the chosen-tag strip and the
 * repository's role in step. The repository must be created in onCreate before any text callback
 * runs. Submitting needs every image uploaded and enough text, then copies the upload results into
 * the repository and posts in the background.
 */
package live.kuaidian.tv.ui.discuss.editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.StateSet
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlinx.coroutines.launch
import li.etc.mediapicker.PickerActivity
import li.etc.skycommons.eventbus.EventBusHelper
import li.etc.skycommons.os.WindowStyler
import li.etc.skycommons.view.TintHelper
import li.etc.skycommons.view.ViewAnimations
import li.etc.skycommons.view.ViewUtils
import li.etc.theme.dialog.ActionSheetDialog
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.binding.ActivityDiscussEditorBinding
import live.kuaidian.tv.event.ShowLargePhotoEvent
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.crop.ImagePickerFactory
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.upload.ImageUploader
import live.kuaidian.tv.tools.upload.UploadTask
import live.kuaidian.tv.tools.image.picker.PhotoPickAdapter
import live.kuaidian.tv.tools.image.picker.PickerConfig
import live.kuaidian.tv.tools.security.RxSchedulers
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.discuss.editor.roles.RoleRemoveAdapter
import live.kuaidian.tv.ui.discuss.editor.roles.SelectedRoleAdapter
import live.kuaidian.tv.ui.media.LargePhotoActivity
import live.kuaidian.tv.view.dialog.LoadingDialogFragment
import live.kuaidian.tv.view.recyclerview.c.GridSpacingDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscussEditorActivity : BaseActivity() {

    companion object {
        /**
         * Builds the launch intent: push-animation extras, the collection UUID, and the role list
         * serialized to a JSON string, all read back by DiscussEditorRepository from the extras.
         */
        fun createIntent(
            context: android.content.Context,
            collectionUuid: String,
            collectionRoles: List<CollectionRole>,
        ): Intent {
            return Intent(context, DiscussEditorActivity::class.java).apply {
                putExtras(BaseActivity.createExtras(BaseActivity.ANIMATION_PUSH))
                putExtra(DiscussEditorRepository.BUNDLE_COLLECTION_UUID, collectionUuid)
                putExtra(DiscussEditorRepository.BUNDLE_LIST, JSON.toJSONString(collectionRoles))
            }
        }
    }

    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityDiscussEditorBinding.inflate(layoutInflater)
    }

    /**
     * Spacing between grid cells; it also feeds totalSpacing, so changing it shifts the photo cell
     * size too.
     */
    private val tagSpacing = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_10)

    // 总间距
    private val totalSpacing = tagSpacing * 2 + ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14) * 2

    /**
     * The removeListener is wired to onImageAdded, which removes the item and cancels its upload.
     * The addListener opens the picker.
     */
    private val imageAdapter by lazy {
        PhotoPickAdapter(
            PickerConfig.Builder()
                .space(totalSpacing)
                .config)
            .apply {
                removeListener = { onImageAdded(it!!) }
                addListener = ::onAddImageRequested
            }
    }

    private var disposable: Disposable? = null

    /**
     * Each progress or result callback from the uploader is passed to the adapter, so the matching
     * image cell redraws its upload state.
     */
    private val imageUploader by lazy {
        ImageUploader(4)
            .apply { imageUploadCallback = { uploadTask -> imageAdapter.notifyTaskChanged(uploadTask) } }
    }

    /**
     * Enabled from the start, so every back press goes through the discard confirmation until the
     * callback is removed.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressedWithConfirm()
        }
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onPhotoPickResult
    )

    private val chosenTagAdapter by lazy {
        RoleRemoveAdapter()
            .apply { removeListener = ::onTagRemoved }
    }

    // 圈子标签列表
    private val tagListAdapter by lazy {
        SelectedRoleAdapter()
            .apply { selectedChangedListener = ::onTagSelectionChanged }
    }

    /**
     * The first matching state wins: a non-activated icon is white, and StateSet.NOTHING matches
     * anything else, so an activated icon is green. Swapping the order would make the icon always
     * green.
     */
    private val tagTintList by lazy {
        val states = arrayOf(intArrayOf(-android.R.attr.state_activated), StateSet.NOTHING)
        val resColors = intArrayOf(
            Color.WHITE,
            ContextCompat.getColor(App.context, R.color.v1_green))
        return@lazy ColorStateList(states, resColors)
    }

    private lateinit var repository: DiscussEditorRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        // Must run before updateContent at the bottom of this method and before the text watcher
        // fires, since both write repository.content.
        repository = DiscussEditorRepository(intent?.extras)
        onBackPressedDispatcher.addCallback(this, backCallback)
        // 设置状态栏
        val statusColor = ContextCompat.getColor(this, R.color.v1_surface_background)
        WindowStyler.setSystemBars(window, navBarColor = statusColor)
        ViewAnimations.setInsetsListener(viewBinding.root) { v, insets ->
            val status = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top
            val navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            // The bottom padding uses the keyboard height while it is open and the navigation bar
            // otherwise. For example, with ime 800 and navigation 48 the padding is 800, and after
            // the keyboard closes it is 48.
            v.updatePadding(top = status, bottom = if (ime > 0) ime else navigation)
        }
        viewBinding.toolbar.setNavigationOnClickListener(::onNavigationClicked)
        viewBinding.doneButton.setOnClickListener(::onSubmitClicked)
        // 输入框
        viewBinding.editorView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateContent(s?.trim()?.toString() ?: "")
            }
        })
        // The 500-character limit matches the maximum shown by the counter in updateContent.
        viewBinding.editorView.filters = arrayOf(InputFilter.LengthFilter(500))
        viewBinding.editorView.isFocusable = true
        viewBinding.editorView.isFocusableInTouchMode = true
        viewBinding.editorView.requestFocus()
        // Sets the counter and the submit button state for whatever text is already in the field.
        updateContent(viewBinding.editorView.text?.trim()?.toString() ?: "")
        // 图片
        viewBinding.pickPhotoView.setOnClickListener(::onPickPhotoClicked)
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        viewBinding.recyclerView.addItemDecoration(
            GridSpacingDecoration.SpacingDecorationBuilder()
                .uniform(tagSpacing)
                .decoration)
        viewBinding.recyclerView.adapter = imageAdapter.createConcatAdapter()
        // 圈子标签
        updateTagVisibility()
        // Starts collapsed: the tag list fades out and pickTagView is left not activated, which
        // onPickTagClicked reads as the current state.
        setPickTagExpanded(false)
        viewBinding.pickTagView.setOnClickListener(::onPickTagClicked)
        // 恢复数据
        savedInstanceState?.getString("bundle_tag_list")?.let {
            // onSaveInstanceState always writes this key, so an empty selection arrives as "[]".
            // That passes this check, parses to an empty list, and firstOrNull then leaves the
            // repository role untouched.
            if (it.isNotEmpty()) {
                lifecycleScope.launch {
                    val list = JSON.parseArray(it, CollectionRole::class.java)
                    chosenTagAdapter.submitList(list)
                    // Waits until the tag list has marked the restored roles before the first role
                    // is stored in the repository. Only that first role is stored.
                    tagListAdapter.selectRoles(list).join()
                    list.firstOrNull()?.let { repository.selectRole(it) }
                }
            }
        }
    }

    /**
     * 更新话题显示
     */
    private fun updateTagVisibility() {
        val roles = repository.collectionRoles
        // With no roles, the tag list, the chosen strip and the tag button are all hidden, and no
        // adapter is attached to either list.
        if (roles.isNullOrEmpty()) {
            viewBinding.tagRecyclerView.visibility = View.GONE
            viewBinding.tagChosenRecyclerView.visibility = View.GONE
            viewBinding.pickTagView.visibility = View.GONE
        } else {
            viewBinding.tagRecyclerView.visibility = View.VISIBLE
            viewBinding.tagChosenRecyclerView.visibility = View.VISIBLE
            viewBinding.pickTagView.visibility = View.VISIBLE

            viewBinding.tagRecyclerView.layoutManager = LinearLayoutManager(
                /* context = */ viewBinding.tagRecyclerView.context,
                /* orientation = */ LinearLayoutManager.HORIZONTAL,
                /* reverseLayout = */ false)
            viewBinding.tagRecyclerView.adapter = tagListAdapter

            val itemAnimator = viewBinding.tagChosenRecyclerView.itemAnimator as? SimpleItemAnimator
            if (itemAnimator != null) {
                // Turns off the change cross-fade on the chosen strip, so replacing its one role
                // does not flash.
                itemAnimator.supportsChangeAnimations = false
            }
            viewBinding.tagChosenRecyclerView.layoutManager = LinearLayoutManager(
                viewBinding.tagChosenRecyclerView.context,
                RecyclerView.HORIZONTAL,
                false)
            viewBinding.tagChosenRecyclerView.isNestedScrollingEnabled = false
            viewBinding.tagChosenRecyclerView.adapter = chosenTagAdapter

            // Every role starts unselected. A restored selection is applied afterwards by
            // selectRoles in onCreate.
            tagListAdapter.submitList(roles.map { SelectedRoleAdapter.RoleModel(false, it) })
        }
    }

    /**
     * 展开或收起圈子标签
     */
    private fun setPickTagExpanded(expanded: Boolean) {
        viewBinding.pickTagView.isActivated = expanded
        viewBinding.pickTagView.setImageDrawable(
            TintHelper.tintDrawable(
                ContextCompat.getDrawable(App.context, R.drawable.ic_pick_tag_24),
                tagTintList))
        if (expanded) {
            ViewAnimations.fadeIn(viewBinding.tagRecyclerView)
        } else {
            ViewAnimations.fadeOut(viewBinding.tagRecyclerView)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only images whose upload already has a result are saved. Tasks still uploading are
        // dropped from the saved state.
        val postImages = imageAdapter.currentList.filter { it.uploadResult != null }
        if (postImages.isNotEmpty()) {
            outState.putString("bundle_image", JSON.toJSONString(postImages))
        }
        outState.putString("bundle_tag_list", JSON.toJSONString(chosenTagAdapter.currentList))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val jsonString = savedInstanceState.getString("bundle_image")
        if (!jsonString.isNullOrEmpty()) {
            val parseArray = JSON.parseArray(jsonString, UploadTask::class.java)
            imageAdapter.submitList(parseArray)
            // Keeps the photo grid hidden whenever the adapter has no items. The same check
            // follows every add and remove.
            viewBinding.recyclerView.visibility = if (imageAdapter.isEmpty()) View.GONE else View.VISIBLE
            // 如果遗漏任务则重新加入上传
            imageUploader.upload(ImageUploader.removeUploaded(parseArray))
        }
    }

    private fun onBackPressedWithConfirm() {
        val contentText = viewBinding.editorView.text?.trim()?.toString() ?: ""
        // Both text that is blank after trimming and no images count as nothing to lose. The
        // callback is removed first so that onBackPressed falls through to the default close
        // instead of coming back here.
        if (contentText.isEmpty() && imageAdapter.isEmpty()) {
            backCallback.remove()
            onBackPressed()
        } else {
            // With content present, a sheet asks whether to exit. Only the positive button leaves,
            // through onExitConfirmed.
            ActionSheetDialog.Builder(this)
                .setMessage(R.string.discuss_editor_save_message)
                .setPositiveButton(R.string.exit, ::onExitConfirmed)
                .setNegativeButton(null)
                .show()
        }
    }

    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        // Removing the callback stops it from intercepting anything more while the activity
        // finishes.
        backCallback.remove()
        finish()
    }

    /**
     * 打开相册选取图片
     */
    private fun openPhotoPicker() {
        // When the adapter no longer allows more photos, a toast is shown and the picker is not
        // opened.
        if (!imageAdapter.allowPickPhoto) {
            Toaster.showToast(R.string.discuss_editor_photo_limit_message)
            return
        }
        photoPickerLauncher.launch(
            PickerActivity.createIntent(
                this,
                ImagePickerFactory.newImageBuilder()
                    .setMultiSelectCount(imageAdapter.restCount)
                    .build()))
    }

    /**
     * 相册选取回调
     */
    private fun onPhotoPickResult(result: ActivityResult) {
        // A cancelled picker, or a result with no "INTENT_URIS" list or an empty one, changes
        // nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            val uris: ArrayList<Uri>? =
                result.data?.getParcelableArrayListExtra("INTENT_URIS")
            if (!uris.isNullOrEmpty()) {
                val uploadTasks = mutableListOf<UploadTask>().apply {
                    for (uri in uris) {
                        add(UploadTask(uri))
                    }
                }
                // The same task objects go to the adapter and to the uploader, so the uploader's
                // callbacks can be matched to the displayed cells.
                imageAdapter.addItems(uploadTasks)
                imageUploader.upload(uploadTasks)
                viewBinding.recyclerView.visibility = if (imageAdapter.isEmpty()) View.GONE else View.VISIBLE
                updateSubmitEnabled()
            }
        }
    }

    /**
     * 删除图片
     */
    private fun onImageAdded(data: UploadTask) {
        // The item is removed from the list and its upload is cancelled by taskId, so a finished
        // upload cannot bring it back.
        imageAdapter.removeItem(data)
        imageUploader.cancel(data.taskId)
        viewBinding.recyclerView.visibility = if (imageAdapter.isEmpty()) View.GONE else View.VISIBLE
        updateSubmitEnabled()
    }

    /**
     * 显示大图
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showLargePhotoEvent(event: ShowLargePhotoEvent) {
        LargePhotoActivity.startActivity(this, event.info)
    }

    override fun onResume() {
        super.onResume()
        // Registering in onResume and unregistering in onPause means large-photo events are only
        // handled while this screen is in the foreground.
        EventBusHelper.registerSafely(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending submission so its callbacks cannot touch a destroyed activity. Then
        // the uploader is shut down.
        disposable?.dispose()
        imageUploader.shutdown()
    }

    /**
     * 选择图片的回调
     */
    private fun onAddImageRequested() {
        openPhotoPicker()
    }

    /**
     * 撰写文字
     */
    private fun updateContent(content: String?) {
        // Blank text is stored as null, which onSubmitClicked reads as length 0. Callers already
        // pass trimmed text; for example "  hi  " arrives as "hi", so the content is "hi" and the
        // counter gets 2 of 500.
        val trim = content?.trim()
        val length = trim?.length ?: 0
        repository.content = if (length > 0) content else null
        viewBinding.countView.text = App.context.getString(R.string.editor_counting_format, length, 500)
        updateSubmitEnabled()
    }

    /**
     * 更新提交按钮状态
     */
    private fun updateSubmitEnabled() {
        val contentText = viewBinding.editorView.text?.trim()?.toString() ?: ""
        // Reads the field directly instead of repository.content. The button turns on with either
        // non-blank text or at least one image.
        viewBinding.doneButton.isEnabled = contentText.isNotEmpty() || !imageAdapter.isEmpty()
    }

    /**
     * 选择图片按钮点击
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onPickPhotoClicked(v: View) {
        openPhotoPicker()
    }

    /**
     * 提交按钮点击回调
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSubmitClicked(v: View) {
        // 还有图片上传中不允许提交
        if (!imageAdapter.isEmpty() && !imageUploader.isCompleted) {
            Toaster.showToast(
                App.context.getString(R.string.discuss_editor_upload_image_unfinished_message))
            return
        }
        // At least 10 characters of text are required even when images are attached. For example,
        // images with no text give length 0 and only a toast, 9 characters are rejected, and 10
        // are accepted.
        if ((repository.content?.length ?: 0) < 10) {
            Toaster.showToast(App.context.getString(R.string.discuss_editor_text_too_short))
        } else {
            // 图片先整理一下
            val addedImages = imageAdapter.currentList
            if (!repository.images.isNullOrEmpty()) {
                // Rebuilt on every submit so a retry after an error does not add the same images
                // twice. Items without an upload result are skipped.
                repository.images.clear()
            }
            if (!addedImages.isNullOrEmpty()) {
                for (each in addedImages) {
                    each.uploadResult?.let { repository.images.add(it) }
                }
            }
            LoadingDialogFragment.show(supportFragmentManager, false)
            // The request runs on an IO thread and results arrive on the main thread. doFinally
            // dismisses the loading dialog on success and on error. On success the result is
            // returned as JSON under "bundle_json" with RESULT_OK.
            disposable = repository.addDiscussion()
                .compose { RxSchedulers.subscribeOnIoObserveMain(it) }
                .doFinally { LoadingDialogFragment.dismiss(supportFragmentManager) }
                .subscribeBy(
                    onError = ErrorMessageHandler.wrapCallback { message: String -> Toaster.showToast(message) },
                    onSuccess = {
                        val intent = Intent()
                        val jsonObject = JSON.toJSONString(it)
                        intent.putExtra("bundle_json", jsonObject)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    })
        }
    }

    /**
     * 导航按钮点击回调
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onNavigationClicked(v: View) {
        // Goes through the back dispatcher, so the toolbar button gets the same discard
        // confirmation as the system back gesture.
        onBackPressed()
    }

    /**
     * 移除已选的圈子标签
     */
    private fun onTagRemoved(role: CollectionRole) {
        // Clears the chosen strip, clears the repository role and unmarks the role in the tag
        // list, keeping the three in step.
        lifecycleScope.launch {
            chosenTagAdapter.clearRoles()
            repository.selectRole(null)
            tagListAdapter.toggleSelected(role, false)
        }
    }

    /**
     * 选中圈子该标签
     */
    private fun onTagSelectionChanged(role: CollectionRole, selected: Boolean) {
        lifecycleScope.launch {
            // Waits for the tag list to update before the chosen strip and the repository change.
            // Selecting replaces the strip with just this role, so at most one tag is ever chosen.
            tagListAdapter.toggleSelected(role, selected).join()
            if (selected) {
                chosenTagAdapter.submitList(arrayListOf(role))
                repository.selectRole(role)
            } else {
                chosenTagAdapter.clearRoles()
                repository.selectRole(null)
            }
        }
    }

    /**
     * "选择圈子标签"按钮点击回调
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onPickTagClicked(v: View) {
        // The button's activated state holds whether the list is expanded, and each click flips
        // it.
        setPickTagExpanded(!viewBinding.pickTagView.isActivated)
    }
}
