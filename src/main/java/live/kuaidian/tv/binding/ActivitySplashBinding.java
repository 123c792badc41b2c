/*
 * Binds the splash screen's ConstraintLayout root and its single FrameLayout, found under
 * ad_container_layout, to typed fields. inflate returns the binding, or throws
 * NullPointerException if that view is absent.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import live.kuaidian.tv.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainerLayout;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainerLayout) {
    this.rootView = rootView;
    this.adContainerLayout = adContainerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent and not attached, so installing getRoot() as the content
    // view is left to the caller.
    View rootView = inflater.inflate(R.layout.activity_splash, null, false);
    int id;
    missingId: {
      id = R.id.ad_container_layout;
      FrameLayout adContainerLayout = rootView.findViewById(id);
      if (adContainerLayout == null) {
        break missingId;
      }

      return new ActivitySplashBinding((ConstraintLayout) rootView, adContainerLayout);
    }
    // With only one lookup, reaching here always means ad_container_layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
