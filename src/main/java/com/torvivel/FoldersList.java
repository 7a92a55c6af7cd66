/*
 * Runs the main screen. It picks the first fragment from the intent, keeps the footer tabs and the
 * satellite menu in step with the shown screen, and starts the camera or the expense form from the
 * menu. onCreate binds the views into static fields, sets the footer by user level, builds the
 * menu and routes through showRequestedScreen; every later screen change goes through selectTab
 * plus one of the static replace methods. Because those fields are static, fragments and tasks
 * call the methods directly, against the views of the last instance created. The overlay colour is
 * the shared open-menu flag.
 */
package com.torvivel;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltavel.torvivel.CameraActivity;
import com.zaltavel.torvivel.R;
import com.torvivel.background.ApprovalList;
import com.torvivel.bean.BankAccount;
import com.torvivel.constants.Attributes;
import com.torvivel.fonts.CustomText;
import com.torvivel.fragment.ApprovedUserFragment;
import com.torvivel.fragment.ApprovedUserListFragment;
import com.torvivel.fragment.FolderFragment;
import com.torvivel.fragment.MileageAddFragment;
import com.torvivel.fragment.MileageFragment;
import com.torvivel.fragment.NewRecieptfragment;
import com.torvivel.fragment.SettingFragment;
import com.torvivel.interfaces.ManageResponse;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.receipt.ReceiptDetails;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. It hosts the list fragments in "container", shows the footer tabs allowed for the
 * user's level, the satellite "+" menu over the lay_menu overlay, and the help page. Fragments
 * reach it through the static members below.
 */
public class FoldersList extends Activity implements ManageResponse, View.OnClickListener {

	/**
	 * Assigned in initIds and read by fragments; these point at the views of the last FoldersList
	 * created.
	 */
	public static SatelliteMenu mMenu;
	/** Background colour 0 means the satellite menu is closed, #B3000000 that it is open. */
	public static RelativeLayout mLayoutMenu;
	public static View extralayout;
	/**
	 * Set in onCreate; both static replace methods commit through it, so they need onCreate to
	 * have run first.
	 */
	public static FragmentManager fragmentManager;
	/** First captured image of a new expense, read by NewRecieptfragment and ReceiptDetails. */
	public static Bitmap expenseImage;
	/**
	 * Not touched in this class; it is shared with other screens through the static field.
	 */
	public static ArrayList<BankAccount> mBankAccountList = new ArrayList<BankAccount>();
	/** Listens for the network's return for the whole process; made once. */
	static NetworkReachability mNetworkReachability;

	public boolean isNewFolder = false;

	/**
	 * The request code that onActivityResult checks to recognise the camera's result.
	 */
	private static final int REQ_CODE_CAM = 202;

