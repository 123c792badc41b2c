/*
 * Inflates the crop screen layout and collects its cancel and done text views, its crop image view
 * and its rotate image view into one holder. inflate looks up each view by ID in a fixed order. It
 * returns a binding once all four exist, and otherwise throws, naming the first ID it could not
 * find. getRoot then returns the inflated LinearLayout for use as the screen content.
 */
package live.kuaidian.tv.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.edmodo.cropper.CropImageView;

import live.kuaidian.tv.R;

public final class CropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final CropImageView cropView;

  @NonNull
  public final TextView doneView;

  @NonNull
  public final ImageView rotateView;

  private CropBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelView,
      @NonNull CropImageView cropView, @NonNull TextView doneView, @NonNull ImageView rotateView) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.cropView = cropView;
    this.doneView = doneView;
    this.rotateView = rotateView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes in the XML are not applied, and the caller
    // gets a detached view to set as content.
    View root = inflater.inflate(R.layout.activity_crop, null, false);
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancelView = root.findViewById(R.id.cancel);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.crop_view;
      CropImageView cropView = root.findViewById(R.id.crop_view);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.done;
      TextView doneView = root.findViewById(R.id.done);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.rotate;
      ImageView rotateView = root.findViewById(R.id.rotate);
      if (rotateView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new CropBinding((LinearLayout) root, cancelView, cropView, doneView, rotateView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
