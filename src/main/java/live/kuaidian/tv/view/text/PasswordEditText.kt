package live.kuaidian.tv.view.text

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Input for a fixed-length digit code (the teen-mode password, the SMS code). Reaching the length
 * hands the code to the complete listener.
 */
class PasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var completeListener: ((String) -> Unit)? = null

    init {
        // Single line before the input type: set after, it would replace the password mask.
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(PASSWORD_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == PASSWORD_LENGTH) {
                    completeListener?.invoke(s.toString())
                }
            }
        })
    }

    fun setOnPasswordCompleteListener(listener: (String) -> Unit) {
        completeListener = listener
    }

    fun clearPassword() {
        setText("")
    }

    companion object {
        const val PASSWORD_LENGTH = 4
    }
}
