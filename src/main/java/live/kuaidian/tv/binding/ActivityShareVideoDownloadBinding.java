/*
 * Binds a FrameLayout-rooted screen holding a close icon, a CircularProgressIndicator and a text
 * view to typed fields. inflate inflates the layout detached and resolves the three ids in order.
 * It returns the binding, or throws NullPointerException naming the first id that was not found.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import live.kuaidian.tv.R;

public final class ActivityShareVideoDownloadBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView textView;

  private ActivityShareVideoDownloadBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView closeView, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.progressBar = progressBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareVideoDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    View rootView = inflater.inflate(R.layout.activity_share_video_download, null, false);
    int id;
    missingId: {
      // close_view is searched first, then progress_bar, then text_view, so a layout missing
      // several of them reports only the earliest in that order.
      id = R.id.close_view;
      AppCompatImageView closeView = rootView.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout.
      return new ActivityShareVideoDownloadBinding((FrameLayout) rootView, closeView, progressBar,
          textView);
    }
    // id is the last one tried, which is the missing one, expanded to its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
