/*
 * Inflates the large-gallery activity layout with no parent and binds five required children of
 * its FrameLayout root. Among them are a MultiTouchViewPager with a CircleIndicator and a
 * TransitionLayout. Lookups run under the root in a fixed order, and the first missing id aborts
 * with a NullPointerException that names it.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.MultiTouchViewPager;
import li.etc.skywidget.button.SkyStateImageView;
import li.etc.widget.largedraweeview.TransitionLayout;

import live.kuaidian.tv.R;

import me.relex.circleindicator.CircleIndicator;

public final class ActivityLargeGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so any widget declared with background_view satisfies this lookup.
   */
  @NonNull
  public final View background;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final SkyStateImageView save;

  @NonNull
  public final TransitionLayout transitionLayout;

  @NonNull
  public final MultiTouchViewPager viewPager;

  private ActivityLargeGalleryBinding(@NonNull FrameLayout rootView, @NonNull View background,
      @NonNull CircleIndicator indicator, @NonNull SkyStateImageView save,
      @NonNull TransitionLayout transitionLayout, @NonNull MultiTouchViewPager viewPager) {
    this.rootView = rootView;
    this.background = background;
    this.indicator = indicator;
    this.save = save;
    this.transitionLayout = transitionLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLargeGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_large_gallery, null, false);
    int id;
    // id always names the lookup in progress, so a break reports exactly which of the five views
    // is absent.
    missingId: {
      id = R.id.background_view;
      View background = root.findViewById(R.id.background_view);
      if (background == null) {
        break missingId;
      }

      id = R.id.indicator_view;
      CircleIndicator indicator = root.findViewById(R.id.indicator_view);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.save_view;
      SkyStateImageView save = root.findViewById(R.id.save_view);
      if (save == null) {
        break missingId;
      }

      // The id spells Layout with a capital L; resource ids are case-sensitive, so the layout must
      // declare exactly transition_Layout.
      id = R.id.transition_Layout;
      TransitionLayout transitionLayout = root.findViewById(R.id.transition_Layout);
      if (transitionLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      MultiTouchViewPager viewPager = root.findViewById(R.id.view_pager);
      if (viewPager == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout for this cast.
      return new ActivityLargeGalleryBinding((FrameLayout) root, background, indicator, save,
          transitionLayout, viewPager);
    }
    // Reached on the first null lookup; for example, a missing view_pager yields its resource name
    // in the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
