/*
 * Inflates the comment_input layout and holds its text entry, loading indicator, photo picker,
 * list, reply label and send button as non-null final fields. inflate is the only way to get an
 * instance. It checks six children in a fixed order and returns a holder rooted at the
 * FrameLayout, or throws a NullPointerException naming the first absent id. The caller owns the
 * returned root and must attach it itself.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.LoadingView;
import li.etc.skywidget.button.SkyStateButton;

import live.kuaidian.tv.R;

public final class CommentInputBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText editTextView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppCompatImageView pickPhotoView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView replyTextView;

  @NonNull
  public final SkyStateButton storyCommentSendView;

  private CommentInputBinding2(@NonNull FrameLayout rootView, @NonNull EditText editTextView,
      @NonNull LoadingView loadingView, @NonNull AppCompatImageView pickPhotoView,
      @NonNull RecyclerView recyclerView, @NonNull TextView replyTextView,
      @NonNull SkyStateButton storyCommentSendView) {
    this.rootView = rootView;
    this.editTextView = editTextView;
    this.loadingView = loadingView;
    this.pickPhotoView = pickPhotoView;
    this.recyclerView = recyclerView;
    this.replyTextView = replyTextView;
    this.storyCommentSendView = storyCommentSendView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentInputBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Passing parent with attachToRoot false lets the root take layout params from that parent
    // without being added to it. With a null parent no such params are made.
    View root = inflater.inflate(R.layout.comment_input, parent, false);
    int id;
    // A break from any check leaves this block with id set to the missing view's id and skips the
    // return below.
    missingId: {
      id = R.id.edit_text_view;
      EditText editTextView = root.findViewById(id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = root.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pick_photo_view;
      AppCompatImageView pickPhotoView = root.findViewById(id);
      if (pickPhotoView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = root.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reply_text_view;
      TextView replyTextView = root.findViewById(id);
      if (replyTextView == null) {
        break missingId;
      }

      id = R.id.story_comment_send_view;
      SkyStateButton storyCommentSendView = root.findViewById(id);
      if (storyCommentSendView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root throws
      // ClassCastException here.
      return new CommentInputBinding2((FrameLayout) root, editTextView, loadingView, pickPhotoView,
          recyclerView, replyTextView, storyCommentSendView);
    }
    // getResourceName turns the numeric id into its package:type/entry name. A missing
    // story_comment_send_view therefore reports a name ending in id/story_comment_send_view.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
