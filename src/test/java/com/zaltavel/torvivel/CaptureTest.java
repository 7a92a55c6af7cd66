/*
 * Robolectric tests of the receipt capture paths: the in-app camera screen, the saving and sync of
 * receipts waiting in a folder, and a system-camera photo scanned into the expense form. Native
 * graphics mode makes Bitmap and Canvas work on real pixels, so the tests can check orientation
 * and image size. openCamera signs in and taps plus. takePhotos then builds CameraActivity from
 * the intent the main screen started for a result, takes shots through the shadowed Camera, taps
 * Done and hands the result back to the main screen. Stored rows are checked by querying
 * DatabaseHelper.db directly through count.
 */
package com.zaltavel.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.torvivel.CreateExpense;
import com.torvivel.FoldersList;
import com.torvivel.TestSupport;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.receipt.ReceiptDetails;
import com.torvivel.services.EditImage;
import com.torvivel.services.TransparentProgressDialog;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureTest.PhotoCamera.class)
public class CaptureTest {

	/** The device camera: focuses at once and hands each picture callback a real 400x300 JPEG (red top, blue bottom) taken upside down: EXIF orientation 3. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * The Camera instance this shadow stands behind, handed back to each callback.
		 */
		@RealObject
		Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Focus succeeds at once, so capture never waits on it.
			callback.onAutoFocus(true, camera);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
				photo.eraseColor(Color.RED);
				Paint blue = new Paint();
				blue.setColor(Color.BLUE);
				// The image is red in rows 0–149 and blue in rows 150–299, so a 180-degree turn
				// puts blue on top.
				new Canvas(photo).drawRect(0, 150, 400, 300, blue);
				// ExifInterface edits a file on disk, so the JPEG is written out, tagged, and read
				// back as bytes.
				File file = File.createTempFile("shot", ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				ExifInterface exif = new ExifInterface(file.getPath());
				// In EXIF, orientation 3 means the image must be rotated 180 degrees to display
				// upright.
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
				exif.saveAttributes();
				// Only the shutter and JPEG callbacks are called; the raw callback is never used.
				shutter.onShutter();
				jpeg.onPictureTaken(Files.readAllBytes(file.toPath()), camera);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs in as a plan 2 user, whose plus button opens the in-app camera. */
	private static FoldersList openCamera(String email, String password) {
		FoldersList main = TestSupport.follow(TestSupport.signIn(email, password), FoldersList.class);
		// The plus button lives in the view of the fragment in R.id.container.
		main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.add).performClick();
		return main;
	}

	/** Takes a picture in a new second (file names have one-second resolution). */
	private static void shoot(CameraActivity camera) throws InterruptedException {
		long second = System.currentTimeMillis() / 1000;
		// Polls every 50 ms until the wall-clock second changes, so two shots never share a
		// second.
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(50);
		camera.findViewById(R.id.button_capture).performClick();
		TestSupport.idleUntil(() -> true);
	}