	SharedPreferences prefs;
	LinearLayout linear_expense_layout, linear_mileage_layout, linear_approved_layout,
			linear_help_layout, linear_setting_layout;
	ImageView imageview_expenses, imageview_mileage, imageview_approved, imageview_help,
			imageview_setting;
	CustomText customtextView_sepenses, customtextView_mileage, customtextView_approved,
			customtextView_help, customtextView_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animation_folder_list);
		// The default preferences hold user_level, kgzplan and the mileage rates that are read
		// below.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		fragmentManager = getFragmentManager();

		// initIds must run first, because setFooter, setMenu and showRequestedScreen all use the
		// views it binds.
		initIds();
		setFooter();
		setMenu();

		// Uploads waiting local changes whenever the network comes back.
		if (mNetworkReachability == null)
			mNetworkReachability = new NetworkReachability(getApplicationContext());

		// The fragment manager restores the shown fragment itself after a recreation.
		if (savedInstanceState == null)
			showRequestedScreen(getIntent());

		// Auto-login opens this screen without contacting the server: the local data is
		// rebuilt from the server here, then the open list is shown again.
		if (savedInstanceState == null && getIntent().hasExtra("mUserID")) {
			// The anonymous subclass overrides onPostExecute, so showCurrentList runs on the UI
			// thread once the rebuild is finished.
			new RefreshDatabaseInLogin(this) {
				@Override
				protected void onPostExecute(Void result) {
					showCurrentList();
				}
			}.execute();
		}
	}

	private void initIds() {
		mMenu = (SatelliteMenu) findViewById(R.id.menu);
		mLayoutMenu = (RelativeLayout) findViewById(R.id.lay_menu);
		extralayout = findViewById(R.id.extralayout);

		linear_expense_layout = (LinearLayout) findViewById(R.id.linear_expense_layout);
		linear_mileage_layout = (LinearLayout) findViewById(R.id.linear_mileage_layout);
		linear_approved_layout = (LinearLayout) findViewById(R.id.linear_approved_layout);
		linear_help_layout = (LinearLayout) findViewById(R.id.linear_help_layout);
		linear_setting_layout = (LinearLayout) findViewById(R.id.linear_setting_layout);

		imageview_expenses = (ImageView) findViewById(R.id.imageview_expenses);
		imageview_mileage = (ImageView) findViewById(R.id.imageview_mileage);
		imageview_approved = (ImageView) findViewById(R.id.imageview_approved);
		imageview_help = (ImageView) findViewById(R.id.imageview_help);
		imageview_setting = (ImageView) findViewById(R.id.imageview_setting);

		customtextView_sepenses = (CustomText) findViewById(R.id.customtextView_sepenses);
		customtextView_mileage = (CustomText) findViewById(R.id.customtextView_mileage);
		customtextView_approved = (CustomText) findViewById(R.id.customtextView_approved);
		customtextView_help = (CustomText) findViewById(R.id.customtextView_help);
		customtextView_setting = (CustomText) findViewById(R.id.customtextView_setting);

		linear_expense_layout.setOnClickListener(this);
		linear_mileage_layout.setOnClickListener(this);
		linear_approved_layout.setOnClickListener(this);
		linear_help_layout.setOnClickListener(this);
		linear_setting_layout.setOnClickListener(this);
	}

	/**
	 * Footer tabs shown depend on the user level and the plan, as on the expense form. Level "4"
	 * also loses the "+" menu, since it has neither expenses nor mileage.
	 */
	private void setFooter() {
		// Empty defaults match no level, and any plan other than 1 or 2 matches none of the
		// branches; in both cases the tabs keep the visibility the layout gives them.
		String userLevel = prefs.getString("user_level", "");
		String kgzPlan = prefs.getString("kgzplan", "");
		boolean knownPlan = kgzPlan.equals("1") || kgzPlan.equals("2");

		if (userLevel.equals("2") && knownPlan) {
			linear_expense_layout.setVisibility(View.VISIBLE);
			linear_mileage_layout.setVisibility(View.VISIBLE);
			linear_approved_layout.setVisibility(View.GONE);
			linear_help_layout.setVisibility(View.VISIBLE);
			linear_setting_layout.setVisibility(View.VISIBLE);
		} else if (userLevel.equals("3") && knownPlan) {
			linear_expense_layout.setVisibility(View.VISIBLE);
			linear_mileage_layout.setVisibility(View.VISIBLE);
			linear_approved_layout.setVisibility(View.VISIBLE);
			linear_help_layout.setVisibility(View.VISIBLE);
			linear_setting_layout.setVisibility(View.VISIBLE);
		} else if (userLevel.equals("4") && knownPlan) {
			linear_expense_layout.setVisibility(View.GONE);
			linear_mileage_layout.setVisibility(View.GONE);
			linear_approved_layout.setVisibility(View.VISIBLE);
			linear_help_layout.setVisibility(View.VISIBLE);
			linear_setting_layout.setVisibility(View.VISIBLE);
		}
		// The menu's visibility is set for every user, whatever the plan; only level 4 hides it.
		mLayoutMenu.setVisibility(isApprover() ? View.GONE : View.VISIBLE);
	}

	private boolean isApprover() {
		// Reads the same key as setFooter and restoreBars, so all three agree on who is level 4.
		return prefs.getString("user_level", "").equals("4");
	}

	/** Picks the screen from the FragmentName / ceo / directLoad extras. */
	private void showRequestedScreen(Intent intent) {
		// Unknown names fall back to the expense list. So does a missing name, unless the user
		// counts as an approver.
		String fragmentName = intent.getStringExtra("FragmentName");

		if (fragmentName == null) {
			String kgzPlan = prefs.getString("kgzplan", "");
			// The level here comes from PreferenceConnector's USERLEVEL key, not from the
			// user_level key that setFooter reads.
			String userLevel = PreferenceConnector.getStringFromSharedPref(this, "USERLEVEL", "0");
			// A CLEAR_TOP restart without extras lands here, so the approver check is made from
			// the preferences as well.
			if (intent.getBooleanExtra("ceo", false)
					|| (kgzPlan.equals("1") && userLevel.equals("4")))
				showApprovals();
			else
				showExpenses();
		} else if (fragmentName.equals("ExpenseFragment")
				|| fragmentName.equals("NewRecieptFragment")) {
			showExpenses();
		} else if (fragmentName.equals("MileageFragment")) {
			showTab(R.id.linear_mileage_layout);
		} else if (fragmentName.equals("MileageAddFragment")) {
			// The mileage tab is highlighted, but no MileageFragment sits underneath, because the
			// add form replaces the container without a back-stack entry.
			selectTab(R.id.linear_mileage_layout);
			replaceFragmentNObackStack(newMileageAddFragment());
		} else if (fragmentName.equals("ApprovedFragment")
				|| fragmentName.equals("ApprovalFragment")) {
			showApprovals();
		} else if (fragmentName.equals("HelpFragment")) {
			showTab(R.id.linear_help_layout);
		} else if (fragmentName.equals("SettingFragment")) {
			showTab(R.id.linear_setting_layout);
		} else {
			showExpenses();
		}
	}

	private void showExpenses() {
		selectTab(R.id.linear_expense_layout);
		replaceFragmentNObackStack(new FolderFragment());
	}

	/** ApprovalList downloads the users' expenses, then shows ApprovedUserListFragment. */
	private void showApprovals() {
		selectTab(R.id.linear_approved_layout);
		// Only the tab changes here; the container keeps its current fragment until ApprovalList's
		// result arrives.
		new ApprovalList(this).execute();
	}

	/** Same arguments as MileageFragment.addNewMilage; MileageAddFragment needs isNew. */
	private Fragment newMileageAddFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("Type", "New");
		bundle.putBoolean("isNew", true);
		// The rates are passed as the stored strings, which are empty if never saved.
		bundle.putString("mile_rate", prefs.getString("mile_rate", ""));
		bundle.putString("km_rate", prefs.getString("km_rate", ""));
		MileageAddFragment addFragment = new MileageAddFragment();
		addFragment.setArguments(bundle);
		return addFragment;
	}

	/** Selected tab: icon *2 and orange text; the others icon *1 and white text. */
	private void selectTab(int tabId) {
		// Each row compares tabId with its own layout id, so one row is highlighted for a tab id
		// and none for any other id.
		imageview_expenses.setImageResource(tabId == R.id.linear_expense_layout ? R.drawable.expense2 : R.drawable.expense1);
		customtextView_sepenses.setTextColor(Color.parseColor(tabId == R.id.linear_expense_layout ? "#FF7C00" : "#FFFFFF"));
		imageview_mileage.setImageResource(tabId == R.id.linear_mileage_layout ? R.drawable.mileage2 : R.drawable.mileage1);
		customtextView_mileage.setTextColor(Color.parseColor(tabId == R.id.linear_mileage_layout ? "#FF7C00" : "#FFFFFF"));
		imageview_approved.setImageResource(tabId == R.id.linear_approved_layout ? R.drawable.approval2 : R.drawable.approval1);
		customtextView_approved.setTextColor(Color.parseColor(tabId == R.id.linear_approved_layout ? "#FF7C00" : "#FFFFFF"));
		imageview_help.setImageResource(tabId == R.id.linear_help_layout ? R.drawable.help2 : R.drawable.help1);
		customtextView_help.setTextColor(Color.parseColor(tabId == R.id.linear_help_layout ? "#FF7C00" : "#FFFFFF"));
		imageview_setting.setImageResource(tabId == R.id.linear_setting_layout ? R.drawable.setting2 : R.drawable.setting1);
		customtextView_setting.setTextColor(Color.parseColor(tabId == R.id.linear_setting_layout ? "#FF7C00" : "#FFFFFF"));
	}

	@Override
	public void onClick(View v) {
		// An open menu is closed first, so its dark overlay is cleared before the screen changes.
		closeMenu();
		// The clicked view's id serves as the tab id, since only the five tab layouts register
		// this listener.
		showTab(v.getId());
	}

	/** Opens the screen of a footer tab. */
	private void showTab(int tabId) {
		switch (tabId) {
		case R.id.linear_expense_layout:
			showExpenses();
			break;
		case R.id.linear_mileage_layout:
			selectTab(R.id.linear_mileage_layout);
			replaceFragmentNObackStack(new MileageFragment());
			break;
		case R.id.linear_approved_layout:
			showApprovals();
			break;
		case R.id.linear_help_layout:
			selectTab(R.id.linear_help_layout);
			replaceFragmentNObackStack(new HelpFragment());
			break;
		case R.id.linear_setting_layout:
			selectTab(R.id.linear_setting_layout);
			replaceFragmentNObackStack(new SettingFragment());
			break;
		default:
			break;
		}
	}

	/** Satellite "+" menu, set up as on the expense form. */
	private void setMenu() {
		// 120 dp converted to pixels; for example, at density 2 the items sit 240 px from the
		// button.
		float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());

		mMenu.setSatelliteDistance((int) distance);
		mMenu.setExpandDuration(500);
		// Items stay open after a click, so eventOccured closes them itself.
		mMenu.setCloseItemsOnClick(false);
		mMenu.setTotalSpacingDegree(90);

		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		// The labels must match the strings compared in eventOccured. Every item gets id 0, so the
		// id passed to the listener cannot tell them apart.
		items.add(new SatelliteMenuItem(0, R.drawable.add_mileage1, "Add Mileage", R.drawable.add_mileage2));
		items.add(new SatelliteMenuItem(0, R.drawable.without_receipt1, "Without Reciept", R.drawable.without_receipt2));
		items.add(new SatelliteMenuItem(0, R.drawable.scanner1, "Torvivel Scanner", R.drawable.scanner2));
		items.add(new SatelliteMenuItem(0, R.drawable.add_receipt1, "Add Expense Manually", R.drawable.add_receipt2));
		mMenu.addItems(items);

		mMenu.setOnSateliteItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id, String label) {
				// The menu and its items are closed and the overlay cleared before acting, so the
				// overlay colour reads as closed afterwards.
				mMenu.onClick();
				mMenu.close();
				mMenu.clearAnimation();
				mMenu.clearDisappearingChildren();
				mMenu.closeItems();
				mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);

				// Items are matched by their label, as on the expense form.
				if (label.equals("Add Mileage")) {
					selectTab(R.id.linear_mileage_layout);
					replaceFragment(newMileageAddFragment());
				} else if (label.equals("Without Reciept")) {
					Attributes.selected_satelite_menuBtn = 1;
					// With no folder open, the expense's folder is named first.
					if (Attributes.selected_folderName.trim().length() == 0)
						FolderFragment.showDialog(FoldersList.this, new Runnable() {
							@Override
							public void run() {
								addWithoutReceipt();
							}
						});
					else
						addWithoutReceipt();
				} else if (label.equals("Torvivel Scanner")) {
					// Each camera item stores its own button number and passes its own Attributes
					// constant as the menu-item extra.
					Attributes.selected_satelite_menuBtn = 2;
					openCamera(Attributes.Torvivel_Scanner);
				} else if (label.equals("Add Expense Manually")) {
					Attributes.selected_satelite_menuBtn = 3;
					openCamera(Attributes.Add_Expense_Manually);
				}
			}
		});
	}

	/** Opens the expense form for an expense without a receipt in the selected folder. */
	private void addWithoutReceipt() {
		Intent intent = new Intent(this, ReceiptDetails.class);
		// The same keys onActivityResult passes to its fragment, without RECEIPT_ID and the
		// images.
		intent.putExtra("SELECTED_FOLDER", "");
		intent.putExtra("FOLDER_NAME", Attributes.selected_folderName);
		intent.putExtra("Action", "AddEXPENSE");
		intent.putExtra("TOTAL", "");
		startActivity(intent);
	}

	/**
	 * The main "+" button toggles the menu inside SatelliteMenu itself. After each tap the overlay
	 * follows the menu's state: dark (#B3000000) while it is open, colour 0 while it is closed.
	 * The fragments read that colour to tell whether the menu is open.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first, so SatelliteMenu handles the touch before its state is checked.
		boolean handled = super.dispatchTouchEvent(ev);
		// Every finger-up anywhere on the screen schedules a check, not only taps on the button;
		// the overlay just mirrors isExpanded.
		if (ev.getAction() == MotionEvent.ACTION_UP && mLayoutMenu != null) {
			// The click itself runs from a posted message, so the state is read after it.
			mLayoutMenu.post(new Runnable() {
				@Override
				public void run() {
					menuClicked(mMenu.isExpanded());
				}
			});
		}
		return handled;
	}

	private static void menuClicked(boolean open) {
		if (open) {
			mLayoutMenu.setBackgroundColor(Color.parseColor("#B3000000"));
			mLayoutMenu.setAlpha(0.95f);
		} else {
			mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void closeMenu() {
		// The cast requires the overlay's background to be a ColorDrawable, as setBackgroundColor
		// makes it. Only a non-zero colour counts as open, so a closed menu is left untouched.
		if (((ColorDrawable) mLayoutMenu.getBackground()).getColor() != Color.TRANSPARENT) {
			mMenu.closeItems();
			mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
			mMenu.clearAnimation();
			mMenu.clearDisappearingChildren();
		}
	}

	private void openCamera(String clickedMenuItem) {
		Intent cameraActivity = new Intent(this, CameraActivity.class);
		cameraActivity.putExtra(Attributes.ClickedMenuItem, clickedMenuItem);
		// The result comes back to onActivityResult under REQ_CODE_CAM.
		startActivityForResult(cameraActivity, REQ_CODE_CAM);
	}

	/**
	 * The camera returns the captured image URIs under "List"; the first one becomes
	 * expenseImage and the new expense opens, as FolderFragment does for its own camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and a missing result intent leave the screen as it is.
		if (requestCode != REQ_CODE_CAM || data == null)
			return;
		try {
			// Cleared first, so a failed load does not leave the previous expense's image for
			// NewRecieptfragment to pick up.
			expenseImage = null;
			ArrayList<CharSequence> images = data.getCharSequenceArrayListExtra("List");
			if (images != null && !images.isEmpty()) {
				try {
					// Only the first URI is decoded; the whole list goes to the fragment as
					// IMG_LIST.
					expenseImage = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(images.get(0).toString()));
				} catch (IOException e) {
					Mint.logException(e);
				}
			}
			// No images, or a failed decode, open nothing. The toast appears only for an exception
			// outside the image load.
			if (expenseImage != null) {
				Bundle bundle = new Bundle();
				bundle.putString("SELECTED_FOLDER", "");
				// The new expense goes to the WAITINGTOBEPROCESSED folder and has no receipt id
				// yet.
				bundle.putString("FOLDER_NAME", "WAITINGTOBEPROCESSED");
				bundle.putString("Action", "AddEXPENSE");
				bundle.putString("TOTAL", "");
				bundle.putString("RECEIPT_ID", "");
				bundle.putString("image_path", images.get(0).toString());
				bundle.putCharSequenceArrayList("IMG_LIST", images);
				NewRecieptfragment fragment = new NewRecieptfragment();
				fragment.setArguments(bundle);
				replaceFragment(fragment);
			}
		} catch (Exception e) {
			Mint.logException(e);
			Toast.makeText(this, "Sorry,Please try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the shown fragment and keeps the old one on the back stack. Also called from
	 * AsyncTask results, possibly after the state was saved, hence commitAllowingStateLoss.
	 */
	public static void replaceFragment(Fragment fragment) {
		restoreBars(fragment);
		// Uses the fragmentManager from the last onCreate, so this cannot work before any instance
		// has been created.
		fragmentManager.beginTransaction().replace(R.id.container, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Works like replaceFragment without a back-stack entry, so Back leaves the activity instead
	 * of returning to the old list.
	 */
	public static void replaceFragmentNObackStack(Fragment fragment) {
		restoreBars(fragment);
		fragmentManager.beginTransaction().replace(R.id.container, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * ApprovedUserListFragment hides the menu overlay and the footer before opening
	 * ApprovedUserFragment; any other screen shows them again.
	 */
	private static void restoreBars(Fragment fragment) {
		// extralayout is null until initIds first runs, and in that case nothing is restored.
		if (fragment instanceof ApprovedUserFragment || extralayout == null)
			return;
		extralayout.setVisibility(View.VISIBLE);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(extralayout.getContext());
		// Level 4 never gets the menu back, which matches setFooter.
		if (!pref.getString("user_level", "").equals("4"))
			mLayoutMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Reply of Refresh (get_user_expenses_mileage). 1: the reply is stored in the database and
	 * preferences, then the open list is shown again. -2 is handled by Refresh itself.
	 */
	@Override
	public void manageResponse(int result) {
		// Any result other than 1 leaves this screen as it is.
		if (result == 1) {
			// Adds the changes without wiping the tables, so local expenses not yet uploaded stay.
			mNetworkReachability.manageResponse(result, this);
			showCurrentList();
		}
	}

	/** Shows again the list named by Attributes.currentListName. */
	private void showCurrentList() {
		// The refresh can finish after the screen has been closed; a finishing activity gets no
		// new fragment.
		if (isFinishing())
			return;
		// A name not listed below leaves the container as it is.
		String name = Attributes.currentListName;
		if (name.equals("folderFragment"))
			replaceFragmentNObackStack(new FolderFragment());
		else if (name.equals("mileageFragment"))
			replaceFragmentNObackStack(new MileageFragment());
		else if (name.equals("settingFragment"))
			replaceFragmentNObackStack(new SettingFragment());
		else if (name.equals("ApprovedUserListFragment"))
			replaceFragmentNObackStack(new ApprovedUserListFragment());
	}

	/** Help tab: the online guide at Attributes.help_url; lay_refresh reloads it. */
	public static class HelpFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.help_layout, container, false);
			final WebView webView = (WebView) view.findViewById(R.id.webView_help);
			// JavaScript is enabled for the help pages, and a plain WebViewClient keeps link
			// navigation inside this WebView rather than opening a browser.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(Attributes.help_url);
			view.findViewById(R.id.lay_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// reload repeats the last page loaded, which may be a linked page rather than
					// help_url.
					webView.reload();
				}
			});
			return view;
		}
	}
}
