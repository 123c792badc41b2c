/*
 * Binds the search screen to its close and done controls, a text field with a clear icon, and two
 * FrameLayout containers, one for recommendations and one for results. inflate resolves the six
 * ids in order. It returns a fully populated binding, or throws NullPointerException carrying the
 * resource name of the first absent view. The ConstraintLayout root is exposed through getRoot.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final SkyStateButton doneButton;

  @NonNull
  public final AppCompatImageView searchCleanView;

  @NonNull
  public final FrameLayout searchRecommendContainer;

  @NonNull
  public final FrameLayout searchResultContainer;

  @NonNull
  public final EditText searchTextView;

  private ActivitySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull SkyStateButton doneButton,
      @NonNull AppCompatImageView searchCleanView,
      @NonNull FrameLayout searchRecommendContainer, @NonNull FrameLayout searchResultContainer,
      @NonNull EditText searchTextView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.doneButton = doneButton;
    this.searchCleanView = searchCleanView;
    this.searchRecommendContainer = searchRecommendContainer;
    this.searchResultContainer = searchResultContainer;
    this.searchTextView = searchTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the returned root is detached, and its layout_ attributes take effect
    // only once it is attached somewhere.
    View rootView = inflater.inflate(R.layout.activity_search, null, false);
    int id;
    missingId: {
      // The close view and done button are found under the ids close and done, which differ from
      // their field names, so a layout edit has to keep those ids.
      id = R.id.close;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.done;
      SkyStateButton doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.search_clean_view;
      AppCompatImageView searchCleanView = rootView.findViewById(id);
      if (searchCleanView == null) {
        break missingId;
      }

      id = R.id.search_recommend_container;
      FrameLayout searchRecommendContainer = rootView.findViewById(id);
      if (searchRecommendContainer == null) {
        break missingId;
      }

      id = R.id.search_result_container;
      FrameLayout searchResultContainer = rootView.findViewById(id);
      if (searchResultContainer == null) {
        break missingId;
      }

      id = R.id.search_text_view;
      EditText searchTextView = rootView.findViewById(id);
      if (searchTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the layout's root element
      // to be a ConstraintLayout.
      return new ActivitySearchBinding((ConstraintLayout) rootView, closeView, doneButton,
          searchCleanView, searchRecommendContainer, searchResultContainer, searchTextView);
    }
    // Example: if search_text_view were absent, the first five lookups pass, id is left at
    // R.id.search_text_view, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
