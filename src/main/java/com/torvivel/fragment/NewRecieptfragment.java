/*
 * Lets the user attach category, bank account, payment method, billable project and a comment to
 * the receipt images passed in IMG_LIST, then stores and uploads one expense per image.
 * onCreateView reads the arguments and fills parallel name and id lists from the login cache,
 * serialized preferences and DatabaseHelper, and the pick dialogs from showDialog store only the
 * chosen names. On save, onClick maps each name back to its id, validates the picks, and for each
 * image calls createJson, NewReceiptFragmentService.InsertExpense and
 * UploadManagedUserExpenseAsync before reopening FoldersList. createJson must run before each
 * insert, because it replaces the shared data and bitmap fields that the insert reads.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.NewReceiptFragmentService;
import com.torvivel.UploadManagedUserExpenseAsync;
import com.torvivel.adapters.CurrencyAdapter;
import com.torvivel.bean.BankAccount;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.json.JsonParser;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRecieptfragment extends Fragment implements OnClickListener {

	String IMAGE_URL;
	TextView expense_category, expense_payment_bankaccount,payment_method_txt;
	TextView billable_project;
	EditText textView_add_comments;
	CustomText textView_savereceipt;
	CircularImageView imageView_reciept;
	ImageView imageview_back;
	String selected_reciept_id;
	/**
	 * Filled from the fragment arguments in onCreateView; they keep these defaults when there are
	 * no arguments, because the resulting exception is caught.
	 */
	String selected_foldername = "", action = "", total = "";

	String SELECTED_FOLDER = "";

	Bitmap bitmap, imgBitmap;

	DatabaseHelper mDatabase;
	String image_path = "";

	/**
	 * Chosen display names and their mapped ids; "0" means nothing has been resolved yet, and the
	 * save validation tests the ids against "0".
	 */
	String selcted_category = "0",selected_bank_account="0",selected_payment_method="0",selected_comment = "", selected_projectName = "",
			selected_categoryid = "0",selected_bankAccountId="0",selected_projectId = "0",selected_payment_id = "0";

	/**
	 * Parallel lists: the name at index i in a name list belongs to the id at index i in its id
	 * list, which is how the save step turns a picked name into an id.
	 */
	ArrayList<String> mCategoryList, mPaymentList,bankaccount_List, client_project_list,category_id_List,bankaccountid_List,
			projectIdList,mPaymentIdList ;
	 

	JSONObject data;
	TouchImageView imageView_receipt_zoom;
	RelativeLayout relative_image_zoom_layout;
	ImageView imageView_cross;
	ArrayList<CharSequence> images;
	byte[] imgInbyteArray, imageToUpload;
	/**
	 * Row id returned by InsertExpense; only a value above zero starts the upload for that image.
	 */
	long lastInsertedRow;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.new_reciept_details, container,
				false);

		Attributes.currentListName = "NewRecieptfragment";

		mDatabase = new DatabaseHelper(getActivity());
		Bundle bundle = getArguments();
		try {
			SELECTED_FOLDER = bundle.getString("SELECTED_FOLDER");
			selected_foldername = bundle.getString("FOLDER_NAME");
			action = bundle.getString("Action");
			total = bundle.getString("TOTAL");
			selected_reciept_id = bundle.getString("RECEIPT_ID");
			image_path = bundle.getString("image_path");
			images = bundle.getCharSequenceArrayList("IMG_LIST");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		expense_category = (TextView) view.findViewById(R.id.expense_category);
		expense_payment_bankaccount = (TextView) view.findViewById(R.id.expense_payment_bankaccount);
		payment_method_txt = (TextView) view.findViewById(R.id.payment_method_txt);
		billable_project = (TextView) view.findViewById(R.id.billable_project);
		textView_add_comments = (EditText) view.findViewById(R.id.textView_add_comments);
		imageView_reciept = (CircularImageView)view.findViewById(R.id.imageView_reciept);
		imageview_back = (ImageView) view.findViewById(R.id.imageview_back);
		textView_savereceipt = (CustomText) view.findViewById(R.id.textView_savereceipt);

		relative_image_zoom_layout = (RelativeLayout) view.findViewById(R.id.relative_image_zoom_layout);
		imageView_cross = (ImageView) view.findViewById(R.id.imageView_cross);
		imageView_receipt_zoom = (TouchImageView) view.findViewById(R.id.imageView_receipt_zoom);

		try {
			// Shows the preview image kept in FoldersList.expenseImage; createJson later replaces
			// this field with each decoded receipt image.
			bitmap = FoldersList.expenseImage;
			if (bitmap != null) {
				imageView_reciept.setImageBitmap(bitmap);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		bankaccount_List = new ArrayList<String>();
		mCategoryList = new ArrayList<String>();
		client_project_list = new ArrayList<String>();
		mPaymentList = new ArrayList<String>();
		
		category_id_List = new ArrayList<String>();
		bankaccountid_List = new ArrayList<String>();
		projectIdList = new ArrayList<String>();
		
		try {
			// Fall back to the bank accounts cached in preferences
			if (ActivityLogin.mBankAccountList == null
					|| 	ActivityLogin.mBankAccountList.size() == 0)
				ActivityLogin.mBankAccountList = (ArrayList<BankAccount>) ObjectSerializer.deserialize(PreferenceConnector
								.readString(getActivity(),"bank_accounts"));
			// If the cache and the preferences both yield nothing, the list is null, the size()
			// call throws and is caught, and both bank lists stay empty.
			for (int i = 0; i < ActivityLogin.mBankAccountList.size(); i++) {
				BankAccount bankAccountBean = ActivityLogin.mBankAccountList.get(i);				
				bankaccount_List.add(bankAccountBean.getBank_account());
				bankaccountid_List.add(bankAccountBean.getBank_account_id());

			}
			
			Log.e("bankaccount_List===",""+bankaccount_List);
			Log.e("bankaccountid_List===",""+bankaccountid_List);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			ArrayList<ArrayList<String>> mCategoryList_main = new ArrayList<ArrayList<String>>();
			mCategoryList_main = mDatabase.getAllCategories();
			if (mCategoryList_main.size() > 0) {
				
				// The helper returns two lists, ids at index 0 and names at index 1; with no rows
				// the empty lists made above are kept.
				category_id_List = mCategoryList_main.get(0);
				mCategoryList = mCategoryList_main.get(1);				
			
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			ArrayList<ArrayList<String>> client_project_list_main = new ArrayList<ArrayList<String>>();
			client_project_list_main = mDatabase.getAllClientProjects();
			if (client_project_list_main.size() > 0) {

				projectIdList = client_project_list_main.get(0);
				client_project_list = client_project_list_main.get(1);
						
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			ArrayList<ArrayList<String>> mPaymentList_main = new ArrayList<ArrayList<String>>();
			mPaymentList_main = mDatabase.getAllPayments();
			if (mPaymentList_main.size() > 0) {
				
				// mPaymentIdList is never created elsewhere, so with no payment rows it stays null
				// and the id lookup at save time throws and is caught.
				mPaymentIdList = mPaymentList_main.get(0);
				mPaymentList = mPaymentList_main.get(1);						
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		expense_category.setOnClickListener(this);
		expense_payment_bankaccount.setOnClickListener(this);
		payment_method_txt.setOnClickListener(this);
		billable_project.setOnClickListener(this);
		imageview_back.setOnClickListener(this);
		textView_savereceipt.setOnClickListener(this);
		imageView_cross.setOnClickListener(this);
		imageView_receipt_zoom.setOnClickListener(this);
		imageView_reciept.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.expense_category:
			// An empty list writes a fixed "No ..." label instead of opening a dialog; the save
			// validation accepts an id of "0" only when its label holds exactly that text.
			if (mCategoryList.size() > 0) {
				showDialog("Select Category", "category", mCategoryList);
			} else {
				expense_category.setText("No catogory Assigned");
			}
			break;

			case R.id.expense_payment_bankaccount:
				if (bankaccount_List.size() > 0) {
					showDialog("Select Bank Account", "backaccount", bankaccount_List);

				} else {
					expense_payment_bankaccount.setText("No Bank Accounts");
				}
				break;

			case R.id.billable_project:
				if (client_project_list.size() > 0) {
					showDialog("Select Billable Project", "billableproject", client_project_list);
				} else {
					billable_project.setText("No Projects Assigned");
				}
				break;
				
				case R.id.payment_method_txt:
					if (mPaymentList.size() > 0) {
						showDialog("Select Payment Method", "paymentmethod", mPaymentList);
					} else {
						payment_method_txt.setText("No Payment Methods");
					}
					break;

		case R.id.imageView_cross:
			relative_image_zoom_layout.setVisibility(View.GONE);
			break;

		case R.id.imageview_back:
			hideKeyboard();
			// Hides the keyboard first so it does not stay open over the folder list.
			FoldersList.replaceFragment(new FolderFragment());
			break;

		case R.id.textView_savereceipt:
			hideKeyboard();
			// The comment is read here and then copied into each image's JSON by createJson.
			selected_comment = textView_add_comments.getText().toString();

			try {

				// Maps the picked name to its id, e.g. names ["Food","Travel"] with ids ["3","7"]
				// and "Travel" picked gives index 1 and id "7"; with no pick, indexOf returns -1,
				// get throws, and the id keeps its earlier value.
				selected_categoryid = category_id_List.get(mCategoryList.indexOf(selcted_category));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {

				selected_projectId = projectIdList.get(client_project_list.indexOf(selected_projectName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {

				selected_bankAccountId = bankaccountid_List.get(bankaccount_List.indexOf(selected_bank_account));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
			
				selected_payment_id = mPaymentIdList.get(mPaymentList.indexOf(selected_payment_method));
			}catch (Exception e) {
					e.printStackTrace();
				}
			
			// Only the first failing check is reported; each id check passes when its label shows
			// the matching "No ..." text from an empty list.
			try{
					if (selected_categoryid.equals("0")
							&& !expense_category.getText().toString()
									.equals("No catogory Assigned")){
						Toast.makeText(getActivity(), "Invalid Category", Toast.LENGTH_SHORT).show();
					} else 
					if (selected_bankAccountId.equals("0")
								&& !expense_payment_bankaccount.getText().toString()
										.equals("No Bank Accounts")){
							Toast.makeText(getActivity(), "Invalid Bank Account", Toast.LENGTH_SHORT).show();;
						
					} else 
					if (selected_payment_id.equals("0")
									&& !payment_method_txt.getText().toString()
											.equals("No Payment Methods")){
								Toast.makeText(getActivity(), "Invalid Payment Method", Toast.LENGTH_SHORT).show();
					
					} else 
					if (selected_projectId.equals("0")
								&& !billable_project.getText().toString()
										.equals("No Projects Assigned")){
							Toast.makeText(getActivity(), "Invalid Project", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(textView_add_comments.getText()
									.toString())) {
					textView_add_comments.setError("Please Enter comment");
					textView_add_comments.requestFocus();
				} else {
				// The button stays disabled while rows are inserted. It is enabled again when an
				// image cannot be saved.
				textView_savereceipt.setEnabled(false);
					// imgCount is the 1-based position of the current image and is passed with
					// images.size() to each upload task.
					int imgCount=0;
					for(CharSequence c:images){
						imgCount++;
						String imgPath=c.toString();
						// createJson decodes this image into the bitmap field and rebuilds the
						// data field, so the flags added below go into this image's record.
						JSONObject createdJson = createJson(imgPath);
						data.put("isSyncedToServer",String.valueOf(0));
						data.put("softDelete",String.valueOf(0));
						NewReceiptFragmentService objReceiptDetailsService=new NewReceiptFragmentService();
						
							// Returning here leaves any images from earlier passes already
							// inserted and uploading, and skips the navigation below.
							if (bitmap == null) {
								Toast.makeText(
										getActivity(),
										"Problem in saving image, please check your phone memory and try again.",
										Toast.LENGTH_SHORT).show();
								textView_savereceipt.setEnabled(true);
								return;
							} else {
						lastInsertedRow= objReceiptDetailsService.InsertExpense(getActivity(), 			data,bitmap,imgInbyteArray);
						if(lastInsertedRow>0 )
							{
							String receipt_key=data.getString("receipt_key");
							new UploadManagedUserExpenseAsync(createdJson, getActivity(),lastInsertedRow,bitmap,receipt_key,imgCount,images.size()).execute();
							
							
							}

					}
					}
					// The message depends only on connectivity; the upload tasks have just been
					// started and may not have finished.
					if (CheckNetwork.isOnline(getActivity()))
						Toast.makeText(getActivity(),"Your Expense is getting saved to our secure cloud.",Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(),"Your Expense is saved locally.It will be updated in our secure cloud when we get online.",Toast.LENGTH_SHORT).show();

					// The extras tell FoldersList which screen opened it and that an expense was
					// just created.
					Intent intent=new Intent(getActivity(),FoldersList.class);
					intent.putExtra("FragmentName", "NewRecieptFragment");
					intent.putExtra("IS_FROM_CREATE", "IS_FROM_CREATE");
					startActivity(intent);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Toast.makeText(getActivity(), "Problem in saving image, please check your phone memory and try again.", Toast.LENGTH_SHORT).show();
				textView_savereceipt.setEnabled(true);
			}
			break;

		case R.id.imageView_reciept:
			hideKeyboard();
			relative_image_zoom_layout.setVisibility(View.VISIBLE);
			// Without a bitmap the zoom view falls back to the add_receipt drawable.
			if (bitmap != null) {
				imageView_receipt_zoom.setImageBitmap(bitmap);
			} else {
				imageView_receipt_zoom.setImageBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.add_receipt));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Decodes the image at imgPath into the bitmap field, deletes the file, and builds a fresh
	 * data object holding the current selections plus fixed defaults. It returns an envelope of
	 * the form root{appversion, appid, appname, auth_key, data}, which is the payload for the
	 * upload task.
	 */
	private JSONObject createJson(String imgPath) throws JSONException, FileNotFoundException, IOException {
		Uri uri = Uri.parse(imgPath);
		bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		
		SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(getActivity());
		spx.getString("app_url", null);
		JSONObject jsn = new JSONObject();
		JSONObject root = new JSONObject();
		data = new JSONObject();
		Date dt = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		String formateDate = ft.format(dt.getTime());
	
		// Gives a value from 0 to 999 without zero padding, so the key length varies: a 14-digit
		// timestamp plus 42 gives a 16-digit key, plus 900 gives 17 digits.
		String randomPIN=(int)(Math.random()*1000)+"";
	    // The same key is read back after the insert and passed to the upload task, and it also
	    // forms the image name below.
	    data.put("receipt_key", formateDate+randomPIN);
		data.put("category_id", selected_categoryid);
		data.put("bank_account_id", selected_bankAccountId);
		data.put("project_id", selected_projectId);
		data.put("payment_method", selected_payment_id);
		data.put("description", selected_comment);
		// Marks the record as unprocessed; amounts, VAT and fuel fields start at zero and are
		// expected to be filled in later.
		data.put("folder_name", "WAITINGTOBEPROCESSED");
		data.put("user_folder", "WAITINGTOBEPROCESSED");
		data.put("store_name", "WAITINGTOBEPROCESSED");
		data.put("currency_id", "INR");
		data.put("is_approved", "0");
		data.put("is_paid", "0");
		data.put("is_deleted", "0");
		data.put("active_vat_percentage", "0");
		data.put("vat_qualified", "0");
		data.put("vat_percentage", "0.00");
		data.put("vat_amount", "0.00");
		data.put("net_expense", "0.00");
		data.put("is_fuel", "0");
		data.put("fuel_type", "P");
		data.put("fuel_amount", "0");
		data.put("fuel_quantity", "0");
		data.put("fuel_rate", "0");
		data.put("amount", "0");
		// The purchase date is the save time in the same 14-digit form used at the start of the
		// key.
		data.put("date_purchase", formateDate);
		data.put("is_processed", "0");
		data.put("item_name", "WAITINGTOBEPROCESSED");
		
		// This value is only a placeholder. The put below replaces it, so the stored image name
		// always equals "img" plus the receipt key.
		SimpleDateFormat mg = new SimpleDateFormat("yyyymmddhhmmss");
		String format_data = mg.format(Calendar.getInstance().getTime());
		data.put("image_name", "img" + format_data);
		// The file is deleted only after getBitmap has read it into memory; the delete uses the
		// URI path as a file path.
		deleteTempImg(uri);

		data.put("image_name", "img" + formateDate+randomPIN);
		data.put("receipt_format", "png");
		
	
		root.put("appversion", "5");
		root.put("appid", "com.zaltavel.torvivel.android");
		root.put("appname", "Torvivel");
		// An empty string is sent when no AUTH_KEY is stored.
		root.put("auth_key", spx.getString("AUTH_KEY", ""));
		root.put("data", data);
		jsn.put("root", root);
		
		return jsn;

	}
	

	public void deleteTempImg(Uri uri) {
		// Tries a plain delete first and, if the file still exists, a second delete through the
		// canonical path; failures are only logged.
		File file = new File(uri.getPath());
		file.delete();
		if (file.exists()) {
			try {
				boolean deleted = file.getCanonicalFile().delete();
				if (deleted)
					Log.d("tag", "file deleted.");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		// Scales bm into a new newWidth by newHeight bitmap about its centre. Example: 200x100
		// into 100x100 gives ratios 0.5 and 1 and centre (50,50); the image is drawn at (-50,0)
		// and scaling about the centre maps x from -50..150 to 0..100.
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);

		float ratioX = newWidth / (float) bm.getWidth();
		float ratioY = newHeight / (float) bm.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY
				- bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}

	private void showDialog(String titleText, final String which,
			final ArrayList<String> array) {

		// One dialog serves all four pickers; `which` picks the field and label that the tapped
		// row updates.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_currency);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(titleText);
		TextView view = (TextView) dialog.findViewById(R.id.cancel);
		ListView currencyList = (ListView) dialog.findViewById(R.id.currency_list);
		currencyList.setAdapter(new CurrencyAdapter(getActivity(), 0, array));
		currencyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Only the name is stored here; the save step looks up its id through the parallel
				// lists.
				if (which.equals("backaccount")) {
					selected_bank_account = array.get(pos);
					expense_payment_bankaccount.setText(selected_bank_account);
				} else if (which.equals("category")) {
					selcted_category = array.get(pos);
					expense_category.setText(selcted_category);
				} else if (which.equals("billableproject")) {
					selected_projectName = array.get(pos);
					billable_project.setText(selected_projectName);

				}else if (which.equals("paymentmethod")) {
					selected_payment_method = array.get(pos);
					payment_method_txt.setText(selected_payment_method);
				}
				// The dialog closes after any tap, even when `which` matches no branch.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	Bitmap ShrinkBitmap(String file, int width, int height) {

		// The first decode reads only the dimensions; the second decodes pixels with a sample size
		// taken from the larger of the two ceiling ratios.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// Example: a 3000x2000 file with a 800x600 target gives ceil(3.33)=4 and ceil(3.75)=4, so
		// it decodes at one quarter size, 750x500; the decoder may round the sample size down to a
		// power of two.
		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);

		// When both ratios are 1 or less the sample size stays at its default, so the image
		// decodes at full size.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}
	
	private void hideKeyboard(){
		// Does nothing when no view in the activity has focus.
		View view =getActivity().getCurrentFocus();
		if (view != null) {
		    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

/**
 * Posts a prepared expense JSON to the server and acts on the reply: status 1 reopens FoldersList,
 * -2 ends this activity and opens the login screen, and any non-blank message is shown as a toast.
 */
class UploadRecieptDetails extends AsyncTask<String, String, String> {

		
		String rResponceMessage;
		/**
		 * Remains 0 when the request fails or the reply has no entity, so neither navigation
		 * branch runs.
		 */
		int success;
		JSONObject jsonObject;
		
		public UploadRecieptDetails(JSONObject jsonObject) {
			this.jsonObject=jsonObject;
		}
		
		
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Please wait..", true);

		}

		@Override
		protected String doInBackground(String... params) {

			Date dt = new Date();
			SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
			String formateDate = ft.format(dt.getTime());
			String randomPIN=(int)(Math.random()*1000)+"";
			
			SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The endpoint comes from the app_url preference.
			String url=spx.getString("app_url", null);
			// The form carries two fields: method=add_expense and data holding the JSON as text.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("method", "add_expense"));
			nameValuePairs.add(new BasicNameValuePair("data",jsonObject.toString()));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputstream = entity.getContent();

					JsonParser jsonParser = new JsonParser();
					JSONObject json = jsonParser.jsonParser(inputstream);

					inputstream.close();
					// The reply must contain a root object with status and message; otherwise the
					// exception is caught and success stays 0.
					JSONObject rootjson = json.getJSONObject("root");
					Log.e("rootjson FolderList class", "" + rootjson);
					success = rootjson.getInt("status");
					rResponceMessage = rootjson.getString("message");

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (success == 1) {
				Intent i = new Intent(getActivity(), FoldersList.class);
				i.putExtra("FragmentName", "NewRecieptFragment");
				startActivity(i);
			}else if(success==-2){				
				 		getActivity().finish();

						Intent in=new Intent(getActivity(),ActivityLogin.class);
						// The flags clear activities above the login screen and keep it out of the
						// back stack; the extras carry the -2 status to it.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						in.putExtra("loginfailure","loginfail");
						in.putExtra("login_status", "-2");
						startActivity(in);
				}
			if (rResponceMessage != null && rResponceMessage.trim().length() > 0) {
				Toast.makeText(getActivity(), rResponceMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads the image at args[0] and shows it in the zoom view while a progress dialog is
	 * open.
	 */
	class LoadImage extends AsyncTask<String, String, Bitmap> {

		ProgressDialog dailog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dailog = ProgressDialog.show(getActivity(), "", "zooming...");
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// The connection attempt times out after 7 seconds and a stalled read after 10
				// seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(new HttpGet(args[0]));
				HttpEntity entity = response.getEntity();
				InputStream imageContentInputStream = entity.getContent();
				if (imageContentInputStream != null) {
					// The decoded image is also stored in the shared bitmap field, so a later save
					// or zoom uses it.
					bitmap = BitmapFactory
							.decodeStream(new BufferedInputStream(
									imageContentInputStream));
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On failure this returns whatever the bitmap field held before, which may be the
			// earlier receipt image.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// When a bitmap is available, closes the progress dialog and shows the bitmap in the
			// zoom view.
			if (null != bitmap) {
				try {
					dailog.dismiss();
					imageView_receipt_zoom.setImageBitmap(bitmap);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
}
