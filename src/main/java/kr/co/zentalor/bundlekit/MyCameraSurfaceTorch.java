/*
 * Keeps the parent's surface lifecycle but opens the default camera with its flash set to torch.
 * When the surface is destroyed it turns the flash off first, because the parent then stops and
 * releases the camera and sets mCamera to null.
 */
package kr.co.zentalor.bundlekit;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Torch's preview: while its surface lives the default camera runs with its flash in torch mode.
 */
public class MyCameraSurfaceTorch extends MyCameraSurface {

	public MyCameraSurfaceTorch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	Camera openCamera() {
		Camera camera = Camera.open();
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
		return camera;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			setFlashMode(mCamera, Camera.Parameters.FLASH_MODE_OFF);
		}
		super.surfaceDestroyed(holder);
	}

	private static void setFlashMode(Camera camera, String mode) {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(mode);
		camera.setParameters(params);
	}
}
