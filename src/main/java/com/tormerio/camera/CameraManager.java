package com.tormerio.camera;

import android.hardware.Camera;

/**
 * The flashlight: holds the back camera with its flash in torch mode while the torch is on.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    private boolean torchOn;

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    public synchronized void turnOnTorch() {
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
        torchOn = true;
    }

    /**
     * Turns the flash off and lets the camera go, so camera apps can open it.
     */
    public synchronized void turnOffTorch() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        }
        torchOn = false;
        release();
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
