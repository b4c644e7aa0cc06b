// Stand-in for the image picker library (not served): a small working replacement. It asks for
// the storage permission, sends a pick Intent, reads the picked image, applies the crop ratio,
// requested size and compress format, and writes it to the output Uri (else a cache file).
package com.linchaolong.android.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int PICK_IMAGE_REQUEST_CODE = 0x1a1;
    public static final int PERMISSION_REQUEST_CODE = 0x1a2;
    private static final String PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);

        public abstract void onCropImage(Uri imageUri);

        public abstract void cropConfig(CropImage.ActivityBuilder builder);

        public abstract void onUserCancel();

        public abstract void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults);
    }

    private Callback callback;

    /**
     * Only a gallery pick runs in this stub; the library's chooser also offers the camera.
     */
    public void startChooser(Activity activity, Callback callback) {
        this.callback = callback;
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{PERMISSION}, PERMISSION_REQUEST_CODE);
        } else {
            startPick(activity);
        }
    }

    private void startPick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || callback == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPick(activity);
        } else {
            callback.onPermissionDenied(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callback.onUserCancel();
            return;
        }
        Uri picked = data.getData();
        callback.onPickImage(picked);
        CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder();
        callback.cropConfig(builder);
        try {
            // No crop screen is shown: where the library lets the user frame the crop, this stub
            // takes the centered box of the ratio and scales it at once.
            callback.onCropImage(write(activity, crop(activity, picked, builder), builder));
        } catch (Exception e) {
            Log.e("ImagePicker", "cannot read or write the image", e);
            callback.onUserCancel();
        }
    }

    private Bitmap crop(Activity activity, Uri picked, CropImage.ActivityBuilder builder) throws Exception {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(picked)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + picked);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!builder.noCropMode && builder.aspectRatioX > 0 && builder.aspectRatioY > 0) {
            if ((long) width * builder.aspectRatioY > (long) height * builder.aspectRatioX) {
                width = height * builder.aspectRatioX / builder.aspectRatioY;
            } else {
                height = width * builder.aspectRatioY / builder.aspectRatioX;
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (!builder.noGenerateImage && (builder.requestedWidth > 0 || builder.requestedHeight > 0)) {
            float scale = Math.min(builder.requestedWidth > 0 ? (float) builder.requestedWidth / width : Float.MAX_VALUE,
                    builder.requestedHeight > 0 ? (float) builder.requestedHeight / height : Float.MAX_VALUE);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        return bitmap;
    }

    private Uri write(Activity activity, Bitmap bitmap, CropImage.ActivityBuilder builder) throws Exception {
        Uri out = builder.outputUri;
        if (out == null) {
            String ext = builder.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
            out = Uri.fromFile(new File(activity.getCacheDir(), "picked_image" + ext));
        }
        OutputStream stream = out.getScheme() == null || "file".equals(out.getScheme())
                ? new FileOutputStream(out.getPath()) : activity.getContentResolver().openOutputStream(out);
        try {
            bitmap.compress(builder.outputCompressFormat, 90, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
