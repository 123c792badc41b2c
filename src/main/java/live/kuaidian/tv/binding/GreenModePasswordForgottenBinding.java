/*
 * Inflates dialog_green_mode_password_forgotten into a ConstraintLayout-rooted holder with a close
 * image, a done button, and message and title text views. Construction goes only through inflate,
 * which checks four children in order and throws on the first missing one.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;

public final class GreenModePasswordForgottenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final AppStyleButton doneButton;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView titleView;

  private GreenModePasswordForgottenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull AppStyleButton doneButton,
      @NonNull TextView messageView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.doneButton = doneButton;
    this.messageView = messageView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreenModePasswordForgottenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and its XML layout params are not resolved
    // against a container.
    View root = inflater.inflate(R.layout.dialog_green_mode_password_forgotten, null, false);
    int id;
    // Leaving this block by break skips the return, so reaching the code after it always means a
    // lookup returned null.
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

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

      id = R.id.title;
      TextView titleView = root.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new GreenModePasswordForgottenBinding((ConstraintLayout) root, closeView, doneButton,
          messageView, titleView);
    }
    // id still holds the failed lookup. For example, a missing title gives a message ending in
    // id/title, after the other three were found.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
