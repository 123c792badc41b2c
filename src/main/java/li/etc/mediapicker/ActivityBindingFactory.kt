/*
 * Inflates the album list view binding from the activity's layout inflater each time it is
 * invoked.
 */
package li.etc.mediapicker

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import li.etc.mediapicker.binding.AlbumListBinding

class ActivityBindingFactory(private val activity: AppCompatActivity) : () -> ViewBinding {
    override fun invoke(): ViewBinding = AlbumListBinding.inflate(activity.layoutInflater)
}
