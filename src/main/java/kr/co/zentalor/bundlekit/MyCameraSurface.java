/*
 * Ties a camera preview to this view's surface. The callback registered in the constructor opens a
 * camera when the surface is created, aims its preview at the holder and starts it. When the
 * surface is destroyed it stops the preview and releases the camera. Subclasses change which
 * camera opens, and how it is set up, by overriding openCamera.
 */
package kr.co.zentalor.bundlekit;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Mirror's preview: while its surface lives it shows the front camera (else the default one).
 */
public class MyCameraSurface extends SurfaceView implements SurfaceHolder.Callback {
	Camera mCamera = null;

	public MyCameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	Camera openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return Camera.open(i);
			}
		}
		return Camera.open();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = openCamera();
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			// With mCamera null again, surfaceDestroyed finds nothing to stop or release.
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
