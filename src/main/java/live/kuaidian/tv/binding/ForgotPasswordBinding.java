/*
 * Collects five required views of a ConstraintLayout screen: a PasswordEditText, three TextViews
 * and a Toolbar. bind looks them up by id, in alphabetical order of id, and stops at the first one
 * absent, reporting it by resource name through a NullPointerException. Otherwise it passes every
 * reference to the private constructor, whose final fields stay fixed for the binding's life.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.text.PasswordEditText;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class ForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PasswordEditText editTextView;

  @NonNull
  public final TextView forgotView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores the references without checks; bind reaches this call only after each lookup returned
   * non-null.
   */
  private ForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull PasswordEditText editTextView, @NonNull TextView forgotView,
      @NonNull TextView subtitleView, @NonNull TextView titleView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.editTextView = editTextView;
    this.forgotView = forgotView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // When several views are absent, only the earliest in this order is named, so once
      // edit_text_view is restored the next run may report forgot_view.
      id = R.id.edit_text_view;
      PasswordEditText editTextView = rootView.findViewById(id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.forgot_view;
      TextView forgotView = rootView.findViewById(id);
      if (forgotView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Three arguments share the TextView type, so their order here must follow the parameter
      // order; a swap would compile but cross the fields.
      return new ForgotPasswordBinding((ConstraintLayout) rootView, editTextView, forgotView,
          subtitleView, titleView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
