/*
 * Shows a bottom input bar for writing and posting a danmaku comment on the current story,
 * optionally voiced as one of the collection's roles. Setup happens in onViewCreated: it pulls the
 * shared repository from the host activity and the story state from the parent StoryPlayFragment,
 * restores the saved draft, and pauses auto-play through the parent-scoped view model until
 * dismissal. The keyboard and the role panel swap places in the same space, coordinated by the
 * ImeHelper callback and the toggle button through rolePanelRoot. Sending posts JSON to StoryApi,
 * then publishes the built danmaku to the view model and closes.
 */
package live.kuaidian.tv.ui.collectiondetail.story.dialog.danmaku

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSONObject
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skycommons.os.viewBinding
import li.etc.skycommons.view.ViewUtils
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.binding.StoryDanmakuSendBinding
import live.kuaidian.tv.model.ModelAssembler
import live.kuaidian.tv.model.collection2.CollectionRole
import live.kuaidian.tv.model.danmaku.DanmakuBatch
import live.kuaidian.tv.network.api.StoryApi
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.tools.window.SystemBarsUtils
import live.kuaidian.tv.ui.base.InputDialog.InputDialogConfig
import live.kuaidian.tv.ui.base.InputDialog.InputDialogConfig.InputConfigBuilder
import live.kuaidian.tv.ui.base.InputDialogFragment
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailRepository
import live.kuaidian.tv.ui.collectiondetail.component.StoryPlayRoleComponent
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailState
import live.kuaidian.tv.ui.collectiondetail.story.StoryDetailViewModel
import live.kuaidian.tv.ui.collectiondetail.story.StoryPlayFragment
import live.kuaidian.tv.view.keyboard.ImeHelper

class DanmakuSendDialog : InputDialogFragment() {
    private var viewBinding: StoryDanmakuSendBinding by viewBinding()
    /**
     * Scoped to the parent fragment, so the flags and the new danmaku set here reach the same view
     * model the player observes.
     */
    private val storyViewModel: StoryDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    private lateinit var playFragment: StoryPlayFragment
    /**
     * The selection is written to the activity-level repository, so the chosen role outlives this
     * dialog and is preselected the next time it opens.
     */
    private val rolePanelComponent = StoryPlayRoleComponent(object : StoryPlayRoleComponent.RoleSelectCallback {
        override fun onRoleSelected(role: CollectionRole?) {
            collectionDetailRepository.lastSelectCollectionRole = role
            refreshRoleSendLayout()
        }
    })

