/*
 * Holds one thumbnail card through its view binding, so adapters reach the card root and image
 * view directly. create builds the binding from the parent's context and wraps it.
 */
package li.etc.mediapicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import li.etc.mediapicker.binding.CardThumbBinding

class MediaViewHolder2(val viewBinding: CardThumbBinding) : RecyclerView.ViewHolder(viewBinding.root) {
    companion object {
        fun create(parent: ViewGroup) : MediaViewHolder2 {
            val binding = CardThumbBinding.inflate(LayoutInflater.from(parent.context), parent)
            return MediaViewHolder2(binding)
        }
    }
}
