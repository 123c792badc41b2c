/*
 * Supplies the optional add tile that follows the photo tiles in a ConcatAdapter. It holds either
 * zero items or one, switched through showMore. Each bound tile forwards its click to the listener
 * given at construction, and does nothing when that listener is null.
 */
package live.kuaidian.tv.tools.image.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import live.kuaidian.tv.binding.EditorImageAddBinding

class AddButtonAdapter(
    private val addClickListener: (() -> Unit)?
) : RecyclerView.Adapter<AddButtonAdapter.AddButtonHolder>() {

    var showMore: Boolean = false
        set(value) {
            // Returning on an unchanged value keeps the insert and remove notifications matched to
            // the real count, so setting true twice never reports a second insertion at position
            // 0.
            if (value == field) return
            if (value) notifyItemInserted(0) else notifyItemRemoved(0)
            field = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddButtonHolder {
        return AddButtonHolder.create(parent)
    }

    override fun onBindViewHolder(holder: AddButtonHolder, position: Int) {
        holder.itemView.setOnClickListener {
            addClickListener?.invoke()
        }
    }

    override fun getItemCount(): Int = if (showMore) 1 else 0

    class AddButtonHolder private constructor(binding: EditorImageAddBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        companion object {
            fun create(parent: ViewGroup): AddButtonHolder {
                return AddButtonHolder(
                    EditorImageAddBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                    )
                )
            }
        }
    }
}
