/*
 * Inflates dialog_green_mode_open and exposes its close image, done button, message and title text
 * and an open button as final fields of a ConstraintLayout-rooted holder. inflate finds the five
 * children in order and throws a NullPointerException naming the first one absent.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;
import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class GreenModeOpenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppStyleButton doneButton;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final SkyStateButton openView;

  @NonNull
  public final TextView titleView;

  private GreenModeOpenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppStyleButton doneButton,
      @NonNull TextView messageView, @NonNull SkyStateButton openView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.doneButton = doneButton;
    this.messageView = messageView;
    this.openView = openView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreenModeOpenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached; the caller must attach it.
    View root = inflater.inflate(R.layout.dialog_green_mode_open, null, false);
    int id;
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      // The layout id done feeds doneButton. Ids such as close_view, message and title also appear
      // in other layouts, but each lookup searches only this inflated tree.
      id = R.id.done;
      AppStyleButton doneButton = root.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageView = root.findViewById(id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.open_view;
      SkyStateButton openView = root.findViewById(id);
      if (openView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = root.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new GreenModeOpenBinding((ConstraintLayout) root, closeView, doneButton, messageView,
          openView, titleView);
    }
    // For example, a missing open_view means close_view, done and message were found, and the
    // message ends in id/open_view.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
