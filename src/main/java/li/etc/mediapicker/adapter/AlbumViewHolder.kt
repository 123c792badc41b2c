/*
 * Wraps the inflated album row binding. It computes, once per holder, a thumbnail edge in pixels
 * from 72dp, which the adapter uses as the decode size.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.binding.ImageItemBinding
import li.etc.skycommons.view.ViewUtils

class AlbumViewHolder(val viewBinding: ImageItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {

  val thumbSize = ViewUtils.dpToPx(72f)

  companion object {
    fun createViewHolder(parent: ViewGroup): AlbumViewHolder {
      val layoutInflater = LayoutInflater.from(parent.context)
      val binding = ImageItemBinding.inflate(layoutInflater, parent)
      return AlbumViewHolder(binding)
    }
  }
}
