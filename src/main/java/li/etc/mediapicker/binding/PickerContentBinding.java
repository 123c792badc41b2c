/*
 * Binds the picker content screen from an existing root view. The section under the albumContainer
 * ID becomes a FolderBinding. The media list and toolbar layout are then looked up on the root,
 * and the toolbar layout is wrapped by ToolbarBinding.bind. A missing view throws a
 * NullPointerException naming its ID.
 */
package li.etc.mediapicker.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class PickerContentBinding implements ViewBinding {
	@NonNull public final FolderBinding folderItem;
	@NonNull public final RecyclerView mediaList;
	@NonNull private final FrameLayout rootLayout;
	@NonNull public final ToolbarBinding toolbarLayout;

	private PickerContentBinding(@NonNull FrameLayout rootLayout, @NonNull FolderBinding folderItem,
		@NonNull RecyclerView mediaList, @NonNull ToolbarBinding toolbarLayout) {
		this.rootLayout = rootLayout;
		this.folderItem = folderItem;
		this.mediaList = mediaList;
		this.toolbarLayout = toolbarLayout;
	}

	@NonNull
	@Override
	public FrameLayout getRoot() {
		return rootLayout;
	}

	@NonNull
	public static PickerContentBinding bind(@NonNull View rootView) {
		// Two trackers are used: id for lookups on the root and folderId for lookups inside the
		// folder section. Each failure path reports the ID from the view it searched.
		int id = li.etc.mediapicker.PickerResources.ViewIds.albumContainer;
		View folderItemView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.albumContainer);
		if (folderItemView != null) {
			int folderId = li.etc.mediapicker.PickerResources.ViewIds.checkView;
			AppCompatCheckedTextView checkedText = folderItemView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.checkView);
			if (checkedText != null) {
				folderId = li.etc.mediapicker.PickerResources.ViewIds.folderList;
				RecyclerView folderList = folderItemView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.folderList);
				if (folderList != null) {
					// The folder section must be a LinearLayout. FolderBinding is built before the
					// root lookups continue, so a missing media list still throws after this
					// point.
					FolderBinding folderItem = new FolderBinding((LinearLayout) folderItemView, checkedText, folderList);
					id = li.etc.mediapicker.PickerResources.ViewIds.recyclerView;
					RecyclerView mediaList = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.recyclerView);
					if (mediaList != null) {
						id = li.etc.mediapicker.PickerResources.ViewIds.toolbarLayout;
						View toolbarLayoutView = rootView.findViewById(li.etc.mediapicker.PickerResources.ViewIds.toolbarLayout);
						if (toolbarLayoutView != null) {
							// ToolbarBinding.bind checks its own children and throws its own
							// exception for a missing one.
							ToolbarBinding toolbarLayout = ToolbarBinding.bind(toolbarLayoutView);
							return new PickerContentBinding((FrameLayout) rootView, folderItem, mediaList, toolbarLayout);
						}
					}
					// Reached when the media list or the toolbar layout is missing.
					String missingRootId = rootView.getResources().getResourceName(id);
					throw new NullPointerException("Missing required view with ID: ".concat(missingRootId));
				}
			}
			// Reached when the checked text or the folder list inside the folder section is
			// missing.
			String missingFolderId = folderItemView.getResources().getResourceName(folderId);
			throw new NullPointerException("Missing required view with ID: ".concat(missingFolderId));
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
