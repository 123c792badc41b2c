package li.etc.widget.largedraweeview;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;

/**
 * One image for the large viewer: the full image, an optional low-res image shown while it loads,
 * its natural size, and the screen rect and corner radius of the thumbnail it opens from.
 */
public final class DraweeImage implements Parcelable {
    private final Uri imageUri;
    private final Uri lowResUri;
    private final int width;
    private final int height;
    /**
     * Null when no source view was given; the viewer then fades instead of growing from a rect.
     */
    private final Rect rect;
    private final float radius;

    private DraweeImage(Uri imageUri, Uri lowResUri, int width, int height, Rect rect, float radius) {
        this.imageUri = imageUri;
        this.lowResUri = lowResUri;
        this.width = width;
        this.height = height;
        this.rect = rect;
        this.radius = radius;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Uri getUri() {
        return imageUri;
    }

    public Uri getLowResUri() {
        return lowResUri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getRect() {
        return rect;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(lowResUri, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(rect, flags);
        dest.writeFloat(radius);
    }

    public static final Creator<DraweeImage> CREATOR = new Creator<DraweeImage>() {
        @Override
        public DraweeImage createFromParcel(Parcel in) {
            ClassLoader loader = DraweeImage.class.getClassLoader();
            return new DraweeImage(in.readParcelable(loader), in.readParcelable(loader), in.readInt(), in.readInt(),
                    in.readParcelable(loader), in.readFloat());
        }

        @Override
        public DraweeImage[] newArray(int size) {
            return new DraweeImage[size];
        }
    };

    public static final class Builder {
        private Uri imageUri;
        private Uri lowResUri;
        private int width;
        private int height;
        private View view;

        public Builder setUri(Uri uri) {
            imageUri = uri;
            return this;
        }

        public Builder setUrl(String url) {
            return setUri(parse(url));
        }

        public Builder setLowResUrl(Uri uri) {
            lowResUri = uri;
            return this;
        }

        public Builder setLowResUrl(String url) {
            return setLowResUrl(parse(url));
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The view the image opens from. Its screen rect and, for a drawee with rounded corners or
         * a round image, its corner radius are read when the image is built.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public DraweeImage build() {
            Rect rect = null;
            float radius = 0f;
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                if (view instanceof DraweeView && ((DraweeView<?>) view).getHierarchy() instanceof GenericDraweeHierarchy) {
                    RoundingParams params = ((GenericDraweeHierarchy) ((DraweeView<?>) view).getHierarchy()).getRoundingParams();
                    if (params != null && params.getRoundAsCircle()) {
                        radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
                    } else if (params != null && params.getCornersRadii() != null) {
                        radius = params.getCornersRadii()[0];
                    }
                }
            }
            return new DraweeImage(imageUri, lowResUri, width, height, rect, radius);
        }

        private static Uri parse(String url) {
            return url == null ? null : Uri.parse(url);
        }
    }
}
