/*
 * Binds the preview screen from an existing root by wrapping two child sections in their own
 * bindings. A missing section throws a NullPointerException naming its ID.
 */
package li.etc.mediapicker.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewBinding implements ViewBinding {
	@NonNull public final LargeImageBinding largeImage;
	@NonNull public final ToolbarBinding header;
	@NonNull private final FrameLayout rootLayout;

	private PreviewBinding(@NonNull FrameLayout rootLayout, @NonNull LargeImageBinding largeImage,
		@NonNull ToolbarBinding header) {
		this.rootLayout = rootLayout;
		this.largeImage = largeImage;
		this.header = header;
	}

	@NonNull
	@Override
	public FrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static PreviewBinding bind(@NonNull View rootView) {
		int id = li.etc.mediapicker.PickerResources.ViewIds.draweeView;
		// The view with the draweeView ID becomes the LargeImageBinding root, so it must be a
		// LargeDraweeView or the cast in bind throws.
		View largeImageView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.draweeView);
		if (largeImageView != null) {
			LargeImageBinding largeImage = LargeImageBinding.bind(largeImageView);
			id = li.etc.mediapicker.PickerResources.ViewIds.toolbarLayout;
			View headerView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.toolbarLayout);
			if (headerView != null) {
				// A missing view inside the header surfaces as ToolbarBinding's own exception.
				ToolbarBinding header = ToolbarBinding.bind(headerView);
				return new PreviewBinding((FrameLayout) rootView, largeImage, header);
			}
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
