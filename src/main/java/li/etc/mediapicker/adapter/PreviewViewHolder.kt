/*
 * Holds the large-image binding for a preview page.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.binding.LargeImageBinding

class PreviewViewHolder(val viewBinding: LargeImageBinding) : RecyclerView.ViewHolder(viewBinding.root) {

  /**
   * Called once per holder, at creation, so these settings hold across every item it later shows.
   */
  init {
    viewBinding.root.setInternalLoadingEnable(false)
    viewBinding.root.setPullDownGestureEnable(false)
  }

  companion object {
    fun createViewHolder(parent: ViewGroup): PreviewViewHolder {
      val layoutInflater = LayoutInflater.from(parent.context)
      val binding = LargeImageBinding.inflate(layoutInflater, parent)
      return PreviewViewHolder(binding)
    }
  }
}
