/*
 * Lets the signed-in user edit their signature, up to 40 characters on at most 4 lines. The field
 * is prefilled from the UserSession profile, cut to 40 characters. A watcher keeps a length
 * counter and the save button's enabled state current, and input filters cap later edits. On save,
 * the trimmed text is checked for blank lines and line count before being sent with
 * UserApi.getPersonalInfo. The returned profile replaces the session user and the screen closes,
 * while errors become toasts. A pending request is disposed in onDestroyView.
 */
package live.kuaidian.tv.ui.profile.editor

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import li.etc.skyhttpclient.d.RxSchedulers
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.connectivity.UserSession
import live.kuaidian.tv.model.config2.UserProfile
import live.kuaidian.tv.model.profile.ProfileRequestBuilder
import live.kuaidian.tv.network.api.UserApi
import live.kuaidian.tv.network.exception.ErrorMessageHandler
import live.kuaidian.tv.tools.feedback.Toaster
import live.kuaidian.tv.ui.base.BaseFragment

internal class ProfileEditorSignatureFragment : BaseFragment(R.layout.fragment_profile_editor_signature) {
    private val disposables = CompositeDisposable()

    private lateinit var saveView: TextView
    private lateinit var countView: TextView
    private lateinit var editTextView: EditText
    private lateinit var currentUser: UserProfile

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener { v -> onBackClicked(v) }
        saveView = view.findViewById<TextView>(R.id.save_view)!!
        countView = view.findViewById<TextView>(R.id.text_view)!!
        editTextView = view.findViewById<EditText>(R.id.edit_text_view)!!
        editTextView.requestFocus()

        // Without a session user nothing below runs, so the save click, watcher and filters are
        // never installed.
        val user = UserSession.instance.user ?: return
        currentUser = user

        saveView.setOnClickListener { v -> onSaveClicked(v) }
        // Counts the stored signature as it is; a null signature counts as 0.
        countView.text = App.context.getString(R.string.editor_counting_format, countChars(currentUser.signature), MAX_SIGNATURE_COUNTING)
        val originText = currentUser.signature
        // Pairs the prefill text with a cursor position: a 50-character signature becomes its
        // first 40 characters with the cursor at 40, and a null or empty one gives "" and 0.
        val setSelection = if (!originText.isNullOrEmpty()) {
                               val text = if (originText.length > MAX_SIGNATURE_COUNTING) {
                                   originText.substring(0, MAX_SIGNATURE_COUNTING)
                               } else {
                                   originText
                               }
                               text to text.length
                           } else {
                               "" to 0
                           }
        editTextView.setText(setSelection.first)
        editTextView.setSelection(setSelection.second)
        // Added after setText, so the prefill does not trigger it.
        editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val newSignature = s.toString()
                countView.text = App.context.getString(R.string.editor_counting_format, countChars(newSignature), MAX_SIGNATURE_COUNTING)
                updateSaveEnabled(newSignature)
            }
        })
        // Set after the prefill, so they only act on text entered afterwards; the line limit comes
        // from MaxLineInputFilter built with 4, the length limit from LengthFilter with 40.
        editTextView.filters = arrayOf(MaxLineInputFilter(MAX_SIGNATURE_LINES), InputFilter.LengthFilter(MAX_SIGNATURE_COUNTING))

        updateSaveEnabled(setSelection.first)
    }

    /**
     * Null counts as empty; the button is enabled only when the trimmed text is non-empty and
     * differs from the stored signature, e.g. stored "hi" with typed "hi " stays disabled.
     */
    private fun updateSaveEnabled(signature: String?) {
        val trimmed = signature?.trim() ?: ""
        saveView.isEnabled = trimmed.isNotEmpty()
                && trimmed != currentUser.signature
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onSaveClicked(view: View) {
        val newSignature = editTextView.text?.toString()?.trim() ?: ""

        // Runs after trimming, so trailing newlines are dropped rather than rejected, but an empty
        // line inside the text, as in "a\n\nb", is refused.
        if (newSignature.contains("\n\n")) {
            Toaster.showToast(R.string.profile_signature_empty_line_warning)
            return
        }

        // lineCount is the laid-out line count, so wrapped lines count toward the limit, not only
        // newlines.
        if (editTextView.lineCount > MAX_SIGNATURE_LINES) {
            Toaster.showToast(R.string.profile_signature_warning)
            return
        }

        disposables.add(
            UserApi.getPersonalInfo(ProfileRequestBuilder.buildSignatureJson(newSignature))
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(
                    ErrorMessageHandler.wrapCallback { msg ->
                        Toaster.showToast(msg)
                    },
                    { newProfile: UserProfile ->
                        UserSession.instance.saveUser(newProfile)
                        // Closes the screen only after the new profile is stored in the session.
                        requireActivity().onBackPressed()
                    }
                )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes a pending save so its callbacks do not run against a destroyed view.
        disposables.clear()
    }

    companion object {
        private const val MAX_SIGNATURE_COUNTING = 40
        private const val MAX_SIGNATURE_LINES = 4

        private fun countChars(s: String?): Int {
            if (s.isNullOrEmpty()) {
                return 0
            }
            return s.length
        }
    }
}
