/*
 * Binds a toolbar layout whose FrameLayout root holds a SkyStateButton, a Toolbar and a title
 * TextView. bind looks them up in that order and throws a NullPointerException naming the first
 * missing ID.
 */
package li.etc.mediapicker.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

public final class ToolbarBinding implements ViewBinding {
	@NonNull public final SkyStateButton actionButton;
	@NonNull public final Toolbar toolbar;
	@NonNull public final TextView titleView;
	@NonNull private final FrameLayout rootLayout;

	private ToolbarBinding(@NonNull FrameLayout rootLayout, @NonNull SkyStateButton actionButton,
		@NonNull Toolbar toolbar, @NonNull TextView titleView) {
		this.rootLayout = rootLayout;
		this.actionButton = actionButton;
		this.toolbar = toolbar;
		this.titleView = titleView;
	}

	@NonNull
	@Override
	public FrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static ToolbarBinding bind(@NonNull View rootView) {
		// Both PickerContentBinding and PreviewBinding call this method, so changing these IDs
		// affects both screens.
		int id = li.etc.mediapicker.PickerResources.ViewIds.actionButton;
		SkyStateButton actionButton = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.actionButton);
		if (actionButton != null) {
			id = li.etc.mediapicker.PickerResources.ViewIds.toolbar;
			Toolbar toolbar = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.toolbar);
			if (toolbar != null) {
				id = li.etc.mediapicker.PickerResources.ViewIds.toolbarTitle;
				TextView titleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.toolbarTitle);
				if (titleView != null) {
					// The root must be a FrameLayout, or the cast throws ClassCastException.
					return new ToolbarBinding((FrameLayout) rootView, actionButton, toolbar, titleView);
				}
			}
		}
		// id holds the last ID looked up, which is the one that returned null.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
