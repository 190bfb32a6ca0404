/*
 * Implements a full-screen still-camera screen that returns one JPEG file path to its caller
 * through the activity result. onCreate reads the target path and gallery flag from the launching
 * Intent, builds the preview and shutter button in code, and starts an orientation-sensor listener
 * that keeps tracking whether the device is held vertical or horizontal. A tap snapshots that
 * orientation and asks the nested CameraView to autofocus and capture. The picture callback
 * optionally copies the raw JPEG into DCIM/Camera and the MediaStore, then re-encodes it, rotated
 * if vertical, to the caller's path. Either way the activity finishes with RESULT_OK plus the
 * path, or with RESULT_CANCELED.
 */
package com.dalritec.libs.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SclCameraActivity extends Activity {

    /**
     * Intent extra naming the output file; it is read in onCreate and echoed back in the result
     * Intent under the same key.
     */
    public static final String KEY_PICTURE_SAVE_PATH = "key_picture_save_path";
    /**
     * Intent extra choosing whether the raw JPEG is also stored in the gallery; it defaults to
     * true when absent.
     */
    public static final String KEY_SAVE_TO_XIANGCE = "key_save_to_xiangce";

    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    /**
     * Orientation captured at the moment the shutter is pressed; savePicture reads this, not the
     * live value.
     */
    private int mTakeOrientation;
    /**
     * Live orientation, rewritten by the sensor listener on every event while mCameraView exists.
     */
    private int mNowOrientation;
    private RelativeLayout mRlCameraRoot;
    private CameraView mCameraView;
    private Button mBTakePicture;

    /**
     * The three bitmaps below can refer to one object (they do when no rotation happens), so each
     * recycle is guarded by isRecycled.
     */
    private Bitmap sourceBitmap;
    private Bitmap decodedBitmap;
    private Bitmap outputBitmap;

    private String mPictureSavePath = "";
    private boolean mSaveToXiangce;
    private Size mPictureSize;

    private SensorManager mSensorManager;
    /**
     * Classifies the device pose from the orientation sensor value at index DATA_Y: a reading of
     * -30 or 30 gives HORIZONTAL, while 80 or -80 gives VERTICAL.
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensor) {
            if (null != mCameraView) {
                int valueX = (int) sensor.values[SensorManager.DATA_Y];
                if ((Math.abs(valueX) >= -45)
                        && (Math.abs(valueX) <= 45)) {
                    if (ORIENTATION_HORIZONTAL != mNowOrientation) {
                        mNowOrientation = ORIENTATION_HORIZONTAL;
                    }
                } else {
                    if (ORIENTATION_VERTICAL != mNowOrientation) {
                        mNowOrientation = ORIENTATION_VERTICAL;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing to do
        }
    };

    /**
     * Ignores taps until the camera view exists; CameraView.takePicture adds its own guard against
     * repeated captures.
     */
    private View.OnClickListener takePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mCameraView) {
                take();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holder must exist before the surface callback runs, because startPreview writes the
        // chosen picture size into it.
        mPictureSize = new Size();
        mPictureSavePath = getIntent().getStringExtra(KEY_PICTURE_SAVE_PATH);
        mSaveToXiangce = getIntent().getBooleanExtra(KEY_SAVE_TO_XIANGCE, true);

        mRlCameraRoot = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mRlCameraRoot.setLayoutParams(lp);
        setContentView(mRlCameraRoot);

        mCameraView = new CameraView(this);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mRlCameraRoot.addView(mCameraView, lp1);

        mBTakePicture = new Button(this);
        // Size and margin are raw pixels, not density-independent units.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(67, 67);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.rightMargin = 10;
        mBTakePicture.setLayoutParams(lp2);
        mRlCameraRoot.addView(mBTakePicture, lp2);
        final AssetManager am = getAssets();
        // A missing or undecodable asset is tolerated; the button then keeps its default
        // background.
        if (null != am) {
            InputStream is = null;
            // find res from assets
            try {
                is = am.open("btn_camera_shutter_pressed_holo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != is) {
                Bitmap bl = BitmapFactory.decodeStream(is);
                if (null != bl) {
                    mBTakePicture.setBackgroundDrawable(new BitmapDrawable(bl));
                }
            }
        }

        mBTakePicture.setOnClickListener(takePictureListener);

        // sensor
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Registration lasts for the life of the activity and is undone only in onDestroy.
        mSensorManager.registerListener(
                mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sensor
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        // Frees any bitmap savePicture left behind; ones it already recycled are skipped by the
        // isRecycled checks.
        recycleBitmaps();
    }

    private void recycleBitmaps() {
        if (null != outputBitmap) {
            if (!outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
        }

        if (null != decodedBitmap) {
            if (!decodedBitmap.isRecycled()) {
                decodedBitmap.recycle();
            }
        }

        if (null != sourceBitmap) {
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
        }
    }

    /**
     * Copying the orientation first means the rotation matches how the device was held at the tap,
     * even if it moves during autofocus.
     */
    private void take() {
        mTakeOrientation = mNowOrientation;
        mCameraView.takePicture();
    }

    /**
     * Decodes the captured JPEG and writes it to mPictureSavePath at quality 80. It returns that
     * path on success, or null when decoding fails or the file cannot be opened or written.
     */
    private String savePicture(byte[] data) {
        sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (null == sourceBitmap) {
            return null;
        }

        try {
            // With no rotation all three fields name the same bitmap, so the recycles that follow
            // act once and the later guards skip.
            outputBitmap = decodedBitmap = sourceBitmap;
            int bw = decodedBitmap.getWidth();
            int bh = decodedBitmap.getHeight();

            // A 90 degree rotation swaps the dimensions: a 1600x1200 capture is written as
            // 1200x1600.
            if (ORIENTATION_VERTICAL == mTakeOrientation) {
                // 这样做以旋转90度
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                // 创建新的图片
                outputBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, bw, bh, matrix, true);
            }

            OutputStream ifos = new FileOutputStream(mPictureSavePath);
            if (null != outputBitmap) {
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, ifos);
                if (!outputBitmap.isRecycled()) {
                    outputBitmap.recycle();
                }
            }

            if (null != decodedBitmap) {
                if (!decodedBitmap.isRecycled()) {
                    decodedBitmap.recycle();
                }
            }
            if (null != sourceBitmap) {
                if (!sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
            }

            ifos.flush();
            ifos.close();

            return mPictureSavePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Cancels and closes the screen, so the caller sees RESULT_CANCELED just as it would after a
     * failed save.
     */
    private void showNoCameraTip() {
        Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Hosts the preview surface and owns the Camera from open to release. canTake allows at most
     * one capture per preview surface.
     */
    class CameraView extends RelativeLayout {
        private Context mContext;
        private NSCameraView mNSCameraView;
        private Camera mCamera;
        private Camera.Parameters mCameraParameters;
        private boolean canTake = true;

        /**
         * Hides the whole camera view as soon as the shutter fires, before the JPEG data arrives.
         */
        private Camera.ShutterCallback mCameraShutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                mCameraView.setVisibility(INVISIBLE);
            }
        };

        /**
         * The gallery copy is written before savePicture and does not affect the result. Only a
         * null path from savePicture cancels.
         */
        private Camera.PictureCallback mCameraPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mSaveToXiangce) storeImage(data, null);
                String path = savePicture(data);
                // destroy
                if (null == path) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent res = new Intent();
                    res.putExtra(KEY_PICTURE_SAVE_PATH, path);
                    setResult(RESULT_OK, res);
                    finish();
                }
            }
        };

        public CameraView(Context context) {
            super(context);
            mContext = context;
            newNSCameraView();
        }

        /**
         * Reports true once a capture has started on the current preview surface.
         */
        public boolean isTaked() {
            return !canTake;
        }

        /**
         * Replaces the preview surface and re-enables capture. removeView on the first call
         * receives null because no surface exists yet.
         */
        public void newNSCameraView() {
            canTake = true;
            this.removeView(mNSCameraView);
            mNSCameraView = null;
            mNSCameraView = new NSCameraView(mContext);
            RelativeLayout.LayoutParams cvlp =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            this.addView(mNSCameraView, cvlp);
        }

        /**
         * canTake is cleared before autofocus starts, so extra taps while focusing are ignored.
         * The capture then runs whatever the focus result.
         */
        public void takePicture() {
            if (canTake && null != mCamera && null != mCameraParameters) {
                canTake = false;
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        mCamera.takePicture(mCameraShutterCallback, null, mCameraPictureCallback);
                    }
                });
            }
        }

        /**
         * Surface whose lifecycle drives the camera: a size or format change opens it and starts
         * the preview, and destruction releases it.
         */
        class NSCameraView extends SurfaceView implements
                SurfaceHolder.Callback {
            public NSCameraView(Context context) {
                super(context);
                getHolder().addCallback(this);
                getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                // Failure here ends the activity through showNoCameraTip rather than leaving a
                // blank preview.
                boolean isOk = startPreview(holder);
                if (!isOk) {
                    showNoCameraTip();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopPreview();
            }
        }

        /**
         * Opens the default camera, applies auto focus and auto flash, chooses a picture and
         * preview size, and starts the preview on the holder. It returns false and releases the
         * camera on any IOException or RuntimeException.
         */
        private boolean startPreview(SurfaceHolder holder) {
            boolean isOk = false;
            try {
                mCamera = Camera.open();
                if (null != mCamera) {
                    // include Camera.Parameters
                    mCameraParameters = mCamera.getParameters();
                    // auto focus
                    mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // auto flash
                    mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    // size
                    List<Camera.Size> sizes = mCameraParameters.getSupportedPictureSizes();
                    if (sizes != null && sizes.size() > 0) {
                        // Sorts the supported sizes by width, widest first.
                        Collections.sort(sizes, new Comparator<Camera.Size>() {
                            public int compare(Camera.Size lhs, Camera.Size rhs) {
                                return rhs.width - lhs.width;
                            }
                        });
                        // These fallbacks are always overwritten, because the enclosing check
                        // guarantees at least one size.
                        int w = 640;
                        int h = 480;
                        // The first width under 1000 wins. For widths 2048, 1600, 960 and 640 the
                        // result is 960. If every width is 1000 or more, the loop ends on the
                        // last, narrowest entry.
                        for (int i = 0; i < sizes.size(); i++) {
                            w = sizes.get(i).width;
                            h = sizes.get(i).height;
                            if (w < 1000) break;
                        }
                        Log.i("SclCameraAct", "PictureSize Size : " + w + ", " + h);
                        mPictureSize.width = w;
                        mPictureSize.height = h;
                        mCameraParameters.setPictureSize(
                                mPictureSize.width,
                                mPictureSize.height);
                    }

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    Log.i("SclCameraAct", "Display Size : " + dm.widthPixels + ", " + dm.heightPixels);
                    // The display size is used as the preview size, except that a width of 854 is
                    // passed as 800.
                    mCameraParameters.setPreviewSize(
                            dm.widthPixels == 854 ? 800 : dm.widthPixels,
                            dm.heightPixels);

                    mCamera.setParameters(mCameraParameters);
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                    isOk = true;
                }
            } catch (IOException e) {
                stopPreview();
                e.printStackTrace();
            } catch (RuntimeException e) {
                stopPreview();
                e.printStackTrace();
            }
            return isOk;
        }

        /**
         * Safe to call twice, since mCamera is nulled after release; it is used both on surface
         * teardown and after failed setup.
         */
        private void stopPreview() {
            if (null != mCamera) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        /**
         * Gallery folder under external storage; addImage creates it when absent.
         */
        final String CAMERA_IMAGE_BUCKET_NAME = Environment
                .getExternalStorageDirectory().toString() + "/DCIM/Camera";

        final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        /**
         * Stores the raw JPEG as "<current millis>.jpg" in the gallery folder and returns the EXIF
         * rotation found, or 0 if anything throws.
         */
        public int storeImage(byte[] data, Location loc) {
            try {
                long dateTaken = System.currentTimeMillis();
                String title = String.valueOf(dateTaken);
                String filename = title + ".jpg";
                // One-element array used as an out parameter so addImage can hand back the
                // rotation alongside its Uri.
                int[] degree = new int[1];
                addImage(getContentResolver(), title, dateTaken, loc,
                        CAMERA_IMAGE_BUCKET_NAME, filename, null, data, degree);
                return degree[0];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * Writes the file (the bitmap at quality 100 if given, otherwise the raw bytes) and
         * inserts a MediaStore row for it. It returns the new row's Uri, or null if writing
         * failed.
         */
        private Uri addImage(ContentResolver cr, String title, long dateTaken,
                             Location location, String directory, String filename, Bitmap source,
                             byte[] jpegData, int[] degree) {

            OutputStream outputStream = null;
            String filePath = directory + "/" + filename;
            try {
                File dir = new File(directory);
                if (!dir.exists())
                    dir.mkdirs();
                File file = new File(directory, filename);
                outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // A re-encoded bitmap is treated as upright, so no rotation is recorded for
                    // it.
                    degree[0] = 0;
                } else {
                    outputStream.write(jpegData);
                    degree[0] = getExifOrientation(filePath);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            } finally {
                closeSilently(outputStream);
            }

            // Measured after the finally block has closed the stream, so the length covers the
            // fully written file.
            long size = new File(directory, filename).length();

            // Capacity 9 covers the seven fixed columns plus the optional latitude and longitude.
            ContentValues v = new ContentValues(9);
            v.put(MediaStore.Images.Media.TITLE, title);
            v.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            v.put(MediaStore.Images.Media.ORIENTATION, degree[0]);
            v.put(MediaStore.Images.Media.DATA, filePath);
            v.put(MediaStore.Images.Media.SIZE, size);

            if (location != null) {
                v.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
                v.put(MediaStore.Images.Media.LONGITUDE,
                        location.getLongitude());
            }

            return cr.insert(STORAGE_URI, v);
        }

        /**
         * Maps the EXIF orientation tag to degrees. Only the 90, 180 and 270 rotations are
         * recognised; an unreadable file, a missing tag (-1) or any other value yields 0.
         */
        private int getExifOrientation(String filepath) {
            int degree = 0;
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filepath);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (exif != null) {
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, -1);
                if (orientation != -1) {
                    // We only recognize a subset of orientation tag values.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            break;
                    }

                }
            }
            return degree;
        }

        /**
         * Closes c, ignoring null and logging any Throwable, so cleanup in a finally block cannot
         * replace the original outcome.
         */
        private void closeSilently(Closeable c) {
            if (c == null)
                return;
            try {
                c.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Mutable holder for the picture size chosen in startPreview.
     */
    class Size {
        public int width;
        public int height;
    }
}
