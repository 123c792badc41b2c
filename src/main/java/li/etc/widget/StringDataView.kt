/*
 * Data view over plain strings: a returns each item unchanged, and in the layout editor the view
 * is filled with two sample strings.
 */
package li.etc.widget

import android.content.Context
import android.util.AttributeSet
import com.c.a.d

open class StringDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : d<String>(context, attrs, defStyleAttr) {
    final override fun a(data: String): String {
        return data
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) {
            setupData(arrayOf("中文测试", "TEST"))
        }
    }
}
