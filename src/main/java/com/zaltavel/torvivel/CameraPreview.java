/*
 * Binds a Camera to this view's surface through SurfaceHolder callbacks: surfaceCreated starts the
 * preview once the surface exists, surfaceChanged restarts it after a size or format change, and
 * surfaceDestroyed leaves teardown to the activity.
 */
package com.zaltavel.torvivel;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the camera opened by CameraActivity. The camera itself is opened, set up and
 * released by the activity; this view only starts and stops its preview on the surface, turned
 * 90 degrees for the activity's fixed portrait orientation.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Owned by CameraActivity and possibly null, in which case the create and change callbacks
	 * return without touching it.
	 */
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// CameraActivity passes null when the camera could not be opened.
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			// Rotation changes only how the preview is drawn on screen, not the captured picture
			// data.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null || holder.getSurface() == null)
			return;
		try {
			// Stopped first so the display and orientation are set again on a stopped preview
			// before it restarts.
			mCamera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Error restarting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// CameraActivity stops the preview and releases the camera in onPause.
	}
}
