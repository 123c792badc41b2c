/*
 * Lets the user write a discussion post for a collection and send it, then hands the created
 * discussion back to the calling activity. launch builds the host activity's bundle and the
 * fragment arguments. onViewCreated reads the collection uuid and wires the toolbar, the live
 * counter and the save button. A save click checks for at least 10 trimmed characters, then
 * submitDiscussion shows a loading dialog and calls DiscussApi. On success it returns the result
 * as JSON with RESULT_OK and finishes the activity; on failure it shows a toast and stays open.
 */
package live.kuaidian.tv.ui.discuss

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skyhttpclient.rx.RxTransformers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.model.DiscussCompositeFactory
import live.kuaidian.tv.model.toUserMap
import live.kuaidian.tv.model.discuss.api.AddDiscussionResponse
import live.kuaidian.tv.model.discuss.composite.DiscussComposite
import live.kuaidian.tv.network.api.DiscussApi
import live.kuaidian.tv.network.exception.ApiExceptionHandler
import live.kuaidian.tv.tools.ui.FragmentLauncher
import live.kuaidian.tv.tools.ui.Toaster
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.base.BaseFragment
import live.kuaidian.tv.view.dialog.Dialogs

class DiscussEditorFragment : BaseFragment(R.layout.fragment_discuss_editor) {
    /**
     * Read from the "bundle_collection_uuid" argument; it becomes an empty string when that key is
     * absent, and is sent unchanged to DiscussApi.addDiscussion.
     */
    private lateinit var collectionUuid: String
    private lateinit var editTextView: EditText
    private lateinit var saveView: TextView
    private lateinit var countView: TextView

    /**
     * Holds the submit subscription so that onDestroyView can process it with the view.
     */
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        collectionUuid = arguments.getString("bundle_collection_uuid", "")
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        saveView = view.findViewById(R.id.save_view)
        countView = view.findViewById(R.id.text_view)
        editTextView = view.findViewById(R.id.edit_text_view)
        editTextView.requestFocus()
        saveView.setOnClickListener {
            // Trimmed input; for example "  hello  " becomes "hello" (5 characters), fails the
            // 10-character check and only shows a toast, with no request.
            val contentText = editTextView.text?.trim()?.toString() ?: ""
            if (!isContentLongEnough(contentText)) {
                Toaster.show(App.getContext().getString(R.string.discuss_editor_text_too_short_message))
                return@setOnClickListener
            }
            // The text is trimmed again here rather than reusing contentText, which gives the same
            // string.
            submitDiscussion(editTextView.text?.trim()?.toString() ?: "")
        }
        editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit; the counter shows the trimmed length against a fixed 500, so
            // "  ab " shows 2.
            override fun afterTextChanged(editable: Editable?) {
                val content = editable.toString().trim()
                countView.text =
                    App.getContext().getString(R.string.editor_counting_format, getTextLength(content), 500)
                updateSaveState(content)
            }
        })
        // The watcher only fires on changes, so the counter starts at 0 and save starts disabled
        // here.
        countView.text = App.getContext().getString(R.string.editor_counting_format, getTextLength(""), 500)
        updateSaveState("")
    }

    private fun updateSaveState(content: String) {
        // Any non-empty trimmed text enables save, so 1 to 9 characters enable the button but a
        // click is still rejected by isContentLongEnough.
        saveView.isEnabled = content.isNotEmpty()
    }

    private fun isContentLongEnough(contentText: String): Boolean {
        return contentText.length >= 10
    }

    /**
     * An empty string gives 0 on either branch, the same as length.
     */
    private fun getTextLength(it: String) = if (it.isEmpty()) 0 else it.length

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.a()
    }

    private fun submitDiscussion(recommendText: String) {
        // The lambda later in this chain dismisses this dialog through the same fragment manager.
        Dialogs.LoadingDialog.show(requireActivity().supportFragmentManager, false)
        val disposable = DiscussApi.addDiscussion(
            collectionUuid,
            recommendText
        )
            .a(::toDiscussComposite)
            .a(RxTransformers.singleTransformer())
            .a { Dialogs.LoadingDialog.dismiss(requireActivity().supportFragmentManager) }
            .subscribeBy({
                // The throwable and a callback that toasts its message go to ApiExceptionHandler;
                // the editor stays open, so the user can retry.
                ApiExceptionHandler(it) { message ->
                    Toaster.show(message)
                }
            }, {
                // The composite is serialized with fastjson under "bundle_json", so the caller can
                // rebuild the new discussion from the result intent.
                val intent = Intent()
                intent.putExtra("bundle_json", JSON.toJSONString(it))
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            })
        disposables.a(disposable)
    }

    /**
     * Indexes users and discusses by uuid, then asks the factory for the composite of
     * newDiscussUuid; a null result is thrown as a NullPointerException instead of being returned.
     */
    private fun toDiscussComposite(response: AddDiscussionResponse): DiscussComposite {
        val userMap = response.users.toUserMap()
        // If two discusses share a uuid, toMap keeps the later one.
        val discussMap = response.discusses.map { it.uuid to it }.toMap()
        val newDiscussUuid = response.newDiscussUuid
        return DiscussCompositeFactory.create(newDiscussUuid, discussMap, userMap)
            ?: throw NullPointerException("discussComposite null")
    }

    companion object {
        /**
         * The activity bundle from BaseActivity.createBundle(1) carries the soft-input flags,
         * while the collection uuid travels separately in the fragment arguments.
         */
        fun launch(fragment: Fragment, collectionUuid: String) {
            val classFullName = DiscussEditorFragment::class.java.name
            // Keeps the keyboard shown and resizes the layout around it.
            val softMode =
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            val bundle = BaseActivity.createBundle(1).apply {
                putInt("BUNDLE_SOFT_MODE_FLAG", softMode)
            }
            val args = Bundle().apply {
                putString("bundle_collection_uuid", collectionUuid)
            }
            FragmentLauncher.launch(fragment, classFullName, bundle, args)
        }
    }


}
