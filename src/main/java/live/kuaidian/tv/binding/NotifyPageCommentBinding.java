/*
 * Binds item_notify_page_comment, a RelativeLayout row with avatar, name, role and collection
 * labels, comment text, a MultipleDraweeView, a reply button, a time field and a quote card
 * holding text, an image and an image count. inflate resolves the twelve children in alphabetical
 * id order and throws naming the first absent one, so a binding exists only with every field set.
 * Its fields are those of NotifyPageLikedBinding, with the same ids and types, plus commentView,
 * multiImageView and replyView, so code shared by both row types can count only on the common
 * nine.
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
import live.kuaidian.tv.view.media.MultipleDraweeView;

public final class NotifyPageCommentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView avatarView;

  @NonNull
  public final SkyStateButton collectionLabelView;

  @NonNull
  public final TextView commentView;

  @NonNull
  public final MultipleDraweeView multiImageView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final SkyStateButton quoteImageCountView;

  @NonNull
  public final SimpleDraweeView quoteImageView;

  /**
   * quoteLayout is bound as the card itself; its text, image and count views are separate fields
   * found from the row root, not from this card.
   */
  @NonNull
  public final CardConstraintLayout quoteLayout;

  @NonNull
  public final TextView quoteTextView;

  @NonNull
  public final SkyStateButton replyView;

  @NonNull
  public final SkyStateButton roleLabelView;

  @NonNull
  public final TextView timeView;

  private NotifyPageCommentBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView avatarView, @NonNull SkyStateButton collectionLabelView,
      @NonNull TextView commentView, @NonNull MultipleDraweeView multiImageView,
      @NonNull TextView nameView, @NonNull SkyStateButton quoteImageCountView,
      @NonNull SimpleDraweeView quoteImageView, @NonNull CardConstraintLayout quoteLayout,
      @NonNull TextView quoteTextView, @NonNull SkyStateButton replyView,
      @NonNull SkyStateButton roleLabelView, @NonNull TextView timeView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.collectionLabelView = collectionLabelView;
    this.commentView = commentView;
    this.multiImageView = multiImageView;
    this.nameView = nameView;
    this.quoteImageCountView = quoteImageCountView;
    this.quoteImageView = quoteImageView;
    this.quoteLayout = quoteLayout;
    this.quoteTextView = quoteTextView;
    this.replyView = replyView;
    this.roleLabelView = roleLabelView;
    this.timeView = timeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyPageCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated unattached; parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.item_notify_page_comment, parent, false);
    // id is set before each lookup, so after a break it names the first view that was not found.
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

      id = R.id.comment_view;
      TextView commentView = root.findViewById(R.id.comment_view);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.multi_image_view;
      // The assignment casts to MultipleDraweeView, so a plain image view under multi_image_view
      // throws ClassCastException.
      MultipleDraweeView multiImageView = root.findViewById(R.id.multi_image_view);
      if (multiImageView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = root.findViewById(R.id.name_view);
      if (nameView == null) {
        break missingId;
      }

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

      id = R.id.reply_view;
      SkyStateButton replyView = root.findViewById(R.id.reply_view);
      if (replyView == null) {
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

      // Thirteen arguments in constructor order; four are SkyStateButtons, four TextViews and two
      // SimpleDraweeViews, so swapping two of one type compiles but mislabels fields. The cast
      // needs a RelativeLayout root.
      return new NotifyPageCommentBinding((RelativeLayout) root, avatarView, collectionLabelView,
          commentView, multiImageView, nameView, quoteImageCountView, quoteImageView, quoteLayout,
          quoteTextView, replyView, roleLabelView, timeView);
    }
    // Example: if time_view alone were absent, all eleven earlier lookups pass and the message
    // ends in ":id/time_view".
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
