/*
 * Binds item_notify_page_liked, a RelativeLayout row with avatar, name, role and collection
 * labels, a time field and a quote card with text, an image and an image count. Its nine fields
 * have the same names, ids and types as the matching fields of NotifyPageCommentBinding, which
 * adds comment text, a MultipleDraweeView and a reply button. inflate checks the nine children in
 * alphabetical id order and returns a binding only when all exist, otherwise it throws with the
 * first missing id's name.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import li.etc.skywidget.button.SkyStateButton;
import li.etc.skywidget.cardlayout.CardConstraintLayout;

import live.kuaidian.tv.R;

public final class NotifyPageLikedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyStateButton collectionLabelView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final SkyStateButton quoteImageCountView;

  @NonNull
  public final SimpleDraweeView quoteImageView;

  @NonNull
  public final CardConstraintLayout quoteLayout;

  @NonNull
  public final TextView quoteTextView;

  @NonNull
  public final SkyStateButton roleLabelView;

  @NonNull
  public final TextView timeView;

  private NotifyPageLikedBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView avatarView, @NonNull SkyStateButton collectionLabelView,
      @NonNull TextView nameView, @NonNull SkyStateButton quoteImageCountView,
      @NonNull SimpleDraweeView quoteImageView, @NonNull CardConstraintLayout quoteLayout,
      @NonNull TextView quoteTextView, @NonNull SkyStateButton roleLabelView,
      @NonNull TextView timeView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.collectionLabelView = collectionLabelView;
    this.nameView = nameView;
    this.quoteImageCountView = quoteImageCountView;
    this.quoteImageView = quoteImageView;
    this.quoteLayout = quoteLayout;
    this.quoteTextView = quoteTextView;
    this.roleLabelView = roleLabelView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyPageLikedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated unattached; parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.item_notify_page_liked, parent, false);
    // id is overwritten before every lookup and left at the failing one by break.
    int id;
    missingId: {
      id = R.id.avatar_view;
      SimpleDraweeView avatarView = root.findViewById(R.id.avatar_view);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.collection_label_view;
      SkyStateButton collectionLabelView = root.findViewById(R.id.collection_label_view);
      if (collectionLabelView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = root.findViewById(R.id.name_view);
      if (nameView == null) {
        break missingId;
      }

      // The quote views are found from the row root, not from quoteLayout, so they need not be its
      // direct children for these lookups to pass.
      id = R.id.quote_image_count_view;
      SkyStateButton quoteImageCountView = root.findViewById(R.id.quote_image_count_view);
      if (quoteImageCountView == null) {
        break missingId;
      }

      id = R.id.quote_image_view;
      SimpleDraweeView quoteImageView = root.findViewById(R.id.quote_image_view);
      if (quoteImageView == null) {
        break missingId;
      }

      id = R.id.quote_layout;
      CardConstraintLayout quoteLayout = root.findViewById(R.id.quote_layout);
      if (quoteLayout == null) {
        break missingId;
      }

      id = R.id.quote_text_view;
      TextView quoteTextView = root.findViewById(R.id.quote_text_view);
      if (quoteTextView == null) {
        break missingId;
      }

      id = R.id.role_label_view;
      SkyStateButton roleLabelView = root.findViewById(R.id.role_label_view);
      if (roleLabelView == null) {
        break missingId;
      }

      id = R.id.time_view;
      TextView timeView = root.findViewById(R.id.time_view);
      if (timeView == null) {
        break missingId;
      }

      // Ten arguments in constructor order; three SkyStateButtons, three TextViews and two
      // SimpleDraweeViews are interchangeable to the compiler, so a swap mislabels fields
      // silently. The cast needs a RelativeLayout root.
      return new NotifyPageLikedBinding((RelativeLayout) root, avatarView, collectionLabelView,
          nameView, quoteImageCountView, quoteImageView, quoteLayout, quoteTextView, roleLabelView,
          timeView);
    }
    // getResourceName gives the full name, e.g. "<package>:id/quote_layout" when that card is the
    // first view missing.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
