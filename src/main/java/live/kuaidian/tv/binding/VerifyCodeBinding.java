/*
 * Binds an inflated verification-code screen: a countdown text, a PasswordEditText input, a resend
 * button, a title and a toolbar under a FrameLayout root. bind checks them in a fixed order and
 * throws a NullPointerException naming the first absent id. The root is cast only after all five
 * are found.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import etc.theme.button.AppStyleButton;

import live.kuaidian.tv.R;
import live.kuaidian.tv.view.text.PasswordEditText;

/** 输入验证码 */
public final class VerifyCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView countDownView;

  @NonNull
  public final PasswordEditText inputViewVerify;

  @NonNull
  public final AppStyleButton resendView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final Toolbar toolbar;

  private VerifyCodeBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView countDownView, @NonNull PasswordEditText inputViewVerify,
      @NonNull AppStyleButton resendView, @NonNull TextView titleView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.countDownView = countDownView;
    this.inputViewVerify = inputViewVerify;
    this.resendView = resendView;
    this.titleView = titleView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // count_down_view is checked first; if it and toolbar are both absent, the message names
      // count_down_view.
      id = R.id.count_down_view;
      AppCompatTextView countDownView = rootView.findViewById(id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.input_view_verify;
      PasswordEditText inputViewVerify = rootView.findViewById(id);
      if (inputViewVerify == null) {
        break missingId;
      }

      id = R.id.resend_view;
      AppStyleButton resendView = rootView.findViewById(id);
      if (resendView == null) {
        break missingId;
      }

      id = R.id.title_view;
      // findViewById's generic result is cast on assignment, so a title_view that is not a
      // TextView throws ClassCastException here instead of reaching the missing-view path.
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Only a root that is a FrameLayout passes this cast; otherwise ClassCastException replaces
      // the missing-view message.
      return new VerifyCodeBinding((FrameLayout) rootView, countDownView, inputViewVerify,
          resendView, titleView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
