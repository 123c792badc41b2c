/*
 * Holds a LinearLayout root with a checked text view and a RecyclerView; the class has no inflate
 * or bind of its own.
 */
package li.etc.mediapicker.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FolderBinding implements ViewBinding {
	@NonNull public final AppCompatCheckedTextView checkedText;
	@NonNull public final RecyclerView recyclerView;
	@NonNull private final LinearLayout rootLayout;

	/**
	 * Package-private and performs no checks. PickerContentBinding calls it only after finding
	 * both children.
	 */
	FolderBinding(@NonNull LinearLayout rootLayout, @NonNull AppCompatCheckedTextView checkedText,
		@NonNull RecyclerView recyclerView) {
		this.rootLayout = rootLayout;
		this.checkedText = checkedText;
		this.recyclerView = recyclerView;
	}

	@NonNull
	@Override
	public LinearLayout getRoot() {
		return rootLayout;
	}
}
