package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Preview surface that opens the front camera once the surface exists, takes one picture after a
 * short delay, saves it as a JPEG in app storage and reports the outcome through
 * PhotoTakenListener.
 */
public class SnapSurfaceView extends SurfaceView
        implements Camera.PictureCallback, SurfaceHolder.Callback {

    private int cameraId = -1;
    private Context context;
    private Camera camera;
    private PhotoTakenListener photoListener;
    private SnapHandler handler = new SnapHandler(this);
    /**
     * True from scheduling a shot until onPictureTaken runs; while set, releaseCamera only marks
     * the release as deferred.
     */
    private boolean capturePending = false;
    private boolean releaseDeferred = false;

    public interface PhotoTakenListener {
        /**
         * Called on the handler's thread when no camera, no picture, an undecodable picture or a
         * write error occurs.
         */
        void onCaptureFailed();

        /**
         * Receives the absolute path of the saved JPEG.
         */
        void onPhotoSaved(String path);
    }

    public SnapSurfaceView(Context context) {
        super(context);
        if (!isInEditMode()) init(context);
    }

    public SnapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context);
    }

    private void init(Context context) {
        this.context = context;
        getHolder().setKeepScreenOn(true);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Get the front-facing camera
        final int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop does not break, so with several front cameras the highest index wins.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        // With no front camera nothing is opened and the failure is reported.
        if (cameraId < 0) {
            Logger.log("SnapSurfaceView", "Front-facing camera not found.");
            handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
            return;
        }

        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            // Keep the screen on while shooting; it is turned off again when the camera is released
            holder.setKeepScreenOn(true);
            Logger.print("surface keep screen on");
        } catch (Exception exception) {
            Logger.log("SnapSurfaceView", "Open front-facing camera exception");
            exception.printStackTrace();
        }
        // Runs even if opening failed; camera is then null and scheduleCapture reports failure.
        scheduleCapture();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder == null || camera == null) {
            return;
        }
        // Orientation is applied here rather than in surfaceCreated so that it follows the current
        // display rotation.
        camera.setDisplayOrientation(getCameraRotation(cameraId));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void releaseCamera() {
        if (camera != null) {
            Logger.log("intruder  release  wait == " + capturePending +"  release == " +  releaseDeferred);
            // Releasing while takePicture is in flight would lose the callback, so release waits
            // for onPictureTaken.
            if(!capturePending){
                camera.release();
                camera = null;

                releaseDeferred = false;
                Logger.print("surface keep screen off");
                getHolder().setKeepScreenOn(false);
            }else{
                // A picture is still being taken; release once it arrives
                releaseDeferred = true;
            }
        }
    }

    public void setOnPhotoTakenListener(PhotoTakenListener listener) {
        this.photoListener = listener;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {


        Logger.log("intruder  onPictureTaken wait == " + capturePending +"  release == " +  releaseDeferred + "  length == "  + data.length);
       


        // Clearing the flag first lets the deferred releaseCamera call actually release. The
        // camera can be freed here because data already holds the JPEG bytes.
        if (capturePending) {
            capturePending = false;
            if (releaseDeferred) {
                releaseCamera();
            }
        }


        // Decoding, transforming and writing run off the callback thread; results return through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;


                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    Logger.print("intruder onPictureTaken OOM~~");
                    
                }

                // Ensure the pic was loaded.
                if (bitmap == null) {
                    handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                    return;
                }

                Matrix matrix = new Matrix();
                // Flips both axes before rotating to undo the front camera's mirrored, rotated
                // output.
                matrix.preScale(-1, -1);
                matrix.postRotate(getCameraRotation(cameraId));
                Bitmap rotated;
                try {
                    rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    outOfMemoryError.printStackTrace();
                    Logger.print("intruder onPictureTaken OOM~~");
                    handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                    return;
                }

                Logger.print("onPictureTaken w == " + bitmap.getWidth() + "  h == " + bitmap.getHeight());

                // The source bitmap is no longer needed once the transformed copy exists.
                bitmap.recycle();

                // Create/get this app's directory.
                File path = new File(context.getFilesDir().getAbsolutePath()
                        + "/Intruder Selfies");

                if (!path.exists()) {
                    path.mkdir();
                }

                // Millisecond timestamps give each shot its own name, e.g. 1500000000000.jpg.
                final String filename = System.currentTimeMillis() + ".jpg";
                File file = new File(path, filename);

                // Create the file if required
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            Logger.print("SnapSurfaceView", "Failed to create file to save intruder selfie");
                            handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                        return;
                    }
                }

                if (file != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // Quality 100 keeps the JPEG at full quality.
                        if (!rotated.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                            return;
                        }
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                        return;
                    } finally {
                        try {
                            if (null != out) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (null != rotated) {
                            rotated.recycle();
                        }

                    }
                    // Success is posted after the finally block, so the file is closed before
                    // listeners read it.
                    Message message = handler
                            .obtainMessage(SnapHandler.MESSAGE_SUCCESS, file.getAbsolutePath());
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                }


            }
        }).start();


    }

    /**
     * Needs an opened camera; otherwise failure is posted right away. Sets capturePending before
     * the delayed start so a release in the meantime is deferred.
     */
    private void scheduleCapture() {
        if (cameraId >= 0 && camera != null) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        camera.takePicture(null, null, SnapSurfaceView.this);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                    }
                }
            });
            capturePending = true;
            // Delay the shot so that slow cameras have time to open
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log("intruder shoot 500 thread");
                    try {
                        thread.start();
                    } catch (Exception e) {
                        handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
                    }
                }
            }, 500);
        } else {
            handler.sendEmptyMessage(SnapHandler.MESSAGE_FAILURE);
        }
    }

    /**
     * Returns the display orientation in degrees for camera id. Front example: sensor 270, display
     * ROTATION_0 gives (270+0)%360 = 270, mirrored to 90. Back example: sensor 90, display 90
     * gives (90-90+360)%360 = 0.
     */
    private int getCameraRotation(int id) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        final int degrees;
        final WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        final int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Holds the view weakly so pending messages do not keep it alive; messages are handled on the
     * thread that created the view.
     */
    private static class SnapHandler extends Handler {

        static final int MESSAGE_SUCCESS = 0x1234;
        static final int MESSAGE_FAILURE = 0x8765;

        private WeakReference<SnapSurfaceView> viewRef;

        SnapHandler(SnapSurfaceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SnapSurfaceView view = viewRef.get();
            Logger.print("intruder  handleMessage" + msg.what);
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    if (view.photoListener != null) {
                        view.photoListener.onPhotoSaved((String) msg.obj);
                    }
                    break;

                case MESSAGE_FAILURE:
                    if (view.photoListener != null) {
                        view.photoListener.onCaptureFailed();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
