/*
 * Binds the item_role_album_preview layout, whose root view is a LargeDraweeView with no
 * separately bound children, so getRoot is the only accessor.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.widget.largedraweeview.LargeDraweeView;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_role_album_preview layout file.
 */
public final class RoleAlbumPreviewBinding implements ViewBinding {
  @NonNull
  private final LargeDraweeView root;

  private RoleAlbumPreviewBinding(@NonNull LargeDraweeView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public LargeDraweeView getRoot() {
    return root;
  }

  @NonNull
  public static RoleAlbumPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_role_album_preview, parent, false);
    // Guards the cast below: a null result throws a NullPointerException with the message
    // "rootView", while a non-null root of another class fails the cast with ClassCastException.
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    return new RoleAlbumPreviewBinding((LargeDraweeView) view);
  }
}
