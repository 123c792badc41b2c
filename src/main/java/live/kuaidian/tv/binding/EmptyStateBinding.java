/*
 * Wraps an empty-state screen whose root is a ConstraintLayout, giving typed access to a close
 * image, a done button, an image, a title and a guideline. bind looks up each child by ID in turn.
 * The first lookup that returns null ends the search and raises an error naming that ID. Otherwise
 * every view is stored once in public final fields.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

/**
 * @noinspection ALL
 */
public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final AppStyleButton done;

  @NonNull
  public final ImageView emptyImageView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout rootLayout;

  private EmptyStateBinding(@NonNull ConstraintLayout root, @NonNull ImageView close,
      @NonNull AppStyleButton done, @NonNull ImageView emptyImageView, @NonNull TextView emptyTitleView, @NonNull Guideline guideline,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = root;
    this.close = close;
    this.done = done;
    this.emptyImageView = emptyImageView;
    this.emptyTitleView = emptyTitleView;
    this.guideline = guideline;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // Keeps the ID of the latest lookup, so after a break it still names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.done;
      AppStyleButton done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.empty_image_view;
      ImageView emptyImageView = rootView.findViewById(id);
      if (emptyImageView == null) {
        break missingId;
      }

      id = R.id.empty_title_view;
      TextView emptyTitleView = rootView.findViewById(id);
      if (emptyTitleView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // This is the same object as the root given to the constructor, so rootLayout and getRoot()
      // return one instance. The cast throws ClassCastException when the root is not a
      // ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new EmptyStateBinding((ConstraintLayout) rootView, close, done, emptyImageView, emptyTitleView, guideline, rootLayout);
    }
    // For example, if R.id.done is absent, id still equals R.id.done here and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
