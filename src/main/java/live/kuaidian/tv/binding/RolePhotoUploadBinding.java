/*
 * Inflates dialog_role_photo_upload, optionally against a parent, into a FrameLayout-rooted holder
 * that exposes only a close image. inflate throws a NullPointerException naming close_view if that
 * view is absent.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class RolePhotoUploadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  private RolePhotoUploadBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView closeView) {
    this.rootView = rootView;
    this.closeView = closeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RolePhotoUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // A non-null parent only supplies layout params. With attachToRoot false the root is not added
    // to it, so the caller must add it.
    View root = inflater.inflate(R.layout.dialog_role_photo_upload, parent, false);
    int id;
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after close_view was
      // found.
      return new RolePhotoUploadBinding((FrameLayout) root, closeView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
