/*
 * Binds the image item layout. inflate looks up four children in order under a FrameLayout root
 * and wraps them, or throws a NullPointerException naming the first missing ID.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ImageItemBinding implements ViewBinding {
	@NonNull public final ImageView imageView;
	@NonNull public final SimpleDraweeView draweeView;
	@NonNull public final TextView titleView;
	@NonNull public final TextView subtitleView;
	@NonNull private final FrameLayout rootLayout;

	private ImageItemBinding(@NonNull FrameLayout rootLayout, @NonNull ImageView imageView,
		@NonNull SimpleDraweeView draweeView, @NonNull TextView titleView,
		@NonNull TextView subtitleView) {
		this.rootLayout = rootLayout;
		this.imageView = imageView;
		this.draweeView = draweeView;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
	}

	@NonNull
	@Override
	public FrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent) {
		// With attachToRoot false, parent only supplies layout params, and the returned root is
		// not yet attached.
		View rootView = inflater.inflate(li.etc.mediapicker.PickerResources.LayoutIds.imageItem, parent, false);
		// Field names differ from the IDs: imageView holds checkView, titleView holds primaryText,
		// and subtitleView holds secondaryText.
		int id = li.etc.mediapicker.PickerResources.ViewIds.checkView;
		ImageView imageView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.checkView);
		if (imageView != null) {
			id = li.etc.mediapicker.PickerResources.ViewIds.draweeView;
			SimpleDraweeView draweeView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.draweeView);
			if (draweeView != null) {
				id = li.etc.mediapicker.PickerResources.ViewIds.primaryText;
				TextView titleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.primaryText);
				if (titleView != null) {
					id = li.etc.mediapicker.PickerResources.ViewIds.secondaryText;
					TextView subtitleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.secondaryText);
					if (subtitleView != null) {
						// The root must be a FrameLayout, or the cast throws ClassCastException.
						return new ImageItemBinding((FrameLayout) rootView, imageView, draweeView,
							titleView, subtitleView);
					}
				}
			}
		}
		// id still holds the ID whose lookup returned null.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
