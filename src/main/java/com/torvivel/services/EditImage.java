/*
 * Shows a downsampled preview of a stored receipt image, starts a background scan of it, and when
 * the scan reports success lets the user pick a store, amount, date and line item from one list of
 * scanned strings shown in a dialog. Accepting opens ReceiptDetails with those picks plus the
 * folder, timestamp, fuel rates and bank accounts, after the amount is cut to its first number and
 * a currency is guessed from markers in the amount text. The image path, folder and timestamp come
 * from default SharedPreferences, and the folder can be replaced by an intent extra. SaveOriginal
 * is a second path: it rescales and rotates the image, overwrites the file, then either forwards
 * to ReceiptDetails (also normalising the date) or finishes.
 */
package com.torvivel.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BankAccount;
import com.torvivel.FoldersList;
import com.torvivel.alertdialog.AlertDialogManager;
import com.torvivel.constants.Attributes;
import com.torvivel.json.Connection;
import com.torvivel.receipt.ReceiptDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Activity for manipulating original image
@SuppressLint("NewApi")
public class EditImage extends Activity {

	/**
	 * Default preferences supply the image path, folder name, receipt timestamp, camera flag and
	 * default currency; the editor writes the scanner flag back.
	 */
	SharedPreferences prefs;
	/**
	 * timeStamp is forwarded both as the receipt key and as the suffix of the main image path and
	 * image name.
	 */
	public String timeStamp, userFolder, imagePath, pendingPath;
	String outputPath;
	BitmapFactory.Options orgOptions = new BitmapFactory.Options();
	/**
	 * isRunning becomes true when the user accepts the scan picks, which makes SaveOriginal
	 * forward to ReceiptDetails instead of finishing; while From_manual is false the amount,
	 * currency and date are normalised before forwarding.
	 */
	boolean isCamera_image, landscape = false, portrait = false,
			isRunning = false, From_manual = false;
	ImageView imagePreview;
	View pop_view;
	boolean isNewFolder;
	SharedPreferences.Editor editor;
	/**
	 * Holds the scanned strings; all four spinners show this same list, so each pick may be any
	 * scanned line.
	 */
	public ArrayList<String> list_contents = new ArrayList<String>();
	Context context;
	AlertDialogManager alert = new AlertDialogManager();
	AlertDialog.Builder alertDialog;
	/**
	 * The possible_* fields start as empty strings so the isEmpty checks never meet null when no
	 * spinner item was picked.
	 */
	String data_uploadImage, image_original, date, possible_store = "",
			possible_amount = "", possible_date = "", petrol_rate,
			diesel_rate, possible_lineitem = "";
	Bitmap bmp, originalBitmap, scaledBitmap;
	Spinner sp_store, sp_amount, sp_date, sp_lineItem;
	Connection uploadvalidation;
	ProgressDialog progrss_dialog;
	TransparentProgressDialog pd;
	SimpleDateFormat systemDate_format = new SimpleDateFormat();
	int originalImageWidth, originalImageHeight;
	int orgWidth, orgHeight;
	ArrayList<BankAccount> bankAccountList = new ArrayList<BankAccount>();
	String currency_symbol;
	View view_scanner;
	TranslateAnimation mAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		context = EditImage.this;
		uploadvalidation = new Connection(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		imagePreview = (ImageView) findViewById(R.id.iv_imagePreview);
		view_scanner = findViewById(R.id.view_scanner);
		// No horizontal move; vertically the view slides from its place down by the parent's full
		// height over 10 seconds, then back, repeating forever at constant speed.
		mAnimation = new TranslateAnimation( TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
		mAnimation.setDuration(10000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		
		// Bank accounts and fuel rates are not used here; they are only passed on to
		// ReceiptDetails.
		bankAccountList = (ArrayList<BankAccount>) getIntent().getSerializableExtra("bankAccountList");
		petrol_rate = getIntent().getStringExtra("petrol_rate");
		diesel_rate = getIntent().getStringExtra("diesel_rate");
		
		systemDate_format = (SimpleDateFormat) DateFormat.getDateFormat(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The screen size is the bound for the preview decode, so the preview is never decoded
		// much larger than the display.
		orgWidth = displaymetrics.widthPixels;
		orgHeight = displaymetrics.heightPixels;
		originalImageWidth = displaymetrics.widthPixels;
		originalImageHeight = displaymetrics.heightPixels;
		timeStamp = prefs.getString("timeStamp", "");
		userFolder = prefs.getString("folderName", "");
		imagePath = prefs.getString("imagePath", "");
		isCamera_image = prefs.getBoolean("isCamera_image", false);
		currency_symbol = prefs.getString("DCURRENCY", "GBP");
		// pendingPath is built before the FOLDER_NAME override below, so it uses the folder stored
		// in preferences even when the intent supplies a different one.
		pendingPath = Attributes.UPLOAD_LIST + "/" + userFolder;
		if (getIntent().hasExtra("FOLDER_NAME"))
			userFolder = getIntent().getStringExtra("FOLDER_NAME");
		if (getIntent().hasExtra("isNewFolder"))
			isNewFolder = getIntent().getBooleanExtra("isNewFolder", false);
		// With no stored path nothing is decoded and no scan starts, leaving an empty preview.
		if (imagePath != null && !TextUtils.isEmpty(imagePath)) 
		{
			bmp = ShrinkBitmap(imagePath, orgWidth, orgHeight);
			imagePreview.setImageBitmap(bmp);
			scanImage(bmp);
		} 
	}

	//oncreate ends;

	public void scanImage(Bitmap bmp) {
		// commit writes synchronously, so the flag is stored before the background task starts;
		// the task gets the path re-read from preferences.
		editor.putBoolean("isScanner", true);
		editor.commit();
		AsyncProcessTask asyncprocesstask = new AsyncProcessTask(EditImage.this);
		asyncprocesstask.execute((prefs.getString("imagePath", "")));
	}

	/**
	 * Maps the EXIF orientation tag to degrees clockwise; flipped or unknown values, and any read
	 * failure, give 0.
	 */
	public static int getImageOrientation(String file) {
		int angle = 0;

		File imageFile = new File(file);

		try {

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,

			ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {

			case ExifInterface.ORIENTATION_NORMAL:

				angle = 0;

				break;

			case ExifInterface.ORIENTATION_ROTATE_90:

				angle = 90;

				break;

			case ExifInterface.ORIENTATION_ROTATE_180:

				angle = 180;

				break;

			case ExifInterface.ORIENTATION_ROTATE_270:

				angle = 270;

				break;

			default:

				break;

			}

		} catch (IOException e) {

			e.printStackTrace();

		}

		return angle;
	}

	/**
	 * Receives the scan outcome; on failure nothing happens and the activity stays open showing
	 * the preview.
	 */
	public void updateResults(Boolean success, ArrayList<String> contents) {
		Log.v("EDitImage","updateResults()");
		if (success) {
			try {
				list_contents = contents;
				 Log.v("EDitImage list contant 1 ",""+list_contents.toString());
				list_contents = contents;
				View pop_view = View.inflate(context,
						R.layout.template_scan_result, null);
				sp_store = (Spinner) pop_view.findViewById(R.id.sp_possibleStore);
				sp_date = (Spinner) pop_view.findViewById(R.id.sp_possibleDate);
				sp_amount = (Spinner) pop_view.findViewById(R.id.sp_possibleAmount);
				sp_lineItem = (Spinner) pop_view.findViewById(R.id.sp_possiblelineItem);
				Button bt_accept = (Button) pop_view.findViewById(R.id.bt_choosePossible);
				Button bt_cancel = (Button) pop_view.findViewById(R.id.bt_cancelPossible);
				Log.e("list_contents", "" + list_contents);
				
				// Every spinner is filled from the same list, e.g. a scan of ["SHOP", "12.50",
				// "05/11/19"] offers all three lines in each spinner.
				setSpinnerData(sp_store, list_contents);
				setSpinnerData(sp_amount,list_contents);
				setSpinnerData(sp_date, list_contents);
				setSpinnerData(sp_lineItem, list_contents);
				// The scan result layout is shown as a dialog in a light Holo theme; it is kept in
				// pd so both buttons can close it.
				pd = new TransparentProgressDialog(context,pop_view, 1,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				pd.show();
				bt_accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// getSelectedItem is null when the list is empty, so each field keeps its
						// previous value then.
						if (sp_date.getSelectedItem() != null)
							possible_date = sp_date.getSelectedItem().toString();
						if (sp_store.getSelectedItem() != null)
							possible_store = sp_store.getSelectedItem()
									.toString().trim();
						if (sp_amount.getSelectedItem() != null)
							possible_amount = sp_amount.getSelectedItem()
									.toString();
						if (sp_lineItem.getSelectedItem() != null)
							possible_lineitem = sp_lineItem.getSelectedItem()
									.toString();

						isRunning = true;
						pd.dismiss();
						//after scan, redirect to receipt details with showed scan image
						Intent	toReceipt = new Intent(getApplicationContext(),
								ReceiptDetails.class);
						// The extras mirror those built in SaveOriginal.onPostExecute, so
						// ReceiptDetails gets the same keys from either path.
						toReceipt.putExtra("edit", true);
						toReceipt.putExtra("mainImage",pendingPath + "/" + timeStamp);
						toReceipt.putExtra("imageName",getString(R.string.img_original) + timeStamp);
						toReceipt.putExtra("userFolder", userFolder);
						toReceipt.putExtra("receipt_key", timeStamp);
						toReceipt.putExtra("bankAccountList", bankAccountList);
						toReceipt.putExtra("petrol_rate", petrol_rate);
						toReceipt.putExtra("diesel_rate", diesel_rate);
						toReceipt.putExtra("isNewFolder", isNewFolder);
						toReceipt.putExtra("Action", "torvivelScan");

						if (possible_store.isEmpty())
							toReceipt.putExtra("possible_store", "");
						else
							toReceipt.putExtra("possible_store", possible_store);

						if (possible_lineitem.isEmpty())
							toReceipt.putExtra("possible_lineitem", "");
						else
							toReceipt.putExtra("possible_lineitem",possible_lineitem);
						
						toReceipt.putExtra("possible_amount", possible_amount);
						toReceipt.putExtra("possible_date", possible_date);
						toReceipt.putExtra("currency_symbol", currency_symbol);
						toReceipt.putExtra("currency_iso", currency_symbol);

						// These defaults hold for the manual case; putExtra with the same key
						// replaces them in the branch below.
						toReceipt.putExtra("IsScannedImage", false);
						if(!From_manual)
						{
							// Commas are removed first so "1,234.50" is read as one number instead
							// of stopping at "1".
							String temp_amount = possible_amount;
							temp_amount = temp_amount.replace(",", "");
							
							String amount;
							Pattern pattern_amount = Pattern
									.compile("\\d+(\\.\\d{2})?|\\.\\d{2}");
							Matcher matcher_amount = pattern_amount
									.matcher(temp_amount);
							if (matcher_amount.find()) {
								amount = matcher_amount.group();
								amount = amount.replace(",", "").trim();
							} else {
								amount = "0.00";

							}
							
							// Checked in order, first match wins: "$5.00" gives USD, "A$5.00"
							// skips USD because of the A$ test and gives AUD; mixed case such as
							// "Usd" matches nothing and keeps the preference currency.
							if (temp_amount.contains("usd") | temp_amount.contains("USD") | (temp_amount.contains("$") && !temp_amount.contains("A$")))
								currency_symbol = "USD";
							else if (temp_amount.contains("aud") | temp_amount.contains("AUD") | temp_amount.contains("A$"))
									currency_symbol = "AUD";
							else if (temp_amount.contains("eur") | temp_amount.contains("EUR") | temp_amount.contains("€"))
									currency_symbol = "EUR";
							else if (temp_amount.contains("gbp") | temp_amount.contains("GBP") | temp_amount.contains("£"))
									currency_symbol = "GBP";
							toReceipt.putExtra("possible_amount", amount);
							toReceipt.putExtra("currency_iso", currency_symbol);
							toReceipt.putExtra("possible_date", possible_date);
							toReceipt.putExtra("IsScannedImage", true);
							// The full scanned list goes along so ReceiptDetails can offer other
							// lines.
							toReceipt.putStringArrayListExtra("ScannedData",list_contents);
						}
						
						toReceipt.putExtra("IMAGE_URL", imagePath);

						// The activity finishes so going back from ReceiptDetails does not return
						// to this screen.
						startActivity(toReceipt);
						finish();
					}
				});

				bt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pd.cancel();
						finish();

					}
				});
			} catch (Exception e) 
			{}
		}
	}
	
	public ArrayList<String> getList_contents() {
		return list_contents;
	}

	public void setList_contents(ArrayList<String> list_contents) {
		this.list_contents = list_contents;
	}

	/**
	 * The progress dialog must exist before the task runs because SaveOriginal.onPostExecute
	 * dismisses it.
	 */
	public void startAsync()
	{
		Log.e("start Async in EDit Image 1 ", "start Async");
		progrss_dialog = ProgressDialog.show(EditImage.this, this
				.getString(R.string.label_please_wait), this
				.getString(R.string.label_creating_images), true);
		SaveOriginal saveTask = new SaveOriginal();
		saveTask.execute();
		Log.e("start Async in EDit Image 2 ", "start Async");

	}

	/**
	 * Home just closes this screen; back reopens FoldersList, clearing activities above it from
	 * the stack.
	 */
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.ib_editimage_home:
			finish();
			break;
		case R.id.ib_editimage_back:
			startActivity(new Intent(this, FoldersList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
	}

	/**
	 * Uses the platform single-choice row with its text1 view, so each string is shown as one
	 * checkable line.
	 */
	private void setSpinnerData(Spinner sp, ArrayList<String> spinnerDataList) 
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_single_choice, android.R.id.text1, spinnerDataList);
		sp.setAdapter(adapter);
	}

	/**
	 * Derives the sample size from the shorter side: 3000x4000 with w 1000 gives round(3000/1000)
	 * = 3, and so does 4000x3000; an image smaller than w rounds to 0, which BitmapFactory treats
	 * as 1.
	 */
	public static int getScale(int originalWidth, int originalHeight, int w) 
	{
		int scale = 1, REQUIRED_SIZE = w;
		float xy;
		xy = (float) originalWidth / originalHeight;

		if (xy < 1) {

			scale = (Math.round(((float) originalWidth / REQUIRED_SIZE)));

		} else {

			scale = (Math.round(((float) originalHeight / REQUIRED_SIZE)));

		}

		return scale;
	}

	public void displayMessage(String toastString) 
	{
		Log.e("Display Message", toastString);
	}

	/**
	 * Decodes bounds first without allocating pixels, then picks the larger ceiling ratio: a
	 * 4000x3000 image on a 1080x1920 screen gives widthRatio 4 and heightRatio 2, so inSampleSize
	 * 4.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);

		// When both ratios are 1 or less the image already fits and is decoded at full size.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		return bmp;
	}
	
	
	/**
	 * Rescales the image at imagePath for the server size, applies a 90-degree EXIF rotation,
	 * overwrites the same file as JPEG, then decides on the main thread whether to forward or
	 * finish.
	 */
	class SaveOriginal extends AsyncTask<Void, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath.toString(), options);
			// The first decode only fills outWidth and outHeight, which getScale needs before the
			// real decode.
			options.inSampleSize = getScale(options.outWidth, options.outHeight,Attributes.MAIN_IMAGE_SERVER_SIZE);
			options.inJustDecodeBounds = false;
			scaledBitmap = BitmapFactory.decodeFile(imagePath.toString(), options);
			Matrix matrix = new Matrix();
			try {
				 int orientation = new ExifInterface(imagePath.toString()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				 // Only a 90-degree tag is rotated; any other value goes through an identity
				 // matrix, so the bitmap is copied unchanged.
				 if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
				   // Notice that width and height are reversed
					matrix.preRotate(90);
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				 }
				 else {
					matrix.preRotate(0);
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				}
			} catch (IOException e) {
			
			}
			 // The scaled image replaces the original file in place, at JPEG quality 80.
			 File file = new File(imagePath.toString());
			 FileOutputStream fOut;
			 try {
				    fOut = new FileOutputStream(file);
				    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				    fOut.flush();
				    fOut.close();
				} catch (FileNotFoundException e) {
				    e.printStackTrace();
				} catch (IOException e) {
				    e.printStackTrace();
				}
			// Reaches here with true even when the write failed with a caught exception.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean saved) 
		{
			// Dismissed first so the dialog never outlives the activity, which finishes in the
			// common branches.
			progrss_dialog.dismiss();
			// True only after the user accepted scan picks in updateResults.
			if (isRunning == true) 
			{
				Intent	toReceipt = new Intent(getApplicationContext(), ReceiptDetails.class);
				toReceipt.putExtra("edit", true);
				toReceipt.putExtra("mainImage",pendingPath + "/" + timeStamp);
				toReceipt.putExtra("imageName",getString(R.string.img_original) + timeStamp);
				toReceipt.putExtra("userFolder", userFolder);
				toReceipt.putExtra("receipt_key", timeStamp);
				toReceipt.putExtra("bankAccountList", bankAccountList);
				toReceipt.putExtra("petrol_rate", petrol_rate);
				toReceipt.putExtra("diesel_rate", diesel_rate);
				toReceipt.putExtra("isNewFolder", isNewFolder);
				toReceipt.putExtra("Action", "torvivelScan");

				if (possible_store.isEmpty())
					toReceipt.putExtra("possible_store", "");
				else
					toReceipt.putExtra("possible_store", possible_store);

				if (possible_lineitem.isEmpty())
					toReceipt.putExtra("possible_lineitem", "");
				else
					toReceipt.putExtra("possible_lineitem",possible_lineitem);
				
				toReceipt.putExtra("possible_amount", possible_amount);
				toReceipt.putExtra("possible_date", possible_date);
				toReceipt.putExtra("currency_symbol", currency_symbol);
				toReceipt.putExtra("currency_iso", currency_symbol);

				toReceipt.putExtra("IsScannedImage", false);
				if(!From_manual)
				{
					String temp_amount = possible_amount;
					temp_amount = temp_amount.replace(",", "");
					
					String amount;
					Pattern pattern_amount = Pattern
							.compile("\\d+(\\.\\d{2})?|\\.\\d{2}");
					Matcher matcher_amount = pattern_amount
							.matcher(temp_amount);
					if (matcher_amount.find()) {
						amount = matcher_amount.group();
						amount = amount.replace(",", "").trim();
					} else {
						amount = "0.00";

					}
					
					if (temp_amount.contains("usd") | temp_amount.contains("USD") | (temp_amount.contains("$") && !temp_amount.contains("A$")))
						currency_symbol = "USD";
					else if (temp_amount.contains("aud") | temp_amount.contains("AUD") | temp_amount.contains("A$"))
							currency_symbol = "AUD";
					else if (temp_amount.contains("eur") | temp_amount.contains("EUR") | temp_amount.contains("€"))
							currency_symbol = "EUR";
					else if (temp_amount.contains("gbp") | temp_amount.contains("GBP") | temp_amount.contains("£"))
							currency_symbol = "GBP";
					toReceipt.putExtra("possible_amount", amount);
					toReceipt.putExtra("currency_iso", currency_symbol);
					// Normalises the picked date to day/month/year with numeric parts, falling
					// back to today's values for parts that cannot be read.
					String input_date = possible_date;
					int new_day = 0;
					int new_month = 0;
					int new_year = 0;

					String get_day = "0";
					String get_year = "0";
					String day = "";
					String month = "";
					String year = "";
					
					boolean isnull = true;

					final Calendar calendar = Calendar.getInstance();
					// dates are read in day/month/year order
					if (input_date.contains("/")
							&& (input_date.split("/")).length > 2) {
						day = input_date.split("/")[0];
						month = input_date.split("/")[1];
						year = input_date.split("/")[2];
						if (day != "" && month != "" && year != "")
							isnull = false;
					} else if (input_date.contains("-")
							&& (input_date.split("-")).length > 2) {
						day = input_date.split("-")[0];
						month = input_date.split("-")[1];
						year = input_date.split("-")[2];
						if (day != "" && month != "" && year != "")
							isnull = false;
					} else if (input_date.contains(".")
							&& (input_date.split("\\.")).length > 2) {
						day = input_date.split("\\.")[0];
						month = input_date.split("\\.")[1];
						year = input_date.split("\\.")[2];
						if (day != "" && month != "" && year != "")
							isnull = false;
					} else
					{
						// With no usable separator the date becomes today, e.g. "Nov 5" gives
						// today's day, month and year.
						new_day = calendar.get(Calendar.DATE);
						new_month = calendar.get(Calendar.MONTH) + 1;
						new_year = calendar.get(Calendar.YEAR);
					}

					if (isnull == false) {
						try {
							// A named month such as "Nov" fails to parse and becomes the current
							// month.
							new_month = Integer.parseInt(month);
						} catch (Exception e) {
							new_month = calendar.get(Calendar.MONTH) + 1;
						}

						Pattern pattern_day = Pattern.compile("\\d+");
						Matcher matcher_day = pattern_day.matcher(day);

						// Keeps the last digit run of the day part, so "Mon 05" gives "05" and a
						// day with no digits stays "0".
						while (matcher_day.find()) {
							get_day = matcher_day.group();
						}
						new_day = Integer.parseInt(get_day);
						Pattern pattern_year = Pattern.compile("\\d+");
						Matcher matcher_year = pattern_year
								.matcher(year);

						// Only the first digit run of the year part is used. "19" becomes 2019,
						// "019" becomes 2019 and "2019" stays 2019.
						if (matcher_year.find()) {
							get_year = matcher_year.group();
						}

						int length_year = String.valueOf(get_year)
								.length();

						if (length_year == 2) {
							new_year = Integer.parseInt("20" + get_year);
						} else if (length_year == 3)
							new_year = Integer.parseInt("2" + get_year);
						else if (length_year == 4)
							new_year = Integer.parseInt(get_year);

						// Only values above 31 fall back to today's day; a 0 day stays.
						if (new_day > 31) {
							new_day = calendar.get(Calendar.DATE);
						}

						if (new_month > 12) {
							new_month = calendar.get(Calendar.MONTH) + 1;
						}

						// A year of 2013 or earlier becomes the current year. This includes the 0
						// left when no two-, three- or four-digit year was read.
						if (new_year <= 2013) {
							new_year = calendar.get(Calendar.YEAR);
						}

					}

					// Written without zero padding, e.g. "05/11/19" becomes "5/11/2019".
					String new_date = new_day + "/" + new_month + "/"
							+ new_year;
					toReceipt.putExtra("possible_date", new_date);
					toReceipt.putExtra("IsScannedImage", true);
					toReceipt.putStringArrayListExtra("ScannedData",list_contents);
				}
				
				toReceipt.putExtra("IMAGE_URL", imagePath);

				startActivity(toReceipt);
				finish();
			
			} 
			else 
			{
				// Without the accepted picks the screen closes after a successful save, or shows a
				// try-again alert otherwise.
				if (saved) 
					finish();
				else 
				{
					alert.showAlertDialog(EditImage.this, getString(R.string.alert_sorry), getString(R.string.label_pls_try_again), false);
				}
			}

		}
	}
		

}
