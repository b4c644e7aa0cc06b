// Stand-in for the image picker library's crop settings (the library is not served): what
// ImagePicker applies to the picked image.
package com.linchaolong.android.imagepicker.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropImage {
    public static final class ActivityBuilder {
        public int aspectRatioX;
        public int aspectRatioY;
        public boolean noCropMode;
        public boolean noGenerateImage;
        public int requestedWidth;
        public int requestedHeight;
        public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
        public Uri outputUri;

        /**
         * This setter and the next two ignore their argument because no crop screen is shown; in
         * the library they shape that screen.
         */
        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        public ActivityBuilder setNoCropMode(boolean noCrop) {
            noCropMode = noCrop;
            return this;
        }

        public ActivityBuilder setNoGenerateImageImage(boolean noGenerate) {
            noGenerateImage = noGenerate;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            outputCompressFormat = format;
            return this;
        }

        public ActivityBuilder setOutputUri(Uri uri) {
            outputUri = uri;
            return this;
        }
    }
}
