/*
 * Wraps a layout whose root is itself a LargeDraweeView, so no child lookups are needed.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.widget.largedraweeview.LargeDraweeView;

public final class LargeImageBinding implements ViewBinding {
	@NonNull private final LargeDraweeView rootView;

	private LargeImageBinding(@NonNull LargeDraweeView rootView) {
		this.rootView = rootView;
	}

	@NonNull
	@Override
	public LargeDraweeView getRoot() {
		return rootView;
	}

	@NonNull
	public static LargeImageBinding inflate(@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent) {
		// inflate delegates to bind, so both paths share the null check and the cast.
		View root = inflater.inflate(li.etc.mediapicker.PickerResources.LayoutIds.largeImage, parent, false);
		return bind(root);
	}

	@NonNull
	public static LargeImageBinding bind(@NonNull View rootView) {
		// Enforces the @NonNull contract at run time for callers that ignore the annotation.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}
		// A root of any other type throws ClassCastException.
		return new LargeImageBinding((LargeDraweeView) rootView);
	}
}
