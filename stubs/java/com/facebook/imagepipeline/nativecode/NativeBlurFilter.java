// Stand-in for Fresco's NativeBlurFilter (com.facebook.imagepipeline.nativecode, AAR
// nativeimagefilters), whose blur runs in the native library "native-filters" that cannot load on
// the JVM. The same blur in place, done by Fresco's own Java IterativeBoxBlurFilter. The build
// keeps this class over the AAR's copy (pom.xml leaves that one out when it unpacks the AARs).
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;

public class NativeBlurFilter {

    public static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, iterations, blurRadius);
    }
}
