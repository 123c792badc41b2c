/*
 * Inflates the web view dialog and binds its close button, toolbar layout, toolbar title and a
 * FrameLayout container under a CornerLinearLayout root. The container is only looked up, and this
 * binding adds no child to it. Lookups stop at the first missing id, which becomes the
 * NullPointerException message.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import li.etc.skywidget.corners.CornerLinearLayout;

import live.kuaidian.tv.R;

public final class WebviewBinding implements ViewBinding {
  @NonNull
  private final CornerLinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeView;

  @NonNull
  public final FrameLayout toolbarLayout;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final FrameLayout webviewContainer;

  private WebviewBinding(@NonNull CornerLinearLayout rootView, @NonNull AppCompatImageView closeView,
      @NonNull FrameLayout toolbarLayout, @NonNull TextView toolbarTitle,
      @NonNull FrameLayout webviewContainer) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.toolbarLayout = toolbarLayout;
    this.toolbarTitle = toolbarTitle;
    this.webviewContainer = webviewContainer;
  }

  @Override
  @NonNull
  public CornerLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root has no parent-derived LayoutParams and is not
    // attached.
    View root = inflater.inflate(R.layout.dialog_webview, null, false);
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.close_view;
      AppCompatImageView closeView = root.findViewById(id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = root.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = root.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // webview_container is the last check; when only it is missing, the message names
      // webview_container.
      id = R.id.webview_container;
      FrameLayout webviewContainer = root.findViewById(id);
      if (webviewContainer == null) {
        break missingId;
      }

      // The root must be a CornerLinearLayout; any other type throws ClassCastException after all
      // four lookups pass.
      return new WebviewBinding((CornerLinearLayout) root, closeView, toolbarLayout,
          toolbarTitle, webviewContainer);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
