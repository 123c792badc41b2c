/*
 * Holds typed references to the views of the album list layout. The static inflate method builds
 * the layout without a parent and looks up each required child by ID in a fixed order. It
 * constructs the binding only after all eleven are found. The first missing view stops the chain,
 * and its resource name goes into a NullPointerException.
 */
package li.etc.mediapicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.mediapicker.widget.AlbumListLayout;
import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardLinearLayout;

public final class AlbumListBinding implements ViewBinding {
	@NonNull public final AlbumListLayout albumList;
	@NonNull public final FrameLayout albumContainer;
	@NonNull public final TextView emptyView;
	@NonNull public final SkyStateButton actionButton;
	@NonNull public final TextView titleView;
	@NonNull public final FrameLayout loadingContainer;
	@NonNull public final RecyclerView recyclerView;
	@NonNull public final Toolbar toolbar;
	@NonNull public final TextView subtitleView;
	@NonNull public final ImageView imageView;
	@NonNull public final CardLinearLayout cardLayout;
	/**
	 * The root is private and exposed only through getRoot, as the ViewBinding contract requires.
	 */
	@NonNull private final RelativeLayout rootView;

	/**
	 * Private, so instances come only from inflate, which has already checked every argument for
	 * null.
	 */
	private AlbumListBinding(@NonNull RelativeLayout rootView, @NonNull AlbumListLayout albumList,
		@NonNull FrameLayout albumContainer, @NonNull TextView emptyView,
		@NonNull SkyStateButton actionButton, @NonNull TextView titleView,
		@NonNull FrameLayout loadingContainer, @NonNull RecyclerView recyclerView,
		@NonNull Toolbar toolbar, @NonNull TextView subtitleView, @NonNull ImageView imageView,
		@NonNull CardLinearLayout cardLayout) {
		this.rootView = rootView;
		this.albumList = albumList;
		this.albumContainer = albumContainer;
		this.emptyView = emptyView;
		this.actionButton = actionButton;
		this.titleView = titleView;
		this.loadingContainer = loadingContainer;
		this.recyclerView = recyclerView;
		this.toolbar = toolbar;
		this.subtitleView = subtitleView;
		this.imageView = imageView;
		this.cardLayout = cardLayout;
	}

	@NonNull
	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static AlbumListBinding inflate(@NonNull LayoutInflater inflater) {
		// A null parent with attachToRoot false returns the layout's own root, detached and
		// without layout params from any parent. The caller must add it to a view hierarchy.
		View rootView = inflater.inflate(li.etc.mediapicker.PickerResources.LayoutIds.albumList, null, false);
		// id is set before each lookup, so when a lookup returns null it still holds that view's
		// ID as control falls through to the exception at the end.
		int id = li.etc.mediapicker.PickerResources.ViewIds.albumListLayout;
		// Field names do not always match IDs; albumList comes from the albumListLayout ID.
		AlbumListLayout albumList = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.albumListLayout);
		if (albumList != null) {
			id = li.etc.mediapicker.PickerResources.ViewIds.albumContainer;
			FrameLayout albumContainer = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.albumContainer);
			if (albumContainer != null) {
				id = li.etc.mediapicker.PickerResources.ViewIds.emptyView;
				TextView emptyView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.emptyView);
				if (emptyView != null) {
					id = li.etc.mediapicker.PickerResources.ViewIds.actionButton;
					SkyStateButton actionButton = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.actionButton);
					if (actionButton != null) {
						id = li.etc.mediapicker.PickerResources.ViewIds.titleView;
						TextView titleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.titleView);
						if (titleView != null) {
							id = li.etc.mediapicker.PickerResources.ViewIds.loadingContainer;
							FrameLayout loadingContainer = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.loadingContainer);
							if (loadingContainer != null) {
								id = li.etc.mediapicker.PickerResources.ViewIds.recyclerView;
								RecyclerView recyclerView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.recyclerView);
								if (recyclerView != null) {
									id = li.etc.mediapicker.PickerResources.ViewIds.toolbar;
									Toolbar toolbar = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.toolbar);
									if (toolbar != null) {
										id = li.etc.mediapicker.PickerResources.ViewIds.subtitleView;
										TextView subtitleView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.subtitleView);
										if (subtitleView != null) {
											id = li.etc.mediapicker.PickerResources.ViewIds.imageView;
											ImageView imageView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.imageView);
											if (imageView != null) {
												id = li.etc.mediapicker.PickerResources.ViewIds.cardLayout;
												CardLinearLayout cardLayout = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.cardLayout);
												if (cardLayout != null) {
													// The root is cast to RelativeLayout, so a layout
													// with any other root type fails here with a
													// ClassCastException.
													return new AlbumListBinding((RelativeLayout) rootView, albumList,
														albumContainer, emptyView, actionButton, titleView,
														loadingContainer, recyclerView, toolbar, subtitleView,
														imageView, cardLayout);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// getResourceName turns the numeric ID into its package:type/name form for the message.
		// For example, if only the toolbar is missing, the message names the toolbar ID, not the
		// first ID checked.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
