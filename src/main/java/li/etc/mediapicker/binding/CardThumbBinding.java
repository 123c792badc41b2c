/*
 * Binds the card thumbnail layout, whose only required child is a SimpleDraweeView. inflate throws
 * a NullPointerException naming that child's ID when it is missing.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.cardlayout.CardFrameLayout;

public final class CardThumbBinding implements ViewBinding {
	@NonNull public final SimpleDraweeView draweeView;
	@NonNull private final CardFrameLayout rootLayout;

	private CardThumbBinding(@NonNull CardFrameLayout rootLayout,
		@NonNull SimpleDraweeView draweeView) {
		this.rootLayout = rootLayout;
		this.draweeView = draweeView;
	}

	@NonNull
	@Override
	public CardFrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static CardThumbBinding inflate(@NonNull LayoutInflater inflater,
		@Nullable ViewGroup parent) {
		// With attachToRoot false, parent only supplies layout params, and the returned root is
		// not yet attached.
		View rootView = inflater.inflate(li.etc.mediapicker.PickerResources.LayoutIds.cardThumb, parent, false);
		int id = li.etc.mediapicker.PickerResources.ViewIds.draweeView;
		SimpleDraweeView draweeView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.draweeView);
		if (draweeView == null) {
			String missingId = rootView.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
		// The root must be a CardFrameLayout, or the cast throws ClassCastException.
		return new CardThumbBinding((CardFrameLayout) rootView, draweeView);
	}
}
