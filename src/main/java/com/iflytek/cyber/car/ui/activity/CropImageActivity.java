/*
 * Lets the user crop the image at the uri extra to a 1:1 area and rotate it in 90 degree steps,
 * then returns a scaled, recompressed bitmap as the activity result. Choosing done shows a
 * progress dialog and starts an asynchronous crop. Its completion listener scales the crop to at
 * most 240 pixels high, round-trips it through JPEG at quality 80, decodes it as RGB_565 and puts
 * it in the result under "data" with RESULT_DODE. Errors and the home button return RESULT_CANCEL.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.ProgressDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪图片
 */

public class CropImageActivity extends BaseActivity {
    private CropImageView cropView;
    private ProgressDialog progressDialog;

    /**
     * RESULT_CANCEL is 0, the same value as Activity.RESULT_CANCELED, so a back press that sets no
     * result reads the same as a cancel.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_DODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("剪裁图片");

        cropView = findViewById(R.id.crop_view);

        Uri uri = getIntent().getParcelableExtra("uri");

        // Loading runs asynchronously, and the 1:1 ratio constrains the crop window.
        cropView.setImageUriAsync(uri);
        cropView.setAspectRatio(1, 1);

        // Fires after getCroppedImageAsync is started from the done menu item.
        cropView.setOnCropImageCompleteListener((view, result) -> {
            Observable.create((ObservableEmitter<Bitmap> emitter) -> {
                try {
                    Bitmap bitmap = result.getBitmap();
                    // The scale only shrinks. A 960×960 crop gives 240/960 = 0.25 and becomes
                    // 240×240, while a 200-pixel-high crop gives min(1.2, 1) = 1 and keeps its
                    // size.
                    float scale = Math.min((float) 240 / bitmap.getHeight(), 1);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);

                    // RGB_565 applies to the bitmap decoded back from the JPEG bytes, using two
                    // bytes per pixel instead of the four of ARGB_8888.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    byte[] data = outputStream.toByteArray();

                    // The emitted bitmap is a new decode, so recycling the source and scaled
                    // bitmaps afterwards leaves it usable.
                    emitter.onNext(BitmapFactory.decodeByteArray(data, 0, data.length, options));
                    bitmap.recycle();
                    resizedBitmap.recycle();
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e.fillInStackTrace());
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bitmap value) {
                    Intent intent = new Intent();
                    intent.putExtra("data", value);
                    // This only records the result; onComplete then dismisses the dialog and
                    // finishes.
                    setResult(RESULT_DODE, intent);
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    setResult(RESULT_CANCEL);
                    finish();
                }

                @Override
                public void onComplete() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    finish();
                }
            });

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rotate:
                // Each tap adds 90 degrees to the angle the crop view already holds.
                cropView.setRotatedDegrees(cropView.getRotatedDegrees() + 90);
                break;
            case R.id.done:
                // A new dialog is created on each tap, and the field lets the crop callbacks
                // dismiss it.
                progressDialog = new ProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "正在剪裁");
                progressDialog.setArguments(bundle);
                progressDialog.show(getSupportFragmentManager(), "Progress");
                cropView.getCroppedImageAsync();
                break;
            case android.R.id.home:
                setResult(RESULT_CANCEL);
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
