/*
 * Binds an already-inflated number-input screen. bind looks up the input field, next button, title
 * and toolbar under a given root and keeps them as final fields. Lookups run in a fixed order and
 * stop at the first missing view, whose resource name goes into a NullPointerException. The root
 * FrameLayout is stored twice: as rootView for getRoot and as root.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateImageView;

import live.kuaidian.tv.R;

/** 输入号码 */
public final class InputNumberBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText inputViewNumber;

  @NonNull
  public final SkyStateImageView nextView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final Toolbar toolbar;

  private InputNumberBinding(@NonNull FrameLayout rootView, @NonNull EditText inputViewNumber,
      @NonNull SkyStateImageView nextView, @NonNull FrameLayout root,
      @NonNull AppCompatTextView titleView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.inputViewNumber = inputViewNumber;
    this.nextView = nextView;
    this.root = root;
    this.titleView = titleView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputNumberBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.input_view_number;
      EditText inputViewNumber = rootView.findViewById(id);
      if (inputViewNumber == null) {
        break missingId;
      }

      id = R.id.next;
      SkyStateImageView nextView = rootView.findViewById(id);
      if (nextView == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a FrameLayout fails with
      // ClassCastException only after the input field and next button were found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.title_view;
      AppCompatTextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new InputNumberBinding(root, inputViewNumber, nextView, root,
          titleView, toolbar);
    }
    // For example, if next is absent, id still holds R.id.next, and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
