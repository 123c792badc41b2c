/*
 * Inflates item_role_album, whose root is a CardFrameLayout, and binds its single SimpleDraweeView
 * child so callers need not search the tree for it.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.cardlayout.CardFrameLayout;

import live.kuaidian.tv.R;

/**
 * The binding class for the item_role_album layout file.
 */
public final class RoleAlbumBinding implements ViewBinding {
  @NonNull
  private final CardFrameLayout root;

  @NonNull
  public final SimpleDraweeView imageView;

  private RoleAlbumBinding(@NonNull CardFrameLayout root, @NonNull SimpleDraweeView imageView) {
    this.root = root;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public CardFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoleAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_role_album, parent, false);
    int id;
    // With one required child the labeled block has one exit. Either image_view is found and the
    // binding is returned, or id still holds R.id.image_view and the code below throws, naming it.
    missingId: {
      id = R.id.image_view;
      SimpleDraweeView imageView = view.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      return new RoleAlbumBinding((CardFrameLayout) view, imageView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
