/*
 * Binds the role-album screen, whose root is a ConstraintLayout, to six typed child views: a
 * fragment container, an empty-state view, a RecyclerView, a toolbar with its title, and an upload
 * button. inflate inflates the layout detached and resolves each id in turn. It either returns a
 * complete binding or throws NullPointerException naming the first id it could not find.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.emptyview.EmptyView2;

public final class ActivityRoleAlbumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final EmptyView2 emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final AppStyleButton uploadButton;

  private ActivityRoleAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull EmptyView2 emptyView,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull AppStyleButton uploadButton) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.uploadButton = uploadButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoleAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes have no parent to resolve against
    // until it is attached, and the returned view belongs to no hierarchy yet.
    View rootView = inflater.inflate(R.layout.activity_role_album, null, false);
    int id;
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = rootView.findViewById(id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView2 emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The button is looked up under the id upload, not a name matching the field, so renaming
      // the field does not change which view is found.
      id = R.id.upload;
      AppStyleButton uploadButton = rootView.findViewById(id);
      if (uploadButton == null) {
        break missingId;
      }

      return new ActivityRoleAlbumBinding((ConstraintLayout) rootView, childFragmentContainer,
          emptyView, recyclerView, toolbar, toolbarTitle, uploadButton);
    }
    // This line is reached only through a break, so id holds the last id tried, which is the
    // missing one. getResourceName expands it into a package:type/entry string, for example one
    // ending in id/toolbar_title if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