	/** Takes the shots, hands them back to the main screen with Done, and returns the camera's result. */
	private static Intent takePhotos(FoldersList main, int shots, boolean undoOne) throws InterruptedException {
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), request.getComponent().getClassName());
		Camera.CameraInfo back = new Camera.CameraInfo();
		// A back camera mounted at 90 degrees is registered before the activity is built, so it
		// exists when setup runs.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
		for (int i = 0; i < shots; i++)
			shoot(camera);
		if (undoOne) {
			// The undo button drops the last shot; the capture button's label is the shot count,
			// so it must read one less.
			camera.findViewById(R.id.cancleimg).performClick();
			assertEquals("" + (shots - 1), ((Button) camera.findViewById(R.id.button_capture)).getText().toString());
			// One more shot brings the count back to the number requested.
			shoot(camera);
		}
		assertEquals("" + shots, ((Button) camera.findViewById(R.id.button_capture)).getText().toString());
		camera.findViewById(R.id.done).performClick();
		assertTrue(camera.isFinishing());
		Intent result = shadowOf(camera).getResultIntent();
		// The camera reports success with code 200 rather than RESULT_OK.
		assertEquals(200, shadowOf(camera).getResultCode());
		// Delivers the result to the main screen against the original request intent.
		shadowOf(main).receiveResult(request, 200, result);
		TestSupport.idleUntil(() -> true);
		return result;
	}

	@Test
	public void cameraShotsComeBackAsUprightFilesWithThumbnailAndCount() throws Exception {
		FoldersList main = openCamera("lena.fischer@example.com", "fischer26");
		Intent result = takePhotos(main, 2, true);
		// The shots come back as URI strings under the "List" extra, two because the undone shot
		// was replaced.
		ArrayList<CharSequence> shots = result.getCharSequenceArrayListExtra("List");
		assertEquals(2, shots.size());
		for (CharSequence shot : shots) {
			byte[] jpeg = Files.readAllBytes(new File(Uri.parse(shot.toString()).getPath()).toPath());
			Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			// the shot was turned upright by its EXIF orientation (180 degrees): blue on top
			assertEquals(400, saved.getWidth());
			assertEquals(300, saved.getHeight());
			// Pixel (200, 20) lies in the top band; being bluer than red shows the image was
			// flipped upright.
			assertTrue(Color.blue(saved.getPixel(200, 20)) > Color.red(saved.getPixel(200, 20)));
		}
		// The captured image is also kept in the static FoldersList.expenseImage.
		assertNotNull(FoldersList.expenseImage);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof com.torvivel.fragment.NewRecieptfragment);
	}

	@Test
	public void waitingReceiptsAreSavedSentAndMarkedSynced() throws Exception {
		// a plan 1 user opens the camera from the menu's "Torvivel Scanner" item
		FoldersList main = TestSupport.follow(TestSupport.signIn("alice.walker@example.com", "walker2026"), FoldersList.class);
		ArrayList<View> found = new ArrayList<View>();
		// Finds the menu button by its content description.
		main.getWindow().getDecorView().findViewsWithText(found, "menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		main.getWindow().getDecorView().findViewsWithText(found, "Torvivel Scanner", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// findViewsWithText appends, so after the second search the scanner item is at index 1,
		// behind the menu button.
		found.get(1).performClick();
		takePhotos(main, 2, false);
		View form = main.getFragmentManager().findFragmentById(R.id.container).getView();
		form.findViewById(R.id.textView_savereceipt).performClick();
		// Saving with no category picked is refused with a toast.
		assertEquals("Invalid Category", ShadowToast.getTextOfLatestToast());
		for (int picker : new int[] { R.id.expense_category, R.id.expense_payment_bankaccount, R.id.payment_method_txt, R.id.billable_project }) {
			form.findViewById(picker).performClick();
			ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.currency_list);
			// Each picker takes its first choice, clicked with no view at position 0.
			choices.performItemClick(null, 0, 0);
		}
		form.findViewById(R.id.textView_savereceipt).performClick();
		// Once the pickers are filled, the comment is the next required field.
		assertEquals("Please Enter comment", ((EditText) form.findViewById(R.id.textView_add_comments)).getError().toString());
		((EditText) form.findViewById(R.id.textView_add_comments)).setText("Client lunch");
		form.findViewById(R.id.textView_savereceipt).performClick();
		// Both waiting receipts must be saved and marked synced before the test goes on.
		TestSupport.idleUntil(() -> count("isSyncedToServer = '1'") == 2);
		// The comment and the picked account were written to both rows.
		assertEquals(2, count("isSyncedToServer = '1' and description = 'Client lunch' and bank_account_id = '11'"));
		Intent next = shadowOf(main).getNextStartedActivity();
		// After saving, the main screen restarts itself, naming the fragment to show.
		assertEquals("NewRecieptFragment", next.getStringExtra("FragmentName"));
		FoldersList shown = Robolectric.buildActivity(FoldersList.class, next).setup().get();
		// The restarted screen shows the folder the receipts were saved in.
		TestSupport.idleUntil(() -> texts(shown.getWindow().getDecorView()).contains("WAITINGTOBEPROCESSED"));
		assertTrue(texts(shown.getWindow().getDecorView()).contains("WAITINGTOBEPROCESSED"));
	}

	private static int count(String where) {
		return count("WAITINGTOBEPROCESSED", where);
	}

	private static int count(String folder, String where) {
		// The folder is a bound parameter, while the condition is pasted into the SQL as is.
		Cursor rows = DatabaseHelper.db.rawQuery("select count(*) from bill_record where folder_name = ? and " + where, new String[] { folder });
		rows.moveToFirst();
		int n = rows.getInt(0);
		// Closed after reading the single count(*) value.
		rows.close();
		return n;
	}

	private static List<String> texts(View view) {
		// Collects the text of every TextView in the tree, parents before children.
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	@Test
	public void newFolderReceiptIsScannedIntoTheExpenseForm() throws Exception {
		ActivityController<FoldersList> started = Robolectric.buildActivity(FoldersList.class,
				shadowOf(TestSupport.signIn("alice.walker@example.com", "walker2026")).getNextStartedActivity()).setup();
		FoldersList main = started.get();
		main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.add).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editText1)).setText("LISBON TRIP");
		// The name dialog creates the new folder and opens it.
		name.findViewById(R.id.ok).performClick();
		TestSupport.idleUntil(() -> true);
		main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.plus).performClick();
		// The system camera writes the photo into the media row it was given.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The camera intent carries a MediaStore content URI; its DATA column gives the file path
		// the photo must be written to.
		Cursor row = main.getContentResolver().query((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		row.moveToFirst();
		File photo = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
		row.close();
		photo.getParentFile().mkdirs();
		BufferedImage receipt = new BufferedImage(900, 520, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = receipt.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 900, 520);
		g.setColor(java.awt.Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font("DejaVu Sans", Font.PLAIN, 40));
		String[] lines = { "HARBOUR CAFE", "12/03/26", "Flat white 3.20", "TOTAL EUR 12.50" };
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 60, 100 + i * 110);
		ImageIO.write(receipt, "jpg", photo);
		// While the camera is in front, the app's process is ended; a new one restores the screen.
		Bundle state = new Bundle();
		// State is saved before the rebuild so the new screen can restore itself.
		started.saveInstanceState(state);
		// Clearing the static field mimics what a new process would lose.
		CreateExpense.fileUri = null;
		main = Robolectric.buildActivity(FoldersList.class, main.getIntent()).setup(state).get();
		// The result carries an empty intent; the photo is only in the output file.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
		EditImage scan = TestSupport.follow(main, EditImage.class);
		// The open folder's name is kept in default preferences.
		assertEquals("LISBON TRIP", PreferenceManager.getDefaultSharedPreferences(main).getString("folderName", null));
		// Recognition runs in the background; the choices dialog appears once its store spinner
		// exists.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TransparentProgressDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.sp_possibleStore) != null);
		Dialog choices = ShadowDialog.getLatestDialog();
		Spinner store = (Spinner) choices.findViewById(R.id.sp_possibleStore);
		List<String> recognised = new ArrayList<String>();
		for (int i = 0; i < store.getCount(); i++)
			recognised.add(store.getItemAtPosition(i).toString());
		// Every recognised line is offered as a store, in drawing order.
		assertEquals(Arrays.asList(lines), recognised);
		assertEquals(4, ((Spinner) choices.findViewById(R.id.sp_possibleAmount)).getCount());
		((Spinner) choices.findViewById(R.id.sp_possibleDate)).setSelection(1);
		((Spinner) choices.findViewById(R.id.sp_possibleAmount)).setSelection(3);
		((Spinner) choices.findViewById(R.id.sp_possiblelineItem)).setSelection(2);
		// Picks date 1, amount 3 ("TOTAL EUR 12.50") and line item 2 ("Flat white 3.20"); the
		// store stays at its first entry.
		choices.findViewById(R.id.bt_choosePossible).performClick();
		assertTrue(scan.isFinishing());
		ReceiptDetails form = TestSupport.follow(scan, ReceiptDetails.class);
		assertEquals("HARBOUR CAFE", ((TextView) form.findViewById(R.id.et_merchant_name)).getText().toString());
		assertEquals("12.50", ((TextView) form.findViewById(R.id.expensecurrency)).getText().toString());
		assertEquals("Flat white 3.20", ((TextView) form.findViewById(R.id.expnse_desc)).getText().toString());
		// The picked two-digit-year date is shown with a four-digit year.
		assertEquals("12/03/2026", ((TextView) form.findViewById(R.id.expense_date)).getText().toString());
		// The currency is taken from the EUR on the total line.
		assertEquals("EUR", ((TextView) form.findViewById(R.id.imageView_inr_new)).getText().toString());
		// The full 900-pixel-wide photo is kept, not a thumbnail.
		assertEquals(900, FoldersList.expenseImage.getWidth());
		form.findViewById(R.id.expense_category).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.currency_list)).performItemClick(null, 0, 0);
		form.findViewById(R.id.savereceipt).performClick();
		// Saving is done once the new folder has one synced row.
		TestSupport.idleUntil(() -> count("LISBON TRIP", "isSyncedToServer = '1'") == 1);
		// Joins the store, the amount, the ISO currency and the date's first eight characters with
		// bars.
		Cursor saved = DatabaseHelper.db.rawQuery("select store || '|' || amount || '|' || currency_iso || '|' || substr(date, 1, 8) from bill_record where folder_name = 'LISBON TRIP'", null);
		saved.moveToFirst();
		// The amount is stored as the number 12.5, and the date as year, month and day digits.
		assertEquals("HARBOUR CAFE|12.5|EUR|20260312", saved.getString(0));
		saved.close();
	}
}
