/*
 * Runs a camera preview under an inflated control overlay, captures photos, saves each one rotated
 * as a JPEG in the public Pictures folder, and returns their file URIs in the "List" extra. The
 * camera is opened by getCameraInstance in onCreate and in onResume when absent, and released in
 * onPause. A capture goes through autofocus when a supported focus mode exists; mPicture then
 * saves the file and updates imgarrayList and bitmapArray together, which the cancel button undoes
 * from the newest end. Users whose kgzplan preference is "1" keep only one image, unless the
 * clicked menu item is the scanner.
 */
package com.zaltavel.torvivel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvivel.CircularImageView;
import com.torvivel.constants.Attributes;
import com.splunk.mint.Mint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity {

	private Camera mCamera;
	private CameraPreview mCameraPreview;
	Button captureButton;
	FrameLayout preview;

	private SharedPreferences prefs;

	private ImageView cancleimg;

	// reference to the inflated control overlay layout
	private View viewControl;

	/**
	 * Filled by getCameraInstance; it stays null if opening the camera failed first, and the
	 * capture click checks for that before choosing autofocus.
	 */
	List<String> focusModes;

	private FrameLayout imgLayout;
	private CircularImageView imgview;

	private LayoutInflater controlInflater = null;

	/**
	 * Kept index-aligned with imgarrayList: each capture appends to both and each cancel removes
	 * the last of both, so the last bitmap is the thumbnail to show.
	 */
	private ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();

	/**
	 * Result code passed to setResult on every exit path, including done, back and each successful
	 * capture.
	 */
	int RESULT_IMG = 200;
	int NO_IMG = 204;
	/**
	 * File URI strings of saved captures, oldest first, sent back as the "List" extra.
	 */
	ArrayList<CharSequence> imgarrayList = new ArrayList<CharSequence>();
	/**
	 * One result Intent reused for the whole session; every change to imgarrayList re-puts the
	 * "List" extra on it.
	 */
	Intent intent = new Intent();

	private String clickedMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_preview);
		// Defaults to Another_Item and is replaced only when the starting Intent carries the
		// ClickedMenuItem extra.
		clickedMenuItem = Attributes.Another_Item;
		if (getIntent().hasExtra(Attributes.ClickedMenuItem))
		{
			clickedMenuItem = getIntent().getExtras().getString(
					Attributes.ClickedMenuItem);
		}
		mCamera = getCameraInstance();
		mCameraPreview = new CameraPreview(this, mCamera);
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mCameraPreview);

		try
		{
			controlInflater = LayoutInflater.from(getBaseContext());
			viewControl = controlInflater.inflate(R.layout.control, null);
			ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			this.addContentView(viewControl, layoutParamsControl);
		}
		catch (Exception e)
		{
			Mint.logException(e);
		}

		captureButton = (Button) viewControl.findViewById(R.id.button_capture);
		Button doneBtn = (Button) viewControl.findViewById(R.id.done);
		imgview = (CircularImageView) viewControl.findViewById(R.id.captureimg);
		cancleimg = (ImageView) viewControl.findViewById(R.id.cancleimg);
		imgLayout = (FrameLayout) viewControl.findViewById(R.id.imglayout);

		preview.setKeepScreenOn(true);

		imgLayout.setVisibility(View.INVISIBLE);

		// In single-image mode the capture button shows the camera drawable instead of a count of
		// captured images.
		if (isDIYUSer())
		{
			if ((clickedMenuItem != null) && !clickedMenuItem.equals(Attributes.Torvivel_Scanner))
			{
				captureButton.setBackgroundResource(R.drawable.cam);
			}
		}

		cancleBtnClick();

		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				// Either supported focus mode routes through autoFocus first; otherwise the
				// picture is taken straight away.
				if ((focusModes != null)
						&& (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) || focusModes
								.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)))
				{
					takeFocusedPicture();
				}
				else
				{
					try
					{
						mCamera.takePicture(shutterCallback, null, mPicture);
					}
					catch (Exception e)
					{
						Mint.logException(e);
					}
				}

			}
		});

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// back to calling activity
				setResult(RESULT_IMG, intent);
				bitmapArray = null;
				finish();

			}
		});

	}

	/**
	 * Adds fb to the red, green and blue channels and leaves alpha unchanged. For example, fb = 40
	 * turns the pixel (100, 100, 100) into (140, 140, 140), with results clamped to 0..255.
	 */
	public static ColorMatrixColorFilter brightIt(int fb)
	{
		ColorMatrix cmB = new ColorMatrix();
		cmB.set(new float[] { 1, 0, 0, 0, fb, 0, 1, 0, 0, fb, 0, 0, 1, 0, fb,
				0, 0, 0, 1, 0 });

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(cmB);

		return new ColorMatrixColorFilter(colorMatrix);
	}

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();
			// Releasing here frees the camera while the activity is in the background; onResume
			// reopens it because mCamera becomes null.
			releaseCamera();
		}
		catch (Exception e)
		{
			Mint.logException(e);
		}

	}

	private void releaseCamera()
	{
		try
		{
			// stop and release camera
			if (mCamera != null)
			{
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				// Removing the old preview and nulling mCamera lets onResume attach a fresh
				// CameraPreview bound to a newly opened camera.
				preview.removeView(mCameraPreview);
				mCamera = null;
			}
		}
		catch (Exception e)
		{
			Mint.logException(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns an empty list to the caller; files already saved on disk are left in place.
		imgarrayList.clear();
		intent.putCharSequenceArrayListExtra("List", imgarrayList);
		setResult(RESULT_IMG, intent);
		finish();
	}

	private void cancleBtnClick()
	{
		// Undoes the newest capture: deletes its file, drops the last entry of both lists, then
		// shows the previous bitmap or hides the thumbnail when none remain. For example, after
		// three captures in counting mode, one cancel leaves the button showing "2".
		cancleimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				try
				{
					if ((imgarrayList != null) && !imgarrayList.isEmpty() && (bitmapArray != null) && !bitmapArray.isEmpty())
					{
						CharSequence imgPath = imgarrayList.get(imgarrayList
								.size() - 1);

						Uri imgUrl = Uri.parse(imgPath.toString());

						deleteTempImg(imgUrl);

						imgarrayList.remove(imgarrayList.size() - 1);

						bitmapArray.remove(bitmapArray.size() - 1);

						if (isDIYUSer() && (clickedMenuItem != null)
								&& !clickedMenuItem
										.equals(Attributes.Torvivel_Scanner))
						{
							captureButton
									.setBackgroundResource(R.drawable.cam);
						}
						else
						{
							String recentImgNo = String.valueOf(imgarrayList
									.size());
							captureButton.setText(recentImgNo);
						}

						if ((bitmapArray != null && !bitmapArray.isEmpty()))
						{
							imgview.setImageBitmap(bitmapArray
									.get(bitmapArray.size() - 1));
						}

						if ((bitmapArray != null && bitmapArray.isEmpty()))
						{
							imgLayout.setVisibility(View.INVISIBLE);
						}
					}
					// The extra is rewritten even when nothing was removed, so the Intent always
					// matches the current list.
					intent.putCharSequenceArrayListExtra("List", imgarrayList);
				}
				catch (Exception e)
				{
					Mint.logException(e);
				}
			}
		});

	}

	void cancleImg()
	{
	}

	/**
	 * Tries three deletions in turn, each only if the file still exists: a plain delete, a delete
	 * through the canonical path, and finally Context.deleteFile by bare name, which acts on the
	 * app's private files directory.
	 */
	public void deleteTempImg(Uri uri)
	{
		try
		{
			File file = new File(uri.getPath());
			file.delete();
			if (file.exists())
			{
				if (file.getCanonicalFile().delete())
				{
					Log.d("tag", "file deleted.");
				}
			}
			if (file.exists())
			{
				getApplicationContext().deleteFile(file.getName());
			}

		}
		catch (IOException e)
		{
			Mint.logException(e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		try
		{
			if (mCamera == null)
			{
				mCamera = getCameraInstance();
				mCameraPreview = new CameraPreview(this, mCamera);
				preview = (FrameLayout) findViewById(R.id.camera_preview);
				preview.addView(mCameraPreview);
			}
		}
		catch (Exception e)
		{
			Mint.logException(e);
		}

	}

	@SuppressLint("InlinedApi")
	private Camera getCameraInstance()
	{
		// Opens the default camera and prefers a focus mode. Any exception is logged, and the
		// method returns null or a camera whose parameters were not applied.
		Camera mCamera = null;
		try
		{
			mCamera = Camera.open();

			Camera.CameraInfo info = new Camera.CameraInfo();

			Camera.getCameraInfo(0, info);

			@SuppressWarnings("deprecation")
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation)
			{
				case Surface.ROTATION_0:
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

			int i = (info.orientation - degrees + 360) % 360;

			Camera.Parameters params = mCamera.getParameters();

			focusModes = params.getSupportedFocusModes();

			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			// Checked after AUTO so that continuous-picture focus wins when both are supported.
			if (focusModes
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			mCamera.setParameters(params);

		}
		catch (Exception e)
		{
			Mint.logException(e);
		}

		return mCamera;
	}

	public void takeFocusedPicture()
	{
		try
		{
			// The shot itself is taken in mAutoFocusCallback once focusing finishes.
			mCamera.autoFocus(mAutoFocusCallback);

		}
		catch (Exception e)
		{
			Mint.logException(e);
		}
	}

	/**
	 * Plays a system sound effect at shutter time.
	 */
	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter()
		{
			try
			{
				AudioManager manager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
				manager.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
			}
			catch (Exception e)
			{
				Mint.logException(e);
			}
		}
	};

	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera)
		{
			try
			{
				// The picture is taken whether or not focusing succeeded; the success flag is
				// ignored.
				mCamera.takePicture(shutterCallback, null, mPicture);
			}
			catch (Exception e)
			{
				Mint.logException(e);
			}

		}
	};

	Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{

			// A null file means the folder could not be created, and the capture is dropped
			// without any other feedback.
			File pictureFile = getOutputMediaFile();
			if (pictureFile == null) {
				return;
			}
			try
			{

				FileOutputStream fos = new FileOutputStream(pictureFile);
				Bitmap realImage = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				// EXIF is read from the raw JPEG bytes because the decoded Bitmap carries no
				// orientation tag.
				ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
				Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
				int angle = getImageOrientation(exif);
				realImage = rotate(realImage, angle);

				// Quality 100 is the maximum JPEG quality; the rotated bitmap, not the raw bytes,
				// is what gets written to disk.
				realImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

				// In single-image mode the previous file is deleted and both lists are emptied
				// before the new capture is added, so at most one image is kept.
				if (isDIYUSer())
				{
					if ((clickedMenuItem != null) && !clickedMenuItem.equals(Attributes.Torvivel_Scanner))
					{

						if ((imgarrayList != null) && !imgarrayList.isEmpty())
						{
							CharSequence previousImg = imgarrayList.get(0);

							Uri uri = Uri.parse(previousImg.toString());

							deleteTempImg(uri);
							imgarrayList.clear();
						}

						if ((bitmapArray != null) && !bitmapArray.isEmpty())
						{
							bitmapArray.clear();
						}

					}
				}

				// Stored as a file: URI string; Uri.parse and getPath later turn it back into a
				// path for deletion.
				imgarrayList.add(pictureFile.toURI().toString());
				bitmapArray.add(realImage);

				if (isDIYUSer() && (clickedMenuItem != null)
						&& !clickedMenuItem.equals(Attributes.Torvivel_Scanner))
				{
					captureButton.setBackgroundResource(R.drawable.cam);
				}
				else
				{
					String recentImgNo = String.valueOf(imgarrayList.size());
					captureButton.setText(recentImgNo);
				}

				imgLayout.setVisibility(View.VISIBLE);

				BitmapFactory.Options options = new BitmapFactory.Options();

				// down sizing image for the thumbnail preview
				options.inSampleSize = camera.getParameters()
						.getPictureSize().width
						/ imgview.getMeasuredWidth();

				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);
				bmp = rotate(bmp, getImageOrientation(exif));

				imgview.setImageBitmap(bmp);
				imgview.setVisibility(View.VISIBLE);

				intent.putCharSequenceArrayListExtra("List", imgarrayList);

				setResult(RESULT_IMG, intent);

				// takePicture stops the preview, so it must be restarted before the next shot.
				mCamera.startPreview();

			}
			catch (FileNotFoundException e)
			{
				Mint.logException(e);
			}
			catch (IOException e)
			{
				Mint.logException(e);
			}
			catch (Exception e)
			{
				Mint.logException(e);
			}

		}

	};

	// Any orientation other than 6, 8 or 3 is treated as 90 degrees
	int getImageOrientation(ExifInterface exif)
	{
		// For example, a tag value of "8" returns 270, and "1" returns the default 90.
		int orientatoin = 90;
		if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(
				"6"))
		{
			orientatoin = 90;
		}
		else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
				.equalsIgnoreCase("8"))
		{
			orientatoin = 270;
		}
		else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
				.equalsIgnoreCase("3"))
		{
			orientatoin = 180;
		}
		else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
				.equalsIgnoreCase("0"))
		{
			orientatoin = 90;
		}

		return orientatoin;

	}

	/**
	 * Rereads the default preferences on every call, so a plan change takes effect immediately;
	 * returns true only for kgzplan exactly "1".
	 */
	boolean isDIYUSer()
	{
		boolean bReturn = false;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String kgzPlan = prefs.getString("kgzplan", "");
		if (kgzPlan.equals("1"))
		{
			bReturn = true;

		}

		return bReturn;
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile()
	{
		// Saves under Pictures/MyCameraApp with names of the form IMG_yyyyMMdd_HHmmss.jpg. Two
		// captures within the same second get the same name, and the later one overwrites the
		// earlier.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
	}

	/**
	 * Rotates around the origin, and createBitmap translates the result back into view. For 90 or
	 * 270 degrees the width and height swap, for example 4000x3000 becomes 3000x4000.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();

		mtx.setRotate(degree);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
