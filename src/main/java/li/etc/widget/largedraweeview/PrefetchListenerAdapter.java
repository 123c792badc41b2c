/*
 * A no-op PrefetchListener to subclass. onStart and onProgress are final and stay empty, so only
 * onSuccess and onFailure can be overridden.
 */
package li.etc.widget.largedraweeview;

import android.net.Uri;

import com.facebook.imageformat.ImageFormat;

public class PrefetchListenerAdapter implements PrefetchListener {

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public void onSuccess(Uri uri, ImageFormat image) {
    }

    @Override
    public void onFailure() {
    }

}
