/*
 * Each callback returns Unit, so object : SimpleTextWatcher() { override fun afterTextChanged(s:
 * Editable) { … } } needs no stubs for the other two.
 */
package li.etc.skycommons.view

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose three callbacks do nothing, for listeners that override only the ones they
 * need.
 */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) = Unit
}
