// Stand-in for the image cropper view com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper,
// not served). Only the members the app calls: the image is loaded from a Uri through the ContentResolver,
// shown turned by the rotation, and getCroppedImageAsync() loads it again, rotates it and crops its centre
// to the aspect ratio on a worker thread, then reports the result on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private static final String TAG = "CropImageView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri imageUri;
    /** The image as loaded, not rotated; shown turned by rotatedDegrees. */
    private Bitmap loadedBitmap;
    private int rotatedDegrees;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the image on a worker thread and shows it once loaded. A later call replaces an
     * earlier one that has not finished.
     */
    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        loadedBitmap = null;
        setImageBitmap(null);
        if (uri == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            final Bitmap bitmap = loadBitmap(context, uri);
            mainHandler.post(() -> {
                if (uri.equals(imageUri)) {
                    loadedBitmap = bitmap;
                    showImage();
                }
            });
        }, "CropImageLoad").start();
    }

    /**
     * The crop keeps width : height = aspectRatioX : aspectRatioY.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    /**
     * Clockwise degrees, kept in 0..359.
     */
    public void setRotatedDegrees(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized != rotatedDegrees) {
            rotatedDegrees = normalized;
            showImage();
        }
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * Crops on a worker thread. The listener gets the result on the main thread; its bitmap is
     * null when the image could not be loaded.
     */
    public void getCroppedImageAsync() {
        final Uri uri = imageUri;
        final int degrees = rotatedDegrees;
        final int ratioX = aspectRatioX;
        final int ratioY = aspectRatioY;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap cropped = null;
            Bitmap bitmap = uri == null ? null : loadBitmap(context, uri);
            if (bitmap != null) {
                cropped = cropCenter(rotate(bitmap, degrees), ratioX, ratioY);
            }
            final CropResult result = new CropResult(cropped);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            });
        }, "CropImageCrop").start();
    }

    private void showImage() {
        setImageBitmap(loadedBitmap == null ? null : rotate(loadedBitmap, rotatedDegrees));
    }

    private static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "failed to load " + uri, e);
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap cropCenter(Bitmap bitmap, int ratioX, int ratioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioY > (long) height * ratioX) {
            cropWidth = Math.max(1, Math.round((float) height * ratioX / ratioY));
        } else {
            cropHeight = Math.max(1, Math.round((float) width * ratioY / ratioX));
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
