/*
 * Gathers ten required child views of a ConstraintLayout screen: an image, three text views, a
 * loading FrameLayout, a Guideline, three SkyStateButtons and a Toolbar. bind resolves each one by
 * id, in alphabetical order of id, and builds the binding only when all are present. The first
 * absent id ends the search and is reported by name in a NullPointerException, so the views after
 * it are never looked up.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class GreenModeDeclarationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView bottomImageView;

  @NonNull
  public final TextView declarationView;

  @NonNull
  public final TextView greenModeDescView;

  @NonNull
  public final FrameLayout loadingView;

  /**
   * A Guideline is a ConstraintLayout helper, but it is still a View, so it is found by id and
   * required like the rest.
   */
  @NonNull
  public final Guideline middleGuideline;

  @NonNull
  public final SkyStateButton openView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final SkyStateButton tips1;

  @NonNull
  public final SkyStateButton tips2;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameters repeat types (three TextViews, three SkyStateButtons), so the argument order in
   * bind must match this list; a swapped pair compiles but binds the wrong view to a field.
   */
  private GreenModeDeclarationBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView bottomImageView, @NonNull TextView declarationView,
      @NonNull TextView greenModeDescView, @NonNull FrameLayout loadingView,
      @NonNull Guideline middleGuideline, @NonNull SkyStateButton openView,
      @NonNull TextView subtitleView, @NonNull SkyStateButton tips1, @NonNull SkyStateButton tips2,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomImageView = bottomImageView;
    this.declarationView = declarationView;
    this.greenModeDescView = greenModeDescView;
    this.loadingView = loadingView;
    this.middleGuideline = middleGuideline;
    this.openView = openView;
    this.subtitleView = subtitleView;
    this.tips1 = tips1;
    this.tips2 = tips2;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreenModeDeclarationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This lookup comes first, so a layout lacking bottom_image_view fails here and nothing else
      // is searched.
      id = R.id.bottom_image_view;
      SimpleDraweeView bottomImageView = rootView.findViewById(id);
      if (bottomImageView == null) {
        break missingId;
      }

      id = R.id.declaration_view;
      TextView declarationView = rootView.findViewById(id);
      if (declarationView == null) {
        break missingId;
      }

      id = R.id.green_mode_desc_view;
      TextView greenModeDescView = rootView.findViewById(id);
      if (greenModeDescView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      FrameLayout loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // The field type Guideline is enforced by the cast on assignment; a different view under
      // middle_guideline throws ClassCastException, not the NullPointerException below.
      id = R.id.middle_guideline;
      Guideline middleGuideline = rootView.findViewById(id);
      if (middleGuideline == null) {
        break missingId;
      }

      id = R.id.open_view;
      SkyStateButton openView = rootView.findViewById(id);
      if (openView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = rootView.findViewById(id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.tips_1;
      SkyStateButton tips1 = rootView.findViewById(id);
      if (tips1 == null) {
        break missingId;
      }

      // Example: if the layout has tips_1 but not tips_2, id is R.id.tips_2 at the break, and
      // toolbar is never checked.
      id = R.id.tips_2;
      SkyStateButton tips2 = rootView.findViewById(id);
      if (tips2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so it must be a ConstraintLayout or a
      // subclass of it.
      return new GreenModeDeclarationBinding((ConstraintLayout) rootView, bottomImageView,
          declarationView, greenModeDescView, loadingView, middleGuideline, openView, subtitleView,
          tips1, tips2, toolbar);
    }
    // The message comes from whichever id was assigned last before the break, which is always the
    // one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
