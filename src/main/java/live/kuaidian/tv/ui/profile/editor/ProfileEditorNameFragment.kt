/*
 * Lets the signed-in user edit their display name. The field is prefilled from UserSession, a
 * counter shows the typed length against 12, and save is enabled only when the trimmed text is
 * non-empty and differs from the stored name. Saving sends the new name through
 * UserApi.getPersonalInfo, stores the returned profile in UserSession and closes the screen;
 * errors are shown as toasts. The request is held in a CompositeDisposable that is cleared in
 * onDestroyView.
 */
package live.kuaidian.tv.ui.profile.editor

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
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

internal class ProfileEditorNameFragment : BaseFragment(R.layout.fragment_profile_editor_name) {
    /**
     * Holds the save request so onDestroyView can dispose it; clear() leaves the container usable
     * if the view is created again.
     */
    private val disposables = CompositeDisposable()

    private lateinit var currentUser: UserProfile
    private lateinit var saveView: TextView
    private lateinit var countView: TextView
    private lateinit var editTextView: EditText

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener { v -> onBackClicked(v) }
        saveView = view.findViewById<TextView>(R.id.save_view)!!
        countView = view.findViewById<TextView>(R.id.text_view)!!
        editTextView = view.findViewById<EditText>(R.id.edit_text_view)!!
        editTextView.requestFocus()

        // With no session user, setup stops here: the save click, text watcher and counter are
        // never set up, and currentUser stays uninitialized.
        val user = UserSession.instance.user ?: return
        currentUser = user

        val name = if (currentUser.name.isNotEmpty()) currentUser.name else ""
        saveView.setOnClickListener { v -> onSaveClicked(v) }
        editTextView.setText(name)
        try {
            // Puts the cursor at the end of the name, capped at 12; a 5-character name puts it at
            // 5.
            editTextView.setSelection(if (name.length <= MAX_NAME_COUNTING) name.length else MAX_NAME_COUNTING)
        } catch (ex: Exception) {
            // a selection outside the text is ignored
        }
        // Attached after setText, so prefilling does not fire it; each edit refreshes the counter
        // from the raw text and the save state from the trimmed text.
        editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val newName = s.toString()
                countView.text = App.context.getString(R.string.editor_counting_format, countChars(newName), MAX_NAME_COUNTING)
                updateSaveEnabled(s?.toString()?.trim() ?: "")
            }
        })

        countView.text = App.context.getString(R.string.editor_counting_format, countChars(name), MAX_NAME_COUNTING)

        updateSaveEnabled(name)
    }

    /**
     * With stored "Bob", typed " Bob " trims to "Bob" and leaves save disabled.
     */
    private fun updateSaveEnabled(name: String) {
        saveView.isEnabled = name.isNotEmpty()
                && name != currentUser.name
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onSaveClicked(view: View) {
        val newName = editTextView.text?.toString()?.trim() ?: ""
        disposables.add(
            UserApi.getPersonalInfo(ProfileRequestBuilder.buildNameJson(newName))
                .compose(RxSchedulers.ioToMain())
                .subscribeBy(
                    ErrorMessageHandler.wrapCallback { msg ->
                        Toaster.showToast(msg)
                    },
                    { newProfile: UserProfile ->
                        UserSession.instance.saveUser(newProfile)
                        // Closes the screen only after the returned profile is saved in the
                        // session.
                        requireActivity().onBackPressed()
                    }
                )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    companion object {
        private const val MAX_NAME_COUNTING = 12

        /**
         * Plain character count: "Alice" gives 5, the empty string 0.
         */
        private fun countChars(s: String): Int {
            if (s.isEmpty()) {
                return 0
            }
            return s.length
        }
    }
}
