// Stand-in for the image cropper library class of the same name (not served): starts CropImageActivity, which
// lets the user pick an image, crops it and hands back the cropped file's Uri (request 203, error result 204).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_CROP_SHAPE = "crop_shape";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_OUTPUT_URI = "crop_output_uri";
    static final String EXTRA_RESULT_URI = "crop_result_uri";

    private CropImage() {
    }

    /** A fixed file in the app's external cache dir, or null when there is none. */
    public static Uri getCaptureImageOutputUri(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? Uri.fromFile(new File(dir, "pickImageResult.jpeg")) : null;
    }

    /** The user picks the source image in the crop activity. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result of the crop activity, or null when it gave no data (e.g. cancelled). */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private Uri outputUri;

        ActivityBuilder() {
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /** Where the cropped image is written; without it, a new file in the cache dir. */
        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_CROP_SHAPE, cropShape.name());
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_OUTPUT_URI, outputUri);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
