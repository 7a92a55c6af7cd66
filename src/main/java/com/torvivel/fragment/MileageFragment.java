/*
 * Shows the mileage entries stored in the local database in a swipe list, with an empty-state
 * layout when there are none. Tapping a row, or one of the two add buttons, opens
 * MileageAddFragment with the stored km and mile rates. Swiping a row shows a delete button that
 * runs Mileage_DeleteThread. That task posts the delete to the server and, on success, removes the
 * row from the database and reloads the list. The list, adapter and list view are static fields
 * that onCreateView, onResume and the delete task all reassign, so a swiped position always
 * indexes the list loaded last.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.adapters.MileageListAdapter;
import com.torvivel.background.Refresh;
import com.torvivel.bean.Mileage;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.json.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MileageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Read from default shared preferences in onCreateView, as an empty string when unset, and
	 * passed unchanged to every MileageAddFragment.
	 */
	String km_rate, mile_rate;
	ProgressDialog mProgressDialog;
	RelativeLayout linear_firstViewLayout;
	ImageView imageView_imageViewplus,add;
	/**
	 * Static and replaced on every reload from the database; the delete task reads it by position
	 * both in the background and in onPostExecute.
	 */
	public static ArrayList<Mileage> mileageList;
	public static MileageListAdapter mileaeg_Adapter;
	public static SwipeMenuListView lstview;
	DatabaseHelper mDatabase;
	ImageView refresh_mileage;
	 /**
	  * Background colour of the host's side menu layout. Color.TRANSPARENT is 0, so any non-zero
	  * value is treated as the menu being open.
	  */
	 private int colorId = 0;
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragemnt_mileage, container,
				false);

		// The host activity must be FoldersList, or this cast throws.
		FoldersList folderlistActivity = (FoldersList) getActivity();
		folderlistActivity.isNewFolder = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mDatabase = new DatabaseHelper(getActivity());

		// Global marker of which list is on screen; onClick sets it again before a manual refresh.
		Attributes.currentListName = "mileageFragment";

		km_rate = prefs.getString("km_rate", "");
		mile_rate = prefs.getString("mile_rate", "");

		linear_firstViewLayout = (RelativeLayout) view
				.findViewById(R.id.linear_firstViewLayout);
		imageView_imageViewplus = (ImageView) view
				.findViewById(R.id.imageView_imageViewplus);
		lstview = (SwipeMenuListView) view.findViewById(R.id.swipe_listview);

		// get mileage list from DB

		mileageList = mDatabase.getAllMileages();

		// With an empty database no adapter is created, so mileaeg_Adapter keeps whatever value an
		// earlier instance left in it.
		if (mileageList.size() > 0) {

			mileaeg_Adapter = new MileageListAdapter(getActivity(), mileageList);
			lstview.setAdapter(mileaeg_Adapter);

		} else {
			linear_firstViewLayout.setVisibility(View.VISIBLE);
			lstview.setVisibility(View.GONE);
			Attributes.status_message = "No mieage";

		}
		lstview.setOnItemClickListener(this);

		add = (ImageView) view.findViewById(R.id.add);
		add.setOnClickListener(this);
		
		refresh_mileage = (ImageView) view.findViewById(R.id.refresh_mileage);
		refresh_mileage.setOnClickListener(this);

		imageView_imageViewplus.setOnClickListener(this);

		// Must run after lstview is found, because it installs the swipe menu and delete listener
		// on it.
		Add_Mileage();

		// close the open side menu when the list is touched
		lstview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try{
                	
                	// The cast assumes a ColorDrawable background; any exception here, including a
                	// null menu, is swallowed so that touches never fail.
                	ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
                	colorId=viewColor.getColor();
                	if (colorId!=0) {
						FoldersList.mMenu.closeItems();
						FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
						FoldersList.mMenu.clearAnimation();
						FoldersList.mMenu.clearDisappearingChildren();
					}
                
                }catch(Exception e){}
				// Returning false leaves the event unconsumed, so the list still scrolls, swipes
				// and delivers item clicks.
				return false;
			}
		});

		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			addNewMilage();
			break;

		case R.id.imageView_imageViewplus:
			addNewMilage();
			break;
		case R.id.refresh_mileage:
			Attributes.currentListName = "mileageFragment";
			// Passing false means a manual refresh shows no progress dialog.
			executeAsync(false);
			break;
		default:
			break;
		}
	}

	private void executeAsync(boolean showProgDialog) {

		// show a progress dialog
		if (showProgDialog) {
			showProgressDialog();
		}
		// execute background refresh
		new Refresh(getActivity()).execute();

	}

	/**
	 * Show progress dialog
	 */
	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(getActivity(), "",
				"Please wait..", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		

		 // Reloads from the database on every resume, so entries saved in MileageAddFragment
		 // appear on return. A fresh adapter is built instead of updating the old one.
		 mileageList = mDatabase.getAllMileages();

		if (mileageList.size() > 0) {
			mileaeg_Adapter = new MileageListAdapter(getActivity(), mileageList);
			lstview.setAdapter(mileaeg_Adapter);
		} else {
			linear_firstViewLayout.setVisibility(View.VISIBLE);
			lstview.setVisibility(View.GONE);
			Attributes.status_message = "No mieage";
		}

		// This also runs when the list is empty, on an adapter left over from an earlier load.
		if (mileaeg_Adapter != null) {
			mileaeg_Adapter.notifyDataSetChanged();
		}
	

		
	}

	public void addNewMilage() {

		// new milage

		Bundle bundle = new Bundle();
		// Only the new-entry path sets "Type"; the edit path in onItemClick sends the Mileage
		// object under "mileage" instead.
		bundle.putString("Type", "New");
		bundle.putBoolean("isNew", true);
		bundle.putString("mile_rate", mile_rate);
		bundle.putString("km_rate", km_rate);

		MileageAddFragment addFragment = new MileageAddFragment();
		addFragment.setArguments(bundle);
		FoldersList.replaceFragmentNObackStack(addFragment);

	}

	/**
	 * Gives each row a single swipe item, 90dp wide with a discard icon; tapping it starts a
	 * delete task for that row's position.
	 */
	protected void Add_Mileage() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// dp2px converts to pixels for the screen density, e.g. 90dp at density 2.0 gives
				// 180px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.content_discard);
				menu.addMenuItem(deleteItem);

			}
		};

		lstview.setMenuCreator(creator);

		lstview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int pos, SwipeMenu menu,
					int index) {

				new Mileage_DeleteThread(pos).execute();

				return false;
			}
		});

	}

	private int dp2px(int dp) {
		// applyDimension returns a float that the cast truncates, e.g. 90dp at density 1.33 gives
		// 119.7, stored as 119.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// click mileage update mileage
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		try {
        	// A tap while the side menu is open only closes the menu; the editor opens only when
        	// the menu background is transparent.
        	ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
        	int colorId=viewColor.getColor();
        	if (colorId!=0) {
				FoldersList.mMenu.closeItems();
				FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
				FoldersList.mMenu.clearAnimation();
				FoldersList.mMenu.clearDisappearingChildren();
			}else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNew", false);
				bundle.putString("mile_rate", mile_rate);
				bundle.putString("km_rate", km_rate);
				bundle.putSerializable("mileage", mileageList.get(position));
				Log.e("unit1===", mileageList.get(position).getMileage_unit());
				
				MileageAddFragment addFragment = new MileageAddFragment();
				addFragment.setArguments(bundle);
				FoldersList.replaceFragmentNObackStack(addFragment);
			}
        } catch(Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isNew", false);
			bundle.putString("mile_rate", mile_rate);
			bundle.putString("km_rate", km_rate);
			bundle.putSerializable("mileage", mileageList.get(position));
			Log.e("unit===", mileageList.get(position).getMileage_unit());
			
			MileageAddFragment addFragment = new MileageAddFragment();
			addFragment.setArguments(bundle);
			FoldersList.replaceFragmentNObackStack(addFragment);
        }
	}

	/**
	 * Runs one delete. onPreExecute shows a dialog, doInBackground posts to the server and records
	 * status and message, and onPostExecute removes the entry locally on status 1 or sends the
	 * user to login on -2.
	 */
	class Mileage_DeleteThread extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		int pos;
		String rResponceMessage;
		/**
		 * Stays 0 if the request or its parsing fails, so neither branch in onPostExecute runs and
		 * nothing is deleted locally.
		 */
		int success;

		public Mileage_DeleteThread(int pos) {
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... arg0) {

			SharedPreferences spx = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			String url = spx.getString("app_url", null);
			
			try {

				// Builds {"root": {app fields, auth_key, "data": {"mileage_uid": serverId}}}, sent
				// URL-encoded as the "data" form field next to method=delete_mileage.
				JSONObject jsn = new JSONObject();
				JSONObject root = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("mileage_uid",
						mileageList.get(pos).getServer_id());

				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key",
						spx.getString("AUTH_KEY",
								""));
				root.put("data", data);
				jsn.put("root", root);

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("method",
						"delete_mileage"));
				nameValuePairs
						.add(new BasicNameValuePair("data", jsn.toString()));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				InputStream inputstream = null;
				// Network and parse errors are only printed; success and rResponceMessage then
				// keep their defaults.
				try{
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();
				    if (entity != null) 
				    {
				        inputstream = entity.getContent();
				        JsonParser jsonParser=new JsonParser();
				        JSONObject json=jsonParser.jsonParser(inputstream);
				        inputstream.close();
				        	JSONObject rootjson=json.getJSONObject("root");
							Log.e("rootjson FolderList class",rootjson+"");

							// Status 1 is handled as a successful delete and -2 as an auth_key
							// failure; any other value only leads to the message toast.
							success = rootjson.getInt("status");
							rResponceMessage = rootjson.getString("message");
						}
					
				}catch(Exception e){
						e.printStackTrace();	
					}
				
				
				
			}
			 catch (JSONException e)  {
				e.printStackTrace();
			} 
		
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (success == 1) {
				// The database row is deleted by the entry's server id, and only after the server
				// reported success.
				boolean b = mDatabase.deleteUserMilege(mileageList.get(pos)
						.getServer_id());
				if (b) {
					// The in-memory remove happens inside the log call; the list is then reloaded
					// from the database anyway and bound to a new adapter.
					Log.e("mileage delete boolean",mileageList.remove(pos) + " " + mileageList.size());
					mileageList = mDatabase.getAllMileages();
					mileaeg_Adapter = new MileageListAdapter(getActivity(),
							mileageList);
					lstview.setAdapter(mileaeg_Adapter);
				}
			} else if (success == -2) {
				// auth_key failure
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				// CLEAR_TOP plus NEW_TASK, with the "loginfailure" extra, opens the login screen.
				// Finishing the host activity afterwards removes it from the task.
				intent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("loginfailure", "loginfail");
				startActivity(intent);
				getActivity().finish();
			}

			// Any non-blank server message is toasted, whatever the status was.
			if (rResponceMessage != null && rResponceMessage.trim().length() > 0) {
				Toast.makeText(getActivity(), rResponceMessage, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Please wait ...", true);
		}
	}
}