    private lateinit var collectionDetailRepository: CollectionDetailRepository
    private lateinit var storyRepository: StoryDetailState
    private val disposables = CompositeDisposable()
    /**
     * Non-null only after the role toggle is tapped; it tells the keyboard-hidden callback to
     * reveal the role panel in place of the keyboard.
     */
    private var rolePanelRoot: View? = null
    /**
     * These sizes are resolved once at construction from the application context, so they do not
     * depend on the fragment being attached.
     */
    private val rightPadding = ViewUtils.dpToPx(44f)
    private val avatarSize = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.mtrl_space_24)
    private val leftPadding = ViewUtils.getDimensionPixelSizeById(App.context, R.dimen.v1_space_14)

    private val keyboardHelper by lazy {
        ImeHelper(object : ImeHelper.ImeListener {
            override val softKeyBoardChangeListener: (Boolean, Int) -> Unit = { show: Boolean, height: Int ->
                if (show) {
                    // The panel takes the keyboard's height so that, when it replaces the
                    // keyboard, the bar above it stays at the same position.
                    viewBinding.rolePanel.root.layoutParams = viewBinding.rolePanel.root.layoutParams.apply {
                        this.height = height
                    }
                    // The keyboard height is added to the bar's bottom padding only when window
                    // insets are reported; otherwise no extra padding is added.
                    applySendBarInset(if (ImeHelper.isWindowInsetAvailable()) height else 0)
                    viewBinding.rolePanel.root.visibility = View.GONE
                    rolePanelRoot = null
                } else {
                    // If the toggle started this hide, the panel becomes visible and its height
                    // pads the bar; a plain keyboard dismissal leaves the extra padding at 0.
                    val panelHeight = rolePanelRoot?.let { panel ->
                        panel.visibility = View.VISIBLE
                        panel.layoutParams.height
                    } ?: 0
                    applySendBarInset(panelHeight.coerceAtLeast(0))
                }
            }

            override val onApplyWindowInsetsListener: (WindowInsetsCompat) -> Unit = { insets: WindowInsetsCompat ->
                SystemBarsUtils.applyInsetsPadding(insets, viewBinding.root)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = StoryDanmakuSendBinding.inflate(inflater, container)
        return viewBinding.root
    }

    /**
     * Zero dim and a transparent window keep the playing story behind the bar fully visible.
     */
    override fun getConfig(): InputDialogConfig = InputConfigBuilder().config.apply {
        dimAmount = 0f
        transparent = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the host activity is not a RepositoryHolder, and every lateinit field
        // used below is assigned here, so no handler may run before this method.
        collectionDetailRepository = (requireActivity() as CollectionDetailRepository.RepositoryHolder).repository
        playFragment = requireParentFragment() as StoryPlayFragment
        storyRepository = playFragment.storyRepository
        keyboardHelper.install(viewBinding.root)
        viewBinding.openRolePanelView.setOnClickListener(this::onRolePanelToggleClick)
        viewBinding.root.setOnClickListener(this::onRootClick)
        viewBinding.sendView.setOnClickListener(this::onSendClick)
        rolePanelComponent.bind(viewBinding.rolePanel, viewLifecycleOwner)

        val collectionRoles = collectionDetailRepository.collectionRoles
        val lastSelectCollectionRole = collectionDetailRepository.lastSelectCollectionRole
        // With no roles, the role list is hidden; otherwise it is filled with the previous
        // selection already marked.
        if (collectionRoles.isNullOrEmpty()) {
            rolePanelComponent.viewBinding.root.visibility = View.GONE
        } else {
            rolePanelComponent.viewBinding.root.visibility = View.VISIBLE
            rolePanelComponent.roleAdapter.submitListWithSelection(collectionRoles, lastSelectCollectionRole)
        }

        val danmakuEditText = storyRepository.danmakuEditText
        viewBinding.editTextView.apply {
            ImeHelper.requestKeyboard(this)
            // 恢复上一次输入的文字
            if (!danmakuEditText.isNullOrEmpty()) {
                setText(danmakuEditText)
                try {
                    // Traced: an 8-character draft puts the cursor at 8, and a 20-character draft
                    // puts it at 15; any exception from setSelection is ignored so restoring the
                    // draft never aborts setup.
                    val selection = if (danmakuEditText.length <= 12) danmakuEditText.length else 15
                    setSelection(selection)
                } catch (ignored: Exception) {
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val danmakuString = s.toString()
                    // Each edit is saved to the story state, so closing without sending keeps the
                    // draft for the next open.
                    storyRepository.danmakuEditText = danmakuString
                    viewBinding.textCountView.text =
                        App.context.getString(R.string.editor_counting_format,
                            getTextLength(danmakuString), 15)
                    // The trimmed text is checked, so whitespace-only input keeps the send button
                    // disabled.
                    updateSendEnabled(s?.trim()?.toString().orEmpty())
                }

            })
        }

        // 初始化文本长度提示
        if (!danmakuEditText.isNullOrEmpty()) {
            viewBinding.textCountView.text =
                App.context.getString(R.string.editor_counting_format, getTextLength(danmakuEditText), 15)
        }
        updateSendEnabled(danmakuEditText)

        // 显示保底角色
        val firstRole = collectionDetailRepository.collectionRoles
            .firstOrNull()
        if (firstRole == null)
            viewBinding.openRolePanelView.visibility = View.GONE
        else {
            viewBinding.openRolePanelView.visibility = View.VISIBLE
            viewBinding.openRolePanelView.setImageURI(ApiUrls.ImageUrls
                .buildIconUrl(firstRole.avatarUuid, ViewUtils.dpToPx(30f)))
        }
        // 初始化角色发送布局
        refreshRoleSendLayout()
        // 输入时不自动播放
        storyViewModel.interceptPlayWhenReady.setValue(true)
    }

    /**
     * Base padding is 14dp horizontally and 10dp vertically; extraBottom sits on top of the bottom
     * 10dp.
     */
    private fun applySendBarInset(extraBottom: Int) {
        viewBinding.sendBarLayout.setPadding(
            ViewUtils.dpToPx(14f),
            ViewUtils.dpToPx(10f),
            ViewUtils.dpToPx(14f),
            ViewUtils.dpToPx(10f).plus(extraBottom)
        )
    }

    /**
     * There are three cases. An open panel asks for the keyboard, whose show callback hides the
     * panel. A visible keyboard is hidden, and the hide callback then shows the panel. Otherwise
     * the panel opens directly and pads the bar by its height, never by a negative value.
     */
    private fun onRolePanelToggleClick(view: View) {
        rolePanelRoot = viewBinding.rolePanel.root
        if (viewBinding.rolePanel.root.visibility == View.VISIBLE) {
            ImeHelper.requestKeyboard(viewBinding.editTextView)
        } else if (keyboardHelper.imeVisible) {
            ImeHelper.hideKeyboard(viewBinding.editTextView)
        } else {
            viewBinding.rolePanel.root.visibility = View.VISIBLE
            applySendBarInset(viewBinding.rolePanel.root.layoutParams.height.coerceAtLeast(0))
        }
    }

    /**
     * A tap on the empty area closes the dialog only when the keyboard is not showing; while
     * typing, the tap is ignored.
     */
    private fun onRootClick(view: View) {
        val rootInsets = ViewCompat.getRootWindowInsets(viewBinding.root)
        if (rootInsets == null || !rootInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            dismissAllowingStateLoss()
        }
    }


    private fun onSendClick(view: View) {
        val content = viewBinding.editTextView.text?.trim()?.toString().orEmpty()
        val collectionRoleUuid = collectionDetailRepository.lastSelectCollectionRole?.uuid.orEmpty()
        // Nothing is sent, and the button is not swapped for the spinner, until the story state
        // has loaded.
        if (!storyRepository.isInitialised())
            return

        val requestJson = JSONObject()
        requestJson["text"] = content
        // The danmaku is pinned to the current playback position, and a role uuid is sent only
        // when a role is selected.
        requestJson["timestamp"] = storyRepository.watchProgress
        if (collectionRoleUuid.isNotEmpty()) {
            requestJson["collection_role_uuid"] = collectionRoleUuid
        }
        // 上传中
        viewBinding.sendView.visibility = View.GONE
        viewBinding.loadingView.visibility = View.VISIBLE
        // 上传
        val disposable = StoryApi.postDanmaku(storyRepository.story.uuid, requestJson.toJSONString())
            .compose(RxSchedulers.ioToMain())
            .doOnSuccess { onSendSucceeded(it) }
            .doOnError { onSendFailed(it) }
            .subscribeBy(onError = ErrorMessageHandler.wrapCallback { Toaster.showToast(it) }) { response ->
                val uuid = response.uuid
                // Danmakus in the response are indexed by uuid so the assembler can look up the
                // one matching the top-level uuid.
                val map = response.danmakus
                    .associateBy { it.uuid }
                val collectionRoleMap =
                    collectionDetailRepository.collectionRoleMap
                val user = UserSession.getInstance().user
                val danmakuDisplay = ModelAssembler.buildDanmakuDetail(uuid, map, collectionRoleMap,
                    user?.uuid)
                if (danmakuDisplay != null) {
                    // The local timestamp is overwritten with the current progress before the
                    // player receives the new danmaku via newDanmaku.
                    danmakuDisplay.danmaku.timestamp = storyRepository.watchProgress
                    storyViewModel.newDanmaku.setValue(danmakuDisplay)
                }
                dismissAllowingStateLoss()
            }
        // Held so onDestroyView can drop the request if the view goes away before the response
        // arrives.
        disposables.add(disposable)
    }

    private fun onSendSucceeded(batch: DanmakuBatch) {
        // Clearing the saved draft means the next open starts empty.
        storyRepository.danmakuEditText = null
    }

    private fun onSendFailed(throwable: Throwable) {
        viewBinding.sendView.visibility = View.VISIBLE
        viewBinding.loadingView.visibility = View.GONE
    }

    /**
     * Without a role, the default hint and a fixed left padding are used. With a role, the label's
     * measured width is added to the left padding; for example, a 60px label with rightPadding at
     * 88px gives 148px.
     */
    private fun refreshRoleSendLayout() {
        val lastRole = collectionDetailRepository.lastSelectCollectionRole
        if (lastRole == null) {
            viewBinding.roleSendLayout.visibility = View.GONE
            viewBinding.roleAvatarView.setImageURI(Uri.EMPTY)
            viewBinding.editTextView.setPadding(leftPadding, 0, rightPadding, 0)
            viewBinding.editTextView.hint =
                App.context.getString(R.string.story_play_danmaku_hint)
        } else {
            viewBinding.roleSendLayout.visibility = View.VISIBLE
            viewBinding.editTextView.hint =
                App.context.getString(R.string.story_play_danmaku_with_role_hint)
            viewBinding.roleAvatarView.setImageURI(ApiUrls.ImageUrls.buildIconUrl(lastRole.avatarUuid,
                avatarSize))
            viewBinding.roleNameView.text = App.context.getString(R.string.story_play_danmaku_role_format,
                lastRole.name)
            val textWidth = viewBinding.roleNameView.paint.measureText(viewBinding.roleNameView.text, 0,
                viewBinding.roleNameView.text.length)
            viewBinding.editTextView.setPadding((rightPadding + textWidth).toInt(), 0, rightPadding, 0)
        }

    }

    /**
     * An empty string gives 0; any other string gives its character count, which the counter shows
     * against a limit of 15.
     */
    private fun getTextLength(str: String): Int {
        return if (str.isEmpty()) 0 else str.length
    }

    /**
     * Null or empty content disables the send button; any other text enables it.
     */
    private fun updateSendEnabled(content: String?) {
        viewBinding.sendView.isEnabled = content.isNullOrEmpty().not()
    }

    override fun onWindowCreated(window: Window) {
        // Resize mode shrinks the window as the keyboard appears, keeping the send bar above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        SystemBarsUtils.setImmersive(window, resources.configuration.orientation)
    }

    override fun onDialogDismiss(dialog: Dialog) {
        storyViewModel.interceptPlayWhenReady.setValue(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing disposes any pending send, so its callbacks do not touch the destroyed view
        // binding.
        disposables.clear()
    }

    companion object
}
