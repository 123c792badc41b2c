/*
 * Binds the card image item layout. inflate builds it against an optional parent, looks up four
 * children in order and wraps them, or throws a NullPointerException naming the first missing ID.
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

import li.etc.skywidget.cardlayout.CardFrameLayout;

public final class CardImageItemBinding implements ViewBinding {
	@NonNull public final FrameLayout frameLayout;
	@NonNull public final ImageView imageView;
	@NonNull public final SimpleDraweeView draweeView;
	@NonNull public final TextView titleView;
	@NonNull private final CardFrameLayout rootLayout;

	private CardImageItemBinding(@NonNull CardFrameLayout rootLayout,
		@NonNull FrameLayout frameLayout, @NonNull ImageView imageView,
		@NonNull SimpleDraweeView draweeView, @NonNull TextView titleView) {
		this.rootLayout = rootLayout;
		this.frameLayout = frameLayout;
		this.imageView = imageView;
		this.draweeView = draweeView;
		this.titleView = titleView;
	}

	@NonNull
	@Override
	public CardFrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static CardImageItemBinding inflate(@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent) {
		// With attachToRoot false, parent only supplies layout params, and the returned root is
		// not yet attached.
		View rootView = inflater.inflate(li.etc.mediapicker.PickerResources.LayoutIds.cardImageItem, parent, false);
		// Field names differ from the IDs here: frameLayout holds checkView, imageView holds
		// iconView, and titleView holds captionView.
		int id = li.etc.mediapicker.PickerResources.ViewIds.checkView;
		FrameLayout frameLayout = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.checkView);
		if (frameLayout != null) {
			id = li.etc.mediapicker.PickerResources.ViewIds.iconView;
			ImageView imageView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.iconView);
			if (imageView != null) {
				id = li.etc.mediapicker.PickerResources.ViewIds.draweeView;
				SimpleDraweeView draweeView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.draweeView);
				if (draweeView != null) {
					id = li.etc.mediapicker.PickerResources.ViewIds.captionView;
					TextView titleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.captionView);
					if (titleView != null) {
						// The root must be a CardFrameLayout, or the cast throws
						// ClassCastException.
						return new CardImageItemBinding((CardFrameLayout) rootView, frameLayout,
							imageView, draweeView, titleView);
					}
				}
			}
		}
		// Reached from any failed lookup; id still holds the ID that returned null.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
