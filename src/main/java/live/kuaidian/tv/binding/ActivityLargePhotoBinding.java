/*
 * Binds the large-photo screen's layout to typed view references. inflate builds the view tree,
 * then looks up the background, image, save and transition views by id in that order. It calls the
 * private constructor only when all four are found. Otherwise it throws a NullPointerException
 * carrying the resource name of the first id it could not find, so a caller never receives a
 * binding with a null field.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateImageView;
import li.etc.widget.largedraweeview.LargeDraweeView;
import li.etc.widget.largedraweeview.TransitionLayout;

import live.kuaidian.tv.R;

public final class ActivityLargePhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final LargeDraweeView imageView;

  @NonNull
  public final SkyStateImageView saveView;

  @NonNull
  public final TransitionLayout transitionLayout;

  private ActivityLargePhotoBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView,
      @NonNull LargeDraweeView imageView, @NonNull SkyStateImageView saveView,
      @NonNull TransitionLayout transitionLayout) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.imageView = imageView;
    this.saveView = saveView;
    this.transitionLayout = transitionLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLargePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own root view, detached, and
    // attaching it is left to the caller.
    View rootView = inflater.inflate(R.layout.activity_large_photo, null, false);
    int id;
    // Each step writes id before searching, so after a failed lookup breaks out of this block, id
    // still names the missing view and the later views are never searched.
    missingId: {
      id = R.id.background_view;
      View backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.image_view;
      LargeDraweeView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.save_view;
      SkyStateImageView saveView = rootView.findViewById(id);
      if (saveView == null) {
        break missingId;
      }

      id = R.id.transition_layout;
      TransitionLayout transitionLayout = rootView.findViewById(id);
      if (transitionLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root type
      // throws ClassCastException here.
      return new ActivityLargePhotoBinding((FrameLayout) rootView, backgroundView, imageView,
          saveView, transitionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
