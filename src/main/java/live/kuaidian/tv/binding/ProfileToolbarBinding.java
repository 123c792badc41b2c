/*
 * Binds a toolbar that comes in two forms, chosen at bind time by which buttons the tree holds.
 * bind first requires profile_name_view, then probes for close. If close is found it also requires
 * more and builds the first form; if not, it requires the battery, edit and settings buttons and
 * builds the second form. Each constructor sets the fields of the other form to null, so callers
 * must null-check those nullable fields, while profileNameView and the root are always set.
 */
package live.kuaidian.tv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.button.SkyStateImageView;

import live.kuaidian.tv.R;

/**
 * Holds the views of the profile toolbar (toolbar_layout). Another user's profile has close and
 * more buttons; the user's own page has the battery, edit and settings buttons instead. The
 * buttons of the other kind are null.
 */
public final class ProfileToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @Nullable
  public final SkyStateImageView closeView;

  @Nullable
  public final SkyStateImageView moreView;

  @Nullable
  public final SkyStateImageView boostBatteryView;

  @Nullable
  public final SkyStateImageView profileEdit;

  @NonNull
  public final TextView profileNameView;

  @Nullable
  public final SkyStateImageView setting;

  /**
   * The toolbar of another user's profile.
   */
  ProfileToolbarBinding(@NonNull FrameLayout rootView, @NonNull SkyStateImageView closeView,
      @NonNull SkyStateImageView moreView, @NonNull TextView profileNameView) {
    // Fields of the own-page form stay null here; callers tell the forms apart by checking
    // closeView or boostBatteryView for null.
    this.rootView = rootView;
    this.closeView = closeView;
    this.moreView = moreView;
    this.boostBatteryView = null;
    this.profileEdit = null;
    this.profileNameView = profileNameView;
    this.setting = null;
  }

  /**
   * The toolbar of the user's own page.
   */
  ProfileToolbarBinding(@NonNull FrameLayout rootView, @NonNull SkyStateImageView boostBatteryView,
      @NonNull SkyStateImageView profileEdit, @NonNull TextView profileNameView,
      @NonNull SkyStateImageView setting) {
    // closeView and moreView stay null here, so code that uses them must check for null first.
    this.rootView = rootView;
    this.closeView = null;
    this.moreView = null;
    this.boostBatteryView = boostBatteryView;
    this.profileEdit = profileEdit;
    this.profileNameView = profileNameView;
    this.setting = setting;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds either kind: a toolbar with a close button is taken for another user's profile, any
   * other for the user's own page.
   */
  @NonNull
  public static ProfileToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Required by both forms, so it is checked before the branch; a tree without it fails naming
      // profile_name_view whichever form it is.
      id = R.id.profile_name_view;
      TextView profileNameView = rootView.findViewById(id);
      if (profileNameView == null) {
        break missingId;
      }

      // This lookup does not set id, because a missing close button is not an error and only
      // selects the branch. For example, a tree with close but no more fails naming more, while a
      // tree with neither close nor boost_battery_view fails naming boost_battery_view and never
      // close.
      SkyStateImageView closeView = rootView.findViewById(R.id.close);
      if (closeView != null) {
        id = R.id.more;
        SkyStateImageView moreView = rootView.findViewById(id);
        if (moreView == null) {
          break missingId;
        }
        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new ProfileToolbarBinding((FrameLayout) rootView, closeView, moreView,
            profileNameView);
      }

      // From here on the tree is treated as the own-page form; a more button present without close
      // is ignored and moreView stays null.
      id = R.id.boost_battery_view;
      SkyStateImageView boostBatteryView = rootView.findViewById(id);
      if (boostBatteryView == null) {
        break missingId;
      }

      id = R.id.profile_edit;
      SkyStateImageView profileEdit = rootView.findViewById(id);
      if (profileEdit == null) {
        break missingId;
      }

      id = R.id.setting;
      SkyStateImageView setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      return new ProfileToolbarBinding((FrameLayout) rootView, boostBatteryView, profileEdit,
          profileNameView, setting);
    }
    // id is the last one set before the break, so it names profile_name_view, more, or one of the
    // own-page ids, depending on where the lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
