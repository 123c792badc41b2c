/*
 * Inflates the mobile captcha activity layout with no parent and wraps its root FrameLayout, which
 * getRoot and rootLayout both return as the same object. No child views are looked up, so the
 * binding never checks what the layout contains.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

/** 验证码 */
public final class AccountMobileCaptchaBinding implements ViewBinding {
  private final FrameLayout rootView;

  // The root layout, also exposed for direct access.
  public final FrameLayout rootLayout;

  private AccountMobileCaptchaBinding(FrameLayout rootView, FrameLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountMobileCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns a detached root with no parent-supplied
    // LayoutParams; the cast that follows throws ClassCastException if the layout root is not a
    // FrameLayout.
    View view = inflater.inflate(R.layout.activity_account_mobile_captcha, null, false);
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    FrameLayout rootView = (FrameLayout) view;
    return new AccountMobileCaptchaBinding(rootView, rootView);
  }
}
