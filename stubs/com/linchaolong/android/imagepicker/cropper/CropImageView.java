// Stand-in for the image picker library's crop view options (the library is not served).
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {
    public enum Guidelines { OFF }

    public enum CropShape { RECTANGLE }
}
