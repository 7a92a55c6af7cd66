/*
 * Most values here are public static and non-final, so any class can reassign them and every other
 * class sees the change; of the fields, only WAITINGTOBESCANNED is final. clearAll blanks the two
 * server identity fields, and cleanJson rewrites a JSON string.
 */
package com.torvivel.constants;

import android.os.Environment;

/**
 * Shared constants and global state of the app.
 */
public class Attributes {

	public static String ClickedMenuItem = "ClickedMenuItem";
	public static String Torvivel_Scanner  = "Torvivel_Scanner";
	public static String Add_Expense_Manually  = "Add_Expense_Manually";
	public static String Another_Item  = "Another_item";

    public static final String WAITINGTOBESCANNED ="WAITINGTOBESCANNED";
	public static int time_diff = 86400000 ;
	public static String start_time = "20010101010101" ;
	
	public static int MAIN_IMAGE_SERVER_SIZE = 800;
	public static int MINIMUM_IMAGE_SIZE = 125;
	public static int IMAGE_SIZE = 560;
	public static String sever_userID = "1";
	public static String server_name = "1";
	public static String status_message ="";
	public static String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*"+"@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"+"(\\.[A-Za-z]{2,})$";
	
	/**
	 * Computed once when the class is initialized. UPLOAD_LIST is built from it at that same
	 * moment, so reassigning APPDIR later does not change UPLOAD_LIST.
	 */
	public static String APPDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String UPLOAD_LIST = APPDIR+"/Torvivel/UploadList";
	public static String sender_ID = "YOUR_GCM_SENDER_ID";
	public static String SERVER_URL = "https://mobile.expenses.example/service/server_service.cfm";
	public static String ONELOGIN_URL = "https://portal.expenses.example/onelogin/mobileonelogin.cfm";
	public static int check_List = 0;
	
	public static String help_url=  "http://help.expenses.example/hc/en-us/categories/200458261-Mobile-App-Guide"; 
	public static String selected_folderName = "";
	public static int selected_satelite_menuBtn=0;
	public static String selectedRecieptid="";
	public static String folderListcheking="";
	public static String currentListName="";
	public static String current_approval_user ="";
	public static String registration_ID = "";
	public static boolean BACKGROUND_SYNC_FLAG=true;

	/**
	 * Resets only sever_userID and server_name, to empty strings rather than their initial "1";
	 * every other static field keeps its value.
	 */
	public static void clearAll(){


		sever_userID = "";
		server_name = "";

	}

	/**
	 *
	 * @param jsonContents
	 * @return Clean json contents
     */
	public static String cleanJson(String jsonContents){

		// Doubles each backslash, then the next step deletes every double quote, so the input a\"b
		// becomes a\\b. A null argument throws NullPointerException here.
		jsonContents =  jsonContents.replace("\\", "\\\\");

		jsonContents = jsonContents.replace("\"","");

		return jsonContents;
	}

}
