/*
 * Keeps the expense app's local SQLite data in one file and runs every read and write on it: the
 * user's own receipts (bill_record, with line items in receipt_item), receipts of other users
 * (user_record, with Userreceipt_Lineitem), lookup lists for currencies, categories, payments,
 * clients and projects, mileage entries and login details. All methods share the static db handle.
 * Most first call getInstance, which makes a new helper but opens a writable connection only while
 * db is null, and the methods that touch db directly rely on an earlier call having opened it.
 * Writes arrive as positional strings, ContentValues or JSON text, and reads turn cursors into
 * bean lists or into lists of parallel column lists, while several queries also filter on the
 * "UserEmailAddress" shared preference that insertUserReceipt stores as userName.
 */
package com.torvivel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BeanFolders;
import com.torvivel.bean.Client;
import com.torvivel.bean.LineItemData;
import com.torvivel.bean.Mileage;
import com.torvivel.bean.Projects;
import com.torvivel.bean.ReceiptDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper  {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * drops nine of the tables with all their rows before recreating them empty.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Name of the database file the one-argument constructor opens in the app's database
	 * directory; the four-argument constructor can open any other name.
	 */
	private static final String DATABASE_NAME = "billingocr.db";

	// Database table names
	public static final String TABLE_BILLRECORD = "bill_record";
	public static final String TABLE_USERRECORD = "user_record";
	public static final String TABLE_CURRENCY = "currency_list";
	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_PAYMENT = "payment";
	public static final String TABLE_CLIENTS = "tbl_clients";
	public static final String TABLE_PROJECTS = "tbl_projects";
	public static final String TABLE_RECEIPT_ITEM = "receipt_item";
	/**
	 * The same table name is also written out as a literal in getAllUserApprovalList and
	 * getuserList, so changing this constant alone leaves those queries on the old name.
	 */
	public static final String TABLE_USER_LINE_ITEM = "Userreceipt_Lineitem";


	public static final String LOGIN_TABLE = "login_details";
	public static final String TABLE_MILEAGE = "tbl_mileage";
	/**
	 * Last helper built: the one-argument constructor stores itself here, so every getInstance
	 * call replaces it; openConnecion opens through it, and closeConnecion closes it and sets it
	 * back to null.
	 */
	private static DatabaseHelper dbHelper = null;
	/**
	 * Connection shared by every instance and reachable from outside the class. It is opened on
	 * the first openConnecion while it is null and stays set until closeConnecion; methods that
	 * use it without first calling getInstance throw NullPointerException if nothing has opened it
	 * yet.
	 */
	public static SQLiteDatabase db = null;
	/**
	 * Set only by the one-argument constructor and handed to getInstance and getString by the
	 * methods below; an instance made with the four-argument constructor keeps it null.
	 */
	private Context mContext;
	String id;
	String created_on;
	String updated_on;
    String created_by;
	String updated_by;
	
	String approved_by,approved_by_name,approved_on,category_id,is_approved,is_deleted,user_comment;
	String mileage_amount,mileage_currency,mileage_date,mileage_distance,mileage_id,mileage_rate,mileage_unit;
	String user_id,comments;

	//BILL RECORD TABLE
	String mStringTableBillRecord = "CREATE TABLE if not exists  " + TABLE_BILLRECORD + "   " + 
									"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
									"receipt_key INTEGER UNIQUE," +
									"receipt_id TEXT(50) NOT NULL DEFAULT '0',"+
									"created_on DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'," +
									"user_folder TEXT NOT NULL DEFAULT 'default'," +
									"modified_on NUMERIC NOT NULL DEFAULT '0000-00-00 00:00:00',"+
									"store TEXT(45) NOT NULL DEFAULT '0'," +
									"amount NUMERIC NOT NULL DEFAULT '0'," +
									"date TEXT NOT NULL DEFAULT '0000-00-00 00:00:00'," +
									"currency_id NUMERIC NOT NULL DEFAULT '1'," +
									"currency_iso TEXT(5) NOT NULL DEFAULT 'USD'," +
									"category_id NUMERIC NOT NULL DEFAULT '1'," +
                                    "is_synced NUMERIC NOT NULL DEFAULT '1'," +
                                    "is_approved NUMERIC NOT NULL DEFAULT '1'," +
                                    "is_processed NUMERIC NOT NULL DEFAULT '1'," +
									"is_integrated NUMERIC NOT NULL DEFAULT '1'," +
                                    "integration_partner_name TEXT NOT NULL DEFAULT '1'," +
									"user_default_currency TEXT NOT NULL DEFAULT 'GBP'," +
									"active_vat_percentage NUMERIC NOT NULL DEFAULT '1'," +
									"vat_percentage NUMERIC NOT NULL DEFAULT '1'," +
									"vat_qualify NUMERIC NOT NULL DEFAULT '1'," +
									"net_expense NUMERIC NOT NULL DEFAULT '1'," +
									"vat_amount NUMERIC NOT NULL DEFAULT '1'," +
									"payment_id NUMERIC NOT NULL DEFAULT '1'," +
                                    "approved_by_name TEXT(100),"+
                                    "isSyncedToServer NUMERIC NOT NULL DEFAULT '1',"+
                                    "softDelete NUMERIC NOT NULL DEFAULT '0',"+
                                    "updateExpense NUMERIC NOT NULL DEFAULT '0',"+
                                    "comments TEXT(1500),"+
                                    "description TEXT(1500),"+
                                    "folder_name TEXT (50),"+
                                    "userName TEXT (50),"+
                                    "image_name TEXT,"+
                                    "image BLOB,"+
                                    "item_name TEXT(50),"+
                                    "bank_account_id NUMERIC NOT NULL DEFAULT '1',"+
                                    "is_fuel NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_type TEXT,"+
                                    "fuel_rate NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_quantity NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_amount NUMERIC NOT NULL DEFAULT '1',"+
                                    "is_paid NUMERIC NOT NULL DEFAULT '1',"+
                                    "project_id NUMERIC NOT NULL DEFAULT '0'"+
                                    ")";
	
	//USER RECORD TABLE
	String mStringTableUserRecord = "CREATE TABLE if not exists "+ TABLE_USERRECORD +" "+
									"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
									"receipt_key INTEGER ,"+
									"receipt_id TEXT(50) NOT NULL DEFAULT '0',"+
									"created_on DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'," +
									"user_folder TEXT NOT NULL DEFAULT 'default'," +
									"modified_on NUMERIC NOT NULL DEFAULT '0000-00-00 00:00:00',"+
									"store TEXT(45) NOT NULL DEFAULT '0'," +
									"amount NUMERIC NOT NULL DEFAULT '0'," +
									"date TEXT NOT NULL DEFAULT '0000-00-00 00:00:00'," +
									"currency_id NUMERIC NOT NULL DEFAULT '1'," +
                                    "is_processed NUMERIC NOT NULL DEFAULT '1'," +
									"currency_iso TEXT(5) NOT NULL DEFAULT 'USD'," +
									"category_id NUMERIC NOT NULL DEFAULT '1'," +
									"is_synced NUMERIC NOT NULL DEFAULT '1',"+
									"is_approved NUMERIC NOT NULL DEFAULT '1'," +
									"is_integrated NUMERIC NOT NULL DEFAULT '1'," +
                                    "integration_partner_name TEXT NOT NULL DEFAULT '1',"+
									"user_default_currency TEXT NOT NULL DEFAULT 'USD'," +
									"active_vat_percentage NUMERIC NOT NULL DEFAULT '1'," +
									"vat_percentage NUMERIC NOT NULL DEFAULT '1'," +
									"vat_qualify NUMERIC NOT NULL DEFAULT '1'," +
									"net_expense NUMERIC NOT NULL DEFAULT '1'," +
									"vat_amount NUMERIC NOT NULL DEFAULT '1'," +
									"user_id NUMERIC NOT NULL DEFAULT '0'," +
									"email TEXT NOT NULL DEFAULT 'noemail@mail.com'," +
									"name TEXT NOT NULL DEFAULT 'noname',"+
									"payment_method TEXT NOT NULL DEFAULT 'noname'," +
									"category_name TEXT NOT NULL DEFAULT 'noname'," +
									"client_name TEXT NOT NULL DEFAULT 'noname',"+
									"bank_account TEXT NOT NULL DEFAULT 'noname'," +
									"project_name TEXT NOT NULL DEFAULT 'noname'," +
									"payment_id NUMERIC," +
									"comments TEXT(1500),"+
									"admin_name TEXT(1500)," +
									"item_name TEXT(1500)," +
									"bank_account_id NUMERIC NOT NULL DEFAULT '1'," +
									"is_fuel NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_type TEXT,"+
									"fuel_rate NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_quantity NUMERIC NOT NULL DEFAULT '1',"+
                                    "fuel_amount NUMERIC NOT NULL DEFAULT '1',"+
                                    "is_paid NUMERIC NOT NULL DEFAULT '1',"+
									"project_id NUMERIC NOT NULL DEFAULT '0'"+
									") ";

	
	//CURRENCYLIST TABLE	
	String mStringTableCurrencyList ="CREATE TABLE if not exists "+ TABLE_CURRENCY +"("+
									"_id INTEGER PRIMARY KEY,"+
									"currency_iso TEXT(5) UNIQUE,"+
									"sort_order INTEGER NOT NULL DEFAULT '0'"+
									")";

	//CATEGORIES TABLE
	String mStringTableCategory  ="CREATE TABLE if not exists "+ TABLE_CATEGORY +"("+
								  "_id INTEGER PRIMARY KEY,"+
								  "category_name TEXT(10)"+
								  ")";

	//PAYMENT TABLE
	String mStringTablePayment = 	"CREATE TABLE if not exists "+ TABLE_PAYMENT +"   "+
									"(_id INTEGER PRIMARY KEY,"+
									"method TEXT(50),"+
									"type TEXT(50)"+
									")";

	//CLIENTS TABLE
	String mStringTableClient = " CREATE TABLE if not exists "+ TABLE_CLIENTS +" ("+
							    "  id  INTEGER PRIMARY KEY AUTOINCREMENT,"+
							    "client_id INTEGER,"+
							    "client_name TEXT,"+
							    "company_id INTEGER,"+
							    "created_on NUMERIC,"+
							    "updated_on NUMERIC,"+
							    "is_deleted NUMERIC,"+
							    "created_by INTEGER,"+
							    "updated_by INTEGER)";
	

	//PROJECT TABLE
	String mStringTableProject = " CREATE TABLE if not exists "+ TABLE_PROJECTS +"  ("+
								 " id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"+
								 "project_id INTEGER,"+ 
								 "client_id INTEGER," + 
								 "user_project_id INTEGER," + 
								 "project_name TEXT," + 
								 "project_code TEXT," + 
								 "project_description TEXT," + 
								 "is_deleted NUMERIC,"+
								 "created_on LONG," + 
								 "updated_on LONG," + 
								 "created_by INTEGER,"+
								 "updated_by INTEGER)";
	
	//RECEIPT ITEM TABLE
	String mStringTableReceiptItem = "CREATE TABLE if not exists "+TABLE_RECEIPT_ITEM+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
									+"receipt_item_id INTEGER UNIQUE,"
									+ "vat_percentage NUMERIC NOT NULL DEFAULT '1',"
									+ "amount  NUMERIC NOT NULL DEFAULT '0',"
									+ "modified_on TEXT  NOT NULL DEFAULT'0',"
									+ "currency_id TEXT  NOT NULL DEFAULT'0',"
									+ "is_deleted NUMERIC NOT NULL DEFAULT '1',"
									+ "vat_qualified NUMERIC NOT NULL DEFAULT '1',"
									+ "vat_amount NUMERIC NOT NULL DEFAULT '1',"
									+ "item_name TEXT(1500),"
									+ "created_on DATETIME NOT NULL DEFAULT  '0000-00-00 00:00:00',"
									+ "net_expense NUMERIC NOT NULL DEFAULT '1',"
									+ "accounting_line_id TEXT,"
									+ "is_synced NUMERIC NOT NULL DEFAULT '1',"
									+ "active_vat_percentage  NUMERIC NOT NULL DEFAULT '1',"
									+ "receipt_id TEXT NOT NULL "
									+ ")";
	
	/**
	 * Line items of user_record receipts: receipt_uid holds the parent's receipt_id and
	 * receipt_item_uid is UNIQUE, so db.insert of an existing uid fails and returns -1. is_deleted
	 * defaults to 1, while getAllUserReceipts_LineItem only returns rows whose is_deleted is 0, so
	 * a row must be written with that value to be listed.
	 */
	String mStringTableUserReceiptLineItem = "CREATE TABLE if not exists "+TABLE_USER_LINE_ITEM+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+"receipt_item_uid INTEGER UNIQUE,"
			+ "vat_percentage NUMERIC NOT NULL DEFAULT '1',"
			+ "amount  NUMERIC NOT NULL DEFAULT '0',"
			+ "modified_on TEXT  NOT NULL DEFAULT'0',"
			+ "is_deleted NUMERIC NOT NULL DEFAULT '1',"
			+ "vat_qualified NUMERIC NOT NULL DEFAULT '1',"
			+ "vat_amount NUMERIC NOT NULL DEFAULT '1',"
			+ "item_name TEXT(1500),"
			+ "currency_id TEXT(1500),"
			+ "created_on DATETIME NOT NULL DEFAULT  '0000-00-00 00:00:00',"
			+ "net_expense NUMERIC NOT NULL DEFAULT '1',"
			+ "receipt_uid TEXT NOT NULL "
			+ ")";
	
	/**
	 * Every column is NOT NULL with no default, so insertLoginDetails needs a value for each one;
	 * a null argument makes db.insert fail for that row and return -1, and insertLoginDetails does
	 * not look at that result.
	 */
	String mStringTableLoginDetails = "CREATE TABLE if not exists "+LOGIN_TABLE+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "company_id TEXT NOT NULL,"
			+ "user_level TEXT NOT NULL ,"
			+ "integration_partner_name TEXT NOT NULL ,"
			+ "timezone TEXT NOT NULL,"
			+ "user_default_currency  TEXT NOT NULL," 
			+ "company_name TEXT NOT NULL," 
			+ "name TEXT NOT NULL,"
			+ "diesel_rate TEXT NOT NULL," 
			+ "user_id TEXT NOT NULL," 
			+ "km_rate TEXT NOT NULL," 
			+ "receipt_deletion_day TEXT NOT NULL," 
			+ "mile_rate TEXT NOT NULL,"
			+ "user_default_country TEXT NOT NULL,"
			+ "petrol_rate TEXT NOT NULL,"
			+ "is_businessuser TEXT NOT NULL," 
			+ "auth_key TEXT NOT NULL,"
			+ "active_vat_percentage TEXT NOT NULL," 
			+ "kgzplan TEXT NOT NULL," 
			+ "user_uid TEXT NOT NULL" 
			+")";
	
	//MILEAGE TABLE
	String mStringTableMileage = "CREATE TABLE if not exists " + TABLE_MILEAGE + " "+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"server_id INTEGER UNIQUE,"+
			"mileage_id TEXT NOT NULL DEFAULT '0'," + 
			"user_id TEXT NOT NULL DEFAULT '0',"+
			"mileage_date NUMERIC,"+
			"mileage_unit TEXT,"+
			 "mileage_rate NUMERIC,"+
			"mileage_distance NUMERIC," +
			"mileage_currency NUMERIC,"+
			"mileage_amount NUMERIC,"+
			"category_id NUMERIC NOT NULL DEFAULT '1'," +
			"is_approved NUMERIC NOT NULL DEFAULT '0'," +
			"created_on DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"+
			"updated_on DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"+
			"created_by TEXT,"+
			"updated_by TEXT,"+
			"is_deleted NUMERIC NOT NULL DEFAULT '0',"+
			"approved_by TEXT,"+
			"approved_by_name TEXT,"+
			"approved_on DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"+
			"user_comment TEXT,"+
			"comments TEXT) ";
	
	/**
	 * The drop statements use if exists, so running them on a database where a table is missing is
	 * not an error.
	 */
	String mDropTableBillRecord = "drop table if exists "+TABLE_BILLRECORD;
	String mDropTableUserRecord = "drop table if exists "+TABLE_USERRECORD;
	String mDropTableCurrencyList = "drop table if exists "+TABLE_CURRENCY;
	String mDropTableCategory = "drop table if exists "+TABLE_CATEGORY;
	String mDropTablePayment = "drop table if exists "+TABLE_PAYMENT;
	String mDropTableClient = "drop table if exists "+TABLE_CLIENTS;
	String mDropTableProjects = "drop table if exists "+TABLE_PROJECTS;
	String mDropTableReceiptItem = "drop table if exists "+TABLE_RECEIPT_ITEM;
	String mDropTableMileage = "drop table if exists "+TABLE_MILEAGE;
	String mDropTableLoginDetails="drop table if exists "+LOGIN_TABLE;
	String mDropTableUserReceiptLineItem = "drop table if exists "+TABLE_USER_LINE_ITEM;
	
	/**
	 * Main constructor: records the context for later getInstance calls and makes this object the
	 * static dbHelper. It does not open the file; openConnecion does that through
	 * getWritableDatabase, which runs onCreate or onUpgrade first when needed.
	 */
	public DatabaseHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
		mContext=context; 
		dbHelper= this;
		
	}
	/**
	 * Opens any file name and version; unlike the other constructor it neither keeps the context
	 * nor sets dbHelper, so methods called on such an instance pass a null context to getInstance.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
		/**
		 * SQLiteOpenHelper runs onCreate once, when the file has no schema version yet, and
		 * onUpgrade calls it again after its drops. The if not exists clauses let it run over
		 * tables that are still present, leaving them as they are.
		 */
		@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(mStringTableBillRecord);
		db.execSQL(mStringTableUserRecord);
		db.execSQL(mStringTableCurrencyList);
		db.execSQL(mStringTableCategory);
		db.execSQL(mStringTablePayment);
		db.execSQL(mStringTableClient);
		db.execSQL(mStringTableProject);
		db.execSQL(mStringTableReceiptItem);
		db.execSQL(mStringTableUserReceiptLineItem);
		db.execSQL(mStringTableMileage);
		db.execSQL(mStringTableLoginDetails);
		
		}

		/**
		 * Runs for any rise in DATABASE_VERSION, whatever the old and new numbers. It drops nine
		 * tables and rebuilds them empty; login_details and Userreceipt_Lineitem are not in the
		 * list, so they keep their rows and their earlier columns through an upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(mDropTableBillRecord);
			db.execSQL(mDropTableUserRecord);
			db.execSQL(mDropTableCurrencyList);
			db.execSQL(mDropTableCategory);
			db.execSQL(mDropTablePayment);
			db.execSQL(mDropTableClient);
			db.execSQL(mDropTableProjects);
			db.execSQL(mDropTableReceiptItem);
			db.execSQL(mDropTableMileage);
			onCreate(db);
		}

		/**
		 * Runs the same eleven CREATE statements as onCreate, but on the shared connection after
		 * getInstance opens it. SQLiteOpenHelper will not call onCreate again on a file that
		 * already has a version, so this is how tables removed by dropTables come back.
		 */
		public void createTables(){

			getInstance(mContext);
			db.execSQL(mStringTableBillRecord);
			db.execSQL(mStringTableUserRecord);
			db.execSQL(mStringTableCurrencyList);
			db.execSQL(mStringTableCategory);
			db.execSQL(mStringTablePayment);
			db.execSQL(mStringTableClient);
			db.execSQL(mStringTableProject);
			db.execSQL(mStringTableReceiptItem);
			db.execSQL(mStringTableUserReceiptLineItem);
			db.execSQL(mStringTableMileage);
			db.execSQL(mStringTableLoginDetails);
		}

		/**
		 * Drops all eleven tables, two more than onUpgrade does. Until createTables runs, every
		 * query on these tables throws, since the helper sees an existing version and creates
		 * nothing.
		 */
		public void dropTables(){

			getInstance(mContext);
			db.execSQL(mDropTableBillRecord);
			db.execSQL(mDropTableUserRecord);
			db.execSQL(mDropTableCurrencyList);
			db.execSQL(mDropTableCategory);
			db.execSQL(mDropTablePayment);
			db.execSQL(mDropTableClient);
			db.execSQL(mDropTableProjects);
			db.execSQL(mDropTableReceiptItem);
			db.execSQL(mDropTableMileage);
			db.execSQL(mDropTableLoginDetails);
			db.execSQL(mDropTableUserReceiptLineItem);
		}
		
		/**
		 * Builds a fresh helper on every call, so instance fields such as folderNames start empty
		 * on the returned object, but the connection is reused because openConnecion only opens
		 * when db is null. Example: two calls with different contexts return two helpers that both
		 * work on the connection opened by the first call.
		 */
		public static DatabaseHelper getInstance(Context context){
			dbHelper = new DatabaseHelper(context);
			openConnecion();
			return dbHelper;
		}
		
		/**
		 * Opens through whichever helper getInstance has just stored; once db is set, later calls
		 * do nothing.
		 */
		private static void openConnecion() {
			if(db==null)
				db=dbHelper.getWritableDatabase();
		}

		/**
		 * Closes the helper and the connection and clears both static fields, so the next
		 * getInstance opens the file anew. Methods that use db directly without getInstance throw
		 * after this until something reopens it.
		 */
		public synchronized void closeConnecion(){
			
			if(dbHelper!=null){
				dbHelper.close();
				db.close();
				dbHelper=null;
				db=null;
			}
			
		}

		/**
		 * Runs one statement with no arguments. Any exception is logged and turned into false, so
		 * a failed write never reaches the caller as an exception, and callers that ignore the
		 * result learn nothing of it.
		 */
		public boolean executeDMLQuery(String myQuery){
			 try
			    {
			        db.execSQL(myQuery);
			        return true;
			    }
			    catch (Exception e)
			    {
			        // Error in the database statement, return fail
				    Log.e("error",e.getMessage());
			    	return false;
			    }
		}

		/**
		 * Plain select on the shared connection; the caller owns the returned cursor and must
		 * close it.
		 */
		public Cursor executeQuery(String query){
			
			return db.rawQuery(query, null);
		}

		/**
		 * Same as the one-argument form but binds bindArgs to the ? marks in order, so values need
		 * no quoting; updateReceipt, the delete methods and the add methods go through here.
		 */
		private boolean executeDMLQuery(String myQuery, Object[] bindArgs){
			 try
			    {
			        db.execSQL(myQuery, bindArgs);
			        return true;
			    }
			    catch (Exception e)
			    {
			        // Error in the database statement, return fail
				    Log.e("error",e.getMessage());
			    	return false;
			    }
		}

		/**
		 * Bound select: each selection argument is bound as a string to the next ?, and the caller
		 * must close the cursor.
		 */
		private Cursor executeQuery(String query, String[] selectionArgs){
			return db.rawQuery(query, selectionArgs);
		}
		
		
		//FOR users activity

		public void setAllBills(String _id,String created_on,String modified_on,String receipt_key, String receipt_id,String store,String amount,
				String date,String user_folder,String currency_id,String currency_iso,String category_id,boolean isNew,String is_synced,
                String is_processed,String is_approved,String is_integrated,String integration_partner_name,String user_default_currency,String active_vat_percentage,
                String vat_percentage,String vat_qualify,String net_expense,String vat_amount,String payment_id,String comments,String foldername,String item_name,
                String bank_account_id,String is_fuel,String fuel_type,String fuel_rate,String fuel_quantity,String fuel_amount, String is_paid, String project_id, String approved_by_name, String userName){
			// Every step sits inside this try, so a failure in the lookup or in the write is only
			// logged and the caller gets no sign of it.
			try{
			// Finds an existing row by receipt_id. sqlEscapeString wraps the value in single
			// quotes and doubles any quote inside, e.g. ab'c becomes 'ab''c', so the value stays
			// one literal.
			String s="select * from "+TABLE_BILLRECORD+" where receipt_id="+DatabaseUtils.sqlEscapeString(receipt_id);
			// getInstance only makes a helper object; the select runs on the shared connection,
			// and the cursor is closed before any write starts.
			Cursor cursor= getInstance(mContext).executeQuery(s);
			
			boolean isTableRecord = true;
			if(cursor.getCount()==0){
				
				isTableRecord = false;
			}
			cursor.close();
			
			// No row has this receipt_id yet, so a new one is written. INSERT OR REPLACE still
			// matters here: receipt_key is UNIQUE, so a different row that already holds the same
			// receipt_key is deleted and this one takes its place.
			if(isTableRecord == false){
			
				// Column names and escaped values are paired only by position; adding a field
				// needs both a name in the column list and a value at the same place in VALUES.
				String insertionItem = "INSERT OR REPLACE INTO "+TABLE_BILLRECORD+" (receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,is_synced,is_processed"
										+",is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,"
										+"vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,userName)" +
									        		    				
										" VALUES("+
                                        DatabaseUtils.sqlEscapeString(receipt_key)+","
										+DatabaseUtils.sqlEscapeString(receipt_id)+","
										+DatabaseUtils.sqlEscapeString(created_on)+","
										+DatabaseUtils.sqlEscapeString(modified_on)+","
                                        +DatabaseUtils.sqlEscapeString(store)+","
                                        +DatabaseUtils.sqlEscapeString(amount)+","
										+DatabaseUtils.sqlEscapeString(date)+","
										+DatabaseUtils.sqlEscapeString(user_folder)+","
                                            
										+DatabaseUtils.sqlEscapeString(currency_id)+","
										
										+DatabaseUtils.sqlEscapeString(currency_iso)+"," 
										+DatabaseUtils.sqlEscapeString(category_id)+","
										+DatabaseUtils.sqlEscapeString(is_synced)+","
										+DatabaseUtils.sqlEscapeString(is_processed)+","
										+DatabaseUtils.sqlEscapeString(is_approved)+","
										+DatabaseUtils.sqlEscapeString(is_integrated)+","
										+DatabaseUtils.sqlEscapeString(integration_partner_name)+","
										+DatabaseUtils.sqlEscapeString(user_default_currency)+","
										+DatabaseUtils.sqlEscapeString(active_vat_percentage)+","
										+DatabaseUtils.sqlEscapeString(vat_percentage)+","
										+DatabaseUtils.sqlEscapeString(vat_qualify)+","
										+DatabaseUtils.sqlEscapeString(net_expense)+","
										+DatabaseUtils.sqlEscapeString(vat_amount)+","
										+DatabaseUtils.sqlEscapeString(payment_id)+","
								        +DatabaseUtils.sqlEscapeString(comments)+","
								        +DatabaseUtils.sqlEscapeString(foldername)+","
								        +DatabaseUtils.sqlEscapeString(item_name)+","
								        +DatabaseUtils.sqlEscapeString(bank_account_id)+","
								        +DatabaseUtils.sqlEscapeString(is_fuel)+","
								        +DatabaseUtils.sqlEscapeString(fuel_type)+","
								        +DatabaseUtils.sqlEscapeString(fuel_rate)+","
								        +DatabaseUtils.sqlEscapeString(fuel_quantity)+","
								        +DatabaseUtils.sqlEscapeString(fuel_amount)+","
								        +DatabaseUtils.sqlEscapeString(is_paid)+","
								        +DatabaseUtils.sqlEscapeString(project_id)+","
                                        +DatabaseUtils.sqlEscapeString(approved_by_name)+","
                                        +DatabaseUtils.sqlEscapeString(userName)+")";

				// The outcome is only logged; a failed insert leaves no row and no error for the
				// caller.
				boolean isSucess = getInstance(mContext).executeDMLQuery(insertionItem);
				Log.e("va", "" + isSucess);
			}else{
				
				// Overwrites the matching row only while its updateExpense is '0', so rows flagged
				// 1, the ones getAllNotSyncedExpenseForUpdate returns, keep their local values.
				// vat_percentage is not in the SET list, so an update leaves the stored value as
				// it was.
				String insertionItem = "UPDATE "+TABLE_BILLRECORD+" SET receipt_key = "+DatabaseUtils.sqlEscapeString(receipt_key)+""
										+",receipt_id="+DatabaseUtils.sqlEscapeString(receipt_id)+""
										+",created_on="+DatabaseUtils.sqlEscapeString(created_on)+""
										+",modified_on="+DatabaseUtils.sqlEscapeString(modified_on)+""
                                        +",store="+DatabaseUtils.sqlEscapeString(store)+""
                                        +",amount="+DatabaseUtils.sqlEscapeString(amount)+""
                                        +",date="+DatabaseUtils.sqlEscapeString(date)+""
                                        +",user_folder="+DatabaseUtils.sqlEscapeString(user_folder)+""
										+",currency_id="+DatabaseUtils.sqlEscapeString(currency_id)+""
										+",currency_iso="+DatabaseUtils.sqlEscapeString(currency_iso)+""
										+",category_id="+DatabaseUtils.sqlEscapeString(category_id)+""
										+",is_synced="+DatabaseUtils.sqlEscapeString(is_synced)+""
										+",is_processed="+DatabaseUtils.sqlEscapeString(is_processed)+""
										+",is_approved="+DatabaseUtils.sqlEscapeString(is_approved)+""
										+",is_integrated="+DatabaseUtils.sqlEscapeString(is_integrated)+""
										+",integration_partner_name="+DatabaseUtils.sqlEscapeString(integration_partner_name)+""
										+",user_default_currency="+DatabaseUtils.sqlEscapeString(user_default_currency)+""
										+",active_vat_percentage="+DatabaseUtils.sqlEscapeString(active_vat_percentage)+""
										+",vat_qualify="+DatabaseUtils.sqlEscapeString(vat_qualify)+""
										+",net_expense="+DatabaseUtils.sqlEscapeString(net_expense)+""
										+",vat_amount="+DatabaseUtils.sqlEscapeString(vat_amount)+""
										+",payment_id="+DatabaseUtils.sqlEscapeString(payment_id)+""
										
										+",comments="+DatabaseUtils.sqlEscapeString(comments)+""
										+",folder_name="+DatabaseUtils.sqlEscapeString(foldername)+""
										+",item_name="+DatabaseUtils.sqlEscapeString(item_name)+""
										+",bank_account_id="+DatabaseUtils.sqlEscapeString(bank_account_id)+""
										+",is_fuel="+DatabaseUtils.sqlEscapeString(is_fuel)+""
										+",fuel_type="+DatabaseUtils.sqlEscapeString(fuel_type)+""
										+",fuel_rate="+DatabaseUtils.sqlEscapeString(fuel_rate)+""
										+",fuel_quantity="+DatabaseUtils.sqlEscapeString(fuel_quantity)+""
										+",fuel_amount="+DatabaseUtils.sqlEscapeString(fuel_amount)+""
										+",is_paid="+DatabaseUtils.sqlEscapeString(is_paid)+""
										+",project_id="+DatabaseUtils.sqlEscapeString(project_id)+""
                                        +",approved_by_name="+DatabaseUtils.sqlEscapeString(approved_by_name)+""
                                        +",userName="+DatabaseUtils.sqlEscapeString(userName)+""
                                        +" where receipt_id="+DatabaseUtils.sqlEscapeString(receipt_id)+" and updateExpense = '0'";

				boolean isSucess = getInstance(mContext).executeDMLQuery(insertionItem);

				Log.e("va", "" + isSucess);

			}
			}catch(Exception ex){
				Log.e("ex",ex.getMessage());
			}
			
		}
        /**
         * Adds one user_record row per call with no lookup first; receipt_key is not unique in
         * user_record, so loading the same receipt twice gives two rows. Columns not put here,
         * such as is_processed, payment_method or category_name, take their table defaults.
         */
        public void setAllUserBills(String _id,String created_on,String modified_on,String receipt_key, String receipt_id,String store,String amount,
                                String date,String user_folder,String currency_id,String currency_iso,String category_id,boolean isNew,String is_synced,
                                String is_approved,String is_integrated,String integration_partner_name,String user_default_currency,String active_vat_percentage,
                                String vat_percentage,String vat_qualify,String net_expense,String vat_amount,String userid,String email,String name,String payment_id,
                                String comments,String admin_name,String item_name,String bank_account_id,String is_fuel,String fuel_type,String fuel_rate,String fuel_quantity,String fuel_amount, String is_paid, String project_id){



                // Keys must be exact user_record column names; an unknown key makes the whole
                // insert fail.
                ContentValues cv = new ContentValues();

                cv.put("receipt_key", receipt_key);
                cv.put("receipt_id", receipt_id);
                cv.put("created_on", created_on);
                cv.put("modified_on", modified_on);
                cv.put("store", store);
                cv.put("amount",amount);
                cv.put("date",date);
                cv.put("user_folder",user_folder);

                cv.put("currency_id",currency_id);

                cv.put("currency_iso",currency_iso);
                cv.put("category_id",category_id);
                cv.put("is_synced",is_synced);
                cv.put("is_approved",is_approved);
                cv.put("is_integrated",is_integrated);
                cv.put("integration_partner_name",integration_partner_name);
                cv.put("user_default_currency",user_default_currency);
                cv.put("active_vat_percentage",active_vat_percentage);
                cv.put("vat_percentage",vat_percentage);
                cv.put("vat_qualify",vat_qualify);
                cv.put("net_expense",net_expense);
                cv.put("vat_amount",vat_amount);
                cv.put("user_id",userid);
                cv.put("email",email);
                cv.put("name",name);
                cv.put("payment_id",payment_id);
                cv.put("comments",comments);
                cv.put("admin_name",admin_name);
                cv.put("item_name",item_name);
                cv.put("bank_account_id",bank_account_id);
                cv.put("is_fuel",is_fuel);
                cv.put("fuel_type",fuel_type);
                cv.put("fuel_rate",fuel_rate);
                cv.put("fuel_quantity",fuel_quantity);
                cv.put("fuel_amount",fuel_amount);
                cv.put("is_paid",is_paid);
                cv.put("project_id",project_id);

                // Uses the shared connection directly, so one must already be open. The result is
                // the new row id, or -1 if the insert failed, and it is only logged.
                long isertid=db.insert(TABLE_USERRECORD, null, cv);
                Log.e("InsertId", isertid + "");
        }
        /**
         * Counts bill_record rows stored under this userName; the count comes from getCount, so
         * the moveToFirst call does not change it. Zero means no receipts for that user.
         */
        public int checkIfBillRecordExists(String userName)
        {   int cursorCount=0;
            String tocheckIfBillRecordExists="select receipt_key from "+TABLE_BILLRECORD+" where userName=?";

            Cursor c=DatabaseHelper.db.rawQuery(tocheckIfBillRecordExists, new String[]{userName});
            c.moveToFirst();
            cursorCount=c.getCount();
            c.close();
            return cursorCount;
        }


        /**
         * Inserts whatever the caller put in cv; its keys must be user_record columns, and the new
         * row id or -1 is only logged.
         */
        public void setAllUserBills(ContentValues cv){

            long isertid=db.insert(TABLE_USERRECORD, null, cv);
            Log.e("InsertId", isertid + "");
        }

        /**
         * Values map by position. receiptItemId fills receipt_item_id and receiptId fills receipt_id.
         * An existing receipt_item_id is replaced rather than duplicated.
         */
        public void setAllReceipt_Items(String receiptItemId,String vatPercentage,String amount,String modifiedOn,String currencyId,String isDeleted,String vatQualified,
        		String vatAmount,String itemName,String createdOn,String netExpense,String isSynced,String activeVatPercentage,String receiptId ){


            // OR REPLACE works through the UNIQUE receipt_item_id: an existing row with that id is
            // deleted and a new one inserted, so it gets a new _id, and accounting_line_id, which
            // is not listed, goes back to null.
            String insertionItem ="INSERT OR REPLACE INTO " +TABLE_RECEIPT_ITEM+""
            		+ "(receipt_item_id,vat_percentage,amount,modified_on,currency_id,is_deleted,vat_qualified,vat_amount,item_name,created_on,net_expense,is_synced,active_vat_percentage,receipt_id)"+
            		""
            		+"VALUES("+DatabaseUtils.sqlEscapeString(receiptItemId)+","
							+DatabaseUtils.sqlEscapeString(vatPercentage)+","
							+DatabaseUtils.sqlEscapeString(amount)+","
							+DatabaseUtils.sqlEscapeString(modifiedOn)+","

							+DatabaseUtils.sqlEscapeString(currencyId)+"," 
							+DatabaseUtils.sqlEscapeString(isDeleted)+","
							+DatabaseUtils.sqlEscapeString(vatQualified)+","

							+DatabaseUtils.sqlEscapeString(vatAmount)+","
							+DatabaseUtils.sqlEscapeString(itemName)+","
							+DatabaseUtils.sqlEscapeString(createdOn)+","

							+DatabaseUtils.sqlEscapeString(netExpense)+","
							+DatabaseUtils.sqlEscapeString(isSynced)+","
							+DatabaseUtils.sqlEscapeString(activeVatPercentage)+","

							+DatabaseUtils.sqlEscapeString(receiptId)+
							

								") ";

            // A failure comes back as false from executeDMLQuery and is not checked, so the caller
            // cannot tell a stored item from a lost one.
            getInstance(mContext).executeDMLQuery(insertionItem);

        }
        /**
         * Returns the new row id or -1. receipt_uid is NOT NULL and receipt_item_uid UNIQUE, so cv
         * needs a receipt_uid and an item uid not already present.
         */
        public long setAllUserReceipt_LineItems(ContentValues cv){

             
            return db.insert(TABLE_USER_LINE_ITEM, null, cv);
           
        }
        
        
        /**
         * Empties Userreceipt_Lineitem: a null where clause matches every row, and the number
         * removed is returned. Uses the shared connection directly.
         */
        public int deleteAllUserReceipt_LineItems(){

            
           
            return db.delete(TABLE_USER_LINE_ITEM, null, null);
        }

        /**
         * Empties user_record the same way and returns the number of rows removed.
         */
        public int deleteAllUserReceipt(){


            return db.delete(TABLE_USERRECORD, null, null);
        }

		public void updateReceipt(String _id,String receipt_key,String ocr_store,String ocr_amount,String ocr_date,String vat_qualify,String  vat_amount,String vat_percentage,String expense,String curid,String catid,String isapproved,String issynced,String payment_id, String itemName, String project_id){
			
			// Matches on both _id and receipt_key, so a row changes only when both agree; with no
			// match nothing changes and nothing is reported.
			String updationItem = "UPDATE "+TABLE_BILLRECORD+" SET store=?,amount=?,date=?,vat_qualify=?,net_expense=?,vat_amount=?,vat_percentage=?,is_synced=?,is_approved=?,currency_id=?,category_id=?,payment_id=?,project_id=?,item_name=? WHERE _id=? AND receipt_key=?";
			
			// Arguments follow the ? order in the statement, not the parameter order: expense
			// fills net_expense, issynced comes before isapproved, and itemName comes after
			// project_id to fill item_name. The last two values fill the WHERE clause.
			getInstance(mContext).executeDMLQuery(updationItem, new Object[]{ocr_store, ocr_amount, ocr_date, vat_qualify, expense, vat_amount, vat_percentage, issynced, isapproved, curid, catid, payment_id, project_id, itemName, _id, receipt_key});
		}

        //for admin user activity
		public void updateReceipt_foradmin(String _id,String receipt_key,String ocr_store,String ocr_amount,String ocr_date,String vat_qualify,String  vat_amount,String vat_percentage,String expense,String curid,String catid,String isapproved,String issynced,String payment_id,String user_id,String folder, String itemName, String project_id){
			
			// Same pattern on user_record, with user_id and user_folder also set; the bound array
			// lists values in the order of the ? marks, with _id and receipt_key last for the
			// WHERE clause.
			String updationItem = "UPDATE "+TABLE_USERRECORD+" SET store=?,amount=?,date=?,vat_qualify=?,net_expense=?,vat_amount=?,vat_percentage=?,is_synced=?,is_approved=?,currency_id=?,category_id=?,payment_id=? ,user_id=?,user_folder=?,item_name=? ,project_id=? WHERE _id=? AND receipt_key=?";
			
			getInstance(mContext).executeDMLQuery(updationItem, new Object[]{ocr_store, ocr_amount, ocr_date, vat_qualify, expense, vat_amount, vat_percentage, issynced, isapproved, curid, catid, payment_id, user_id, folder, itemName, project_id, _id, receipt_key});
		}
		
		/**
		 * Deletes the bill_record row with this receipt_key; receipt_key is UNIQUE there, so at
		 * most one row goes.
		 */
		public void deleteReceipt(String receipt_key){
			getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_BILLRECORD+" WHERE receipt_key=? ", new Object[]{receipt_key});
		}

        public void deleteUserReceipt(String receipt_key){



            // The argument is matched against the receipt_id column, and every user_record row
            // with that value is removed; the count is only logged.
            int data=db.delete(TABLE_USERRECORD, "receipt_id=?", new String[] { receipt_key });
           
            Log.e("", receipt_key+","+data);
        }
        
     /**
      * Parses one line item sent as JSON. Each getString below throws JSONException when its key
      * is absent, so the eight value keys, which include is_deleted, plus receipt_item_uid and
      * receipt_uid must all be present, even when the item is only being deleted.
      */
     public int delUserReceipt_Items(String lineItemJson) throws Exception {
        	 Log.e("delete", lineItemJson);
        	 JSONObject data = new JSONObject(lineItemJson);  
        	 int isdeleted = 0;
        	 
        	 ContentValues values = new ContentValues();
        	 values.put("vat_percentage", data.getString("vat_percentage"));
		     values.put("amount", data.getString("amount"));
		     values.put("is_deleted", data.getString("is_deleted"));
		     values.put("vat_qualified", data.getString("vat_qualified"));
		     values.put("vat_amount", data.getString("vat_amount"));
		     values.put("item_name", data.getString("item_name"));
		     values.put("currency_id", data.getString("currency_id"));
		     values.put("net_expense", data.getString("net_expense"));
		      
        	  // is_deleted "1" removes the receipt_item row; any other value overwrites its eight
        	  // value columns. Both paths match receipt_item_id to receipt_item_uid and receipt_id
        	  // to receipt_uid, and the returned count is 0 when no row matches.
        	  if(data.getString("is_deleted").equals("1"))
        	  {
        		  isdeleted  =db.delete(TABLE_RECEIPT_ITEM, "receipt_item_id=? and receipt_id=?", new String[] { data.getString("receipt_item_uid"), data.getString("receipt_uid") });
        	   }
        	   else{
				
				isdeleted =db.update(TABLE_RECEIPT_ITEM, values, "receipt_item_id=? and receipt_id=?", new String[] { data.getString("receipt_item_uid"), data.getString("receipt_uid") });
			   }
				
			   return isdeleted;
        }
        
        /**
         * Reads only is_deleted and receipt_uid. With is_deleted "1" every bill_record row whose
         * receipt_id equals receipt_uid is removed and the count returned; any other value leaves
         * the table untouched and returns 0.
         */
        public int delFolderReceipts(String receiptJson) throws Exception {
       	 Log.e("delete", receiptJson);
       	 JSONObject data = new JSONObject(receiptJson);  
       	 int isdeleted = 0;
       	 
       	  if(data.getString("is_deleted").equals("1"))
       	  {
       	    isdeleted =db.delete(TABLE_BILLRECORD, "receipt_id=?", new String[] { data.getString("receipt_uid") });
			
		   }
		   			
			return isdeleted;
       }
        
	/**
	 * Stores a line item from JSON in receipt_item, mapping receipt_item_uid to receipt_item_id
	 * and receipt_uid to receipt_id; every key read below must be present or JSONException is
	 * thrown.
	 */
	public long insertUserReceipt_Items(String lineItemJson) throws Exception {
        	 Log.e("insert data", lineItemJson);
        	 JSONObject data = new JSONObject(lineItemJson); 
        	 long rowId = 0;
        	 
        	 ContentValues values = new ContentValues();
        	 values.put("vat_percentage", data.getString("vat_percentage"));
		     values.put("amount", data.getString("amount"));
		     values.put("is_deleted", data.getString("is_deleted"));
		     values.put("vat_qualified", data.getString("vat_qualified"));
		     values.put("vat_amount", data.getString("vat_amount"));
		     values.put("item_name", data.getString("item_name"));
		     values.put("receipt_item_id", data.getString("receipt_item_uid"));
		     values.put("receipt_id", data.getString("receipt_uid"));
		     values.put("net_expense", data.getString("net_expense"));
		     values.put("currency_id", data.getString("currency_id"));
		 
		    getInstance(mContext);
		    // A plain insert, not OR REPLACE: receipt_item_id is UNIQUE, so an item already stored
		    // makes db.insert fail, whereas setAllReceipt_Items would replace it. is_synced and
		    // active_vat_percentage are not set and take their defaults.
		    rowId=db.insert(TABLE_RECEIPT_ITEM, null, values);
				
			   // Holds the new row id, or -1 on failure.
			   return rowId;
        }
        /**
         * Removes the receipt_item row with this receipt_item_id; a failure is logged and not
         * reported.
         */
        public void deleteUserReceipt_Items(String receipt_item_id){
            getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_RECEIPT_ITEM+" WHERE receipt_item_id=? ", new Object[]{receipt_item_id});
        }
        /**
         * Removes the Userreceipt_Lineitem row whose receipt_item_uid matches; that column is
         * UNIQUE, so at most one row goes.
         */
        public void deleteApprovalUserReceipt_LineItems(String receipt_item_id){
            getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_USER_LINE_ITEM+" WHERE receipt_item_uid=? ", new Object[]{receipt_item_id});
        }

	/**
	 * Writes one of the user's own receipts from JSON. The action text is compared with the
	 * add_expense string resource: equal inserts a new row, anything else updates the row whose
	 * _id is lastInsertedRow. Every JSON key read below must exist or JSONException is thrown, and
	 * mContext must be set because getString is called on it.
	 */
	public long insertUserReceipt(Context context,String user_receipt, String action,long lastInsertedRow, byte[] imgToUpdate ) throws Exception {
        	 JSONObject data = new JSONObject(user_receipt); 
        	 long result = 0;
        	 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        	 ContentValues values = new ContentValues();
             // Stamps the row with the saved email, or the text no email id when none is saved;
             // getAllReceipts_Items, getFolders and folderExists filter on the same preference, so
             // the row is listed only while that value stays the same.
             values.put("userName",mPrefs.getString("UserEmailAddress","no email id"));
        	 values.put("receipt_key", data.getString("receipt_key"));
        	 values.put("user_folder", data.getString("user_folder"));
        	 values.put("softDelete", data.getString("softDelete"));
        	 values.put("updateExpense", data.getString("updateExpense"));
        	 values.put("is_processed", data.getString("is_processed"));
        	 values.put("store", data.getString("store_name"));
        	 values.put("amount", data.getString("amount"));
        	 values.put("date", data.getString("date_purchase"));
        	 
        	 // JSON keys differ from column names: currency_id feeds currency_iso, as store_name
        	 // feeds store, date_purchase feeds date and vat_qualified feeds vat_qualify. The
        	 // currency_id column itself is not set, so a new row keeps its default of 1.
        	 values.put("currency_iso",data.getString("currency_id"));
        	 values.put("fuel_rate",data.getString("fuel_rate"));
        	 	
        	 				values.put("is_approved", data.getString("is_approved"));
                    values.put("is_integrated", data.getString("is_integrated"));
                    values.put("integration_partner_name", data.getString("integration_partner_name"));
                    values.put("active_vat_percentage", data.getString("active_vat_percentage"));
                    values.put("vat_percentage", data.getString("vat_percentage"));
                    values.put("vat_qualify", data.getString("vat_qualified"));
                    values.put("net_expense", data.getString("net_expense"));
                    values.put("vat_amount", data.getString("vat_amount"));
                    values.put("comments", data.getString("description"));
                    values.put("is_synced",data.getString("is_synced"));
                    values.put("folder_name",data.getString("folder_name"));
                    values.put("item_name", data.getString("item_name")); 
                    values.put("is_fuel",data.getString("is_fuel"));
		            values.put("fuel_type", data.getString("fuel_type"));
		            values.put("fuel_quantity", data.getString("fuel_quantity"));
		            values.put("fuel_amount", data.getString("fuel_amount"));
		            values.put("is_paid", data.getString("is_paid"));
		            values.put("category_id", data.getString("category_id"));
		            
		            // payment_method goes into payment_id, and description fills both the comments
		            // and the description columns.
		            values.put("payment_id", data.getString("payment_method"));
		            values.put("project_id", data.getString("project_id"));
					values.put("bank_account_id", data.getString("bank_account_id"));
                	values.put("isSyncedToServer", data.getString("isSyncedToServer"));
                    values.put("description", data.getString("description"));

          // Only a non-null image is written, so an update with null keeps the stored image rather
          // than clearing it.
          if(imgToUpdate!=null)  values.put("image", imgToUpdate);

            // Only the insert sets receipt_id, from receipt_uid; an update never changes which
            // receipt_id a row has.
            if(action.equals(mContext.getString(R.string.add_expense)))	{
            	values.put("receipt_id", data.getString("receipt_uid"));
                result=db.insert(TABLE_BILLRECORD, null, values);
            }else{
            	// comments is removed before the update, so the stored comments survive while
            	// description is still overwritten.
            	values.remove("comments");

            	// lastInsertedRow is the local _id of the row to change; the result is then the
            	// changed-row count, 0 when no row has that _id.
            	result = db.update(TABLE_BILLRECORD, values, "_id=?", new String[] { Long.toString(lastInsertedRow) });
            }
			   // On insert this is the new row id, or -1 when the insert fails. On update it is
			   // the number of rows changed.
			   return result;
        }

   /**
    * Adds a login row on each call; nothing here replaces or removes an earlier row, so several
    * calls leave several rows.
    */
   public void insertLoginDetails(String company_id,String user_level,String integration_partner_name,String timezone,String user_default_currency,String company_name,String name,String diesel_rate,String user_id,String km_rate,String receipt_deletion_day,String mile_rate,String user_default_country,String petrol_rate,String is_businessuser,String auth_key,String active_vat_percentage,String kgzplan,String user_uid ){
	   ContentValues cv = new ContentValues();

	  cv.put("company_id",company_id);
	  cv.put("user_level",user_level);
	  cv.put("integration_partner_name",integration_partner_name);
	  cv.put("timezone",timezone);
	  cv.put("user_default_currency",user_default_currency);
	  cv.put("company_name",company_name);
	  cv.put("name",name);
	  cv.put("diesel_rate",diesel_rate);
	  cv.put("user_id",user_id);
	  cv.put("km_rate",km_rate);
	  cv.put("receipt_deletion_day",receipt_deletion_day);
	  cv.put("mile_rate",mile_rate);
	  cv.put("user_default_country",user_default_country);
	  cv.put("petrol_rate",petrol_rate);
	  cv.put("is_businessuser",is_businessuser);
	  cv.put("auth_key",auth_key);
	  cv.put("active_vat_percentage",active_vat_percentage);
	  cv.put("kgzplan",kgzplan);
	  cv.put("user_uid",user_uid);
      db.insert(LOGIN_TABLE, null, cv);
   }
	   
   
     /**
      * Plain insert with an explicit _id: if that id exists the insert fails and returns -1,
      * keeping the old name, whereas addCategory replaces it.
      */
     public void insertCategories(String id ,String name){
     	ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("category_name",name);
		db.insert(TABLE_CATEGORY, null, cv);
     }
    
    /**
     * SQLite assigns the _id. currency_iso is UNIQUE, so inserting a code already stored fails and
     * the -1 result is dropped.
     */
    public void insertCurrencies( String name){
    	ContentValues cv = new ContentValues();
		cv.put("currency_iso",name);
		db.insert(TABLE_CURRENCY, null, cv);
    }
    
    
	public ArrayList<ArrayList<String>> getAllReceipts(String folderName){
		return null;
	}

    /**
     * Returns bill_record rows with isSyncedToServer 0 and both softDelete and updateExpense 0,
     * for every user on the device. Rows with softDelete 1 are returned by
     * getAllNotSyncedExpenseForDelete and rows with updateExpense 1 by
     * getAllNotSyncedExpenseForUpdate instead, and those two do not check isSyncedToServer.
     */
    public  ArrayList<ReceiptDetails> getAllNotSyncedReceipts() {
        ArrayList<ReceiptDetails> receiptListItems = new ArrayList<ReceiptDetails>();
        // Every column read through getColumnIndex below has to be in this SELECT list; a column
        // left out gives index -1 and the cursor getter fails.
        String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,updateExpense"
                +",userName,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,"
                + "bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from "+TABLE_BILLRECORD + " where isSyncedToServer = 0 and softDelete = 0 and updateExpense=0";

        Cursor cursor = getInstance(mContext).executeQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDetails receiptDetails = new ReceiptDetails();

                    receiptDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    receiptDetails.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                    receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_id")));
                    receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));

                    receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
                    receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
                    receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));

                    receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
                    receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
                    receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
                    receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));
                    receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
                    receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
                    receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

                    receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
                    receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
                    receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
                    receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));
                    receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
                    receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
                    receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
                    receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
                    receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));

                    receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
                    receiptDetails.setUpdateExpense(cursor.getString(cursor.getColumnIndex("updateExpense")));
                    receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                    // receipt_id becomes the bean's ReceiptItemUid, the key under which its line
                    // items are stored in receipt_item.
                    String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
                    receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                    receiptDetails.setReceiptItemUid(receipId);
                    receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
                    // amount is read with getDouble and turned into text, so a stored 12 comes
                    // back as 12.0 and 12.5 as 12.5; the other numeric columns come through
                    // getString and keep SQLite's own text, such as 12.
                    receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
                    receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));

                    receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
                    receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
                    receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));

                    receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                    receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));

                    receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));
                    receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));
                    receiptDetails.setImage_name(cursor.getString(cursor.getColumnIndex("image_name")));


                    receiptListItems.add(receiptDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when a getter throws, and the exception
            // still reaches the caller.
            cursor.close();
        }

        return receiptListItems;
    }

    /**
     * Returns every bill_record row with softDelete 1, whatever its other flags and whichever user
     * it belongs to.
     */
    public  ArrayList<ReceiptDetails> getAllNotSyncedExpenseForDelete() {
        ArrayList<ReceiptDetails> receiptListItems = new ArrayList<ReceiptDetails>();
        // userName and updateExpense are not in this SELECT, so the beans built below leave them
        // unset; reading either would first need adding it here.
        String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed"
                +",is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,"
                + "bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from "+TABLE_BILLRECORD + " where softDelete = 1";

        Cursor cursor = getInstance(mContext).executeQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDetails receiptDetails = new ReceiptDetails();

                    receiptDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_id")));
                    receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));

                    receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
                    receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
                    receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));

                    receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
                    receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
                    receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
                    receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));
                    receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
                    receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
                    receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

                    receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
                    receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
                    receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
                    receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));
                    receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
                    receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
                    receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
                    receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
                    receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));

                    receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
                    receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                    String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
                    receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                    receiptDetails.setReceiptItemUid(receipId);
                    receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
                    receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
                    receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));

                    receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
                    receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
                    receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));

                    receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                    receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));

                    receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));

                    receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));
                    receiptDetails.setImage_name(cursor.getString(cursor.getColumnIndex("image_name")));

                    receiptListItems.add(receiptDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return receiptListItems;
    }

    /**
     * Returns every bill_record row with updateExpense 1, including rows that also have softDelete
     * 1.
     */
    public  ArrayList<ReceiptDetails> getAllNotSyncedExpenseForUpdate() {
        ArrayList<ReceiptDetails> receiptListItems = new ArrayList<ReceiptDetails>();
        String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed"
                +",is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,"
                + "bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from "+TABLE_BILLRECORD + " where updateExpense = 1";

        Cursor cursor = getInstance(mContext).executeQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDetails receiptDetails = new ReceiptDetails();

                    receiptDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Unlike the two readers above, this one also puts receipt_id into the bean's
                    // receipt_id field.
                    receiptDetails.setReceipt_id(cursor.getString(cursor.getColumnIndex("receipt_id")));
                    receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));

                    receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
                    receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
                    receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));

                    receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
                    receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
                    receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
                    receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));
                    receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
                    receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
                    receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

                    receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
                    receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
                    receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
                    receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));
                    receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
                    receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
                    receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
                    receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
                    receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));

                    receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
                    receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                    String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
                    receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
                    receiptDetails.setReceiptItemUid(receipId);
                    receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
                    receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
                    receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
                    receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));

                    receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
                    receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
                    receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
                    receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));

                    receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                    receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));

                    receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));

                    receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));
                    receiptDetails.setImage_name(cursor.getString(cursor.getColumnIndex("image_name")));
                    receiptListItems.add(receiptDetails);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return receiptListItems;
    }


	/**
	 * Stores the image bytes in the image column of row _id and returns how many rows changed, 0
	 * when no row has that _id. Uses the shared connection directly.
	 */
	public long setImageForExpenseById(int _id,	byte[] imgToUpdate) {
		   ContentValues values = new ContentValues();
           values.put("image", imgToUpdate);
        
          long noOfRowsAffected = db.update(TABLE_BILLRECORD, values, "_id=?", new String[] { Long.toString(_id) });
          return noOfRowsAffected;
		
	}

    /**
     * Same as setImageForExpenseById but for the image_name text; the bytes in image are left
     * alone.
     */
    public long setImagePathForExpenseById(int _id,String imgName) {
        ContentValues values = new ContentValues();
        values.put("image_name", imgName);

        long noOfRowsAffected = db.update(TABLE_BILLRECORD, values, "_id=?", new String[] { Long.toString(_id) });
        return noOfRowsAffected;

    }



      //for admin user activity
	public ArrayList<ArrayList<String>> getAllReceipts_foradmin(String user_folder,String user_id){
		// Builds one list per selected column, each filled in cursor order, so index i of every
		// list belongs to the same row. With at least one match, entries 0 to 23 of receipt_list
		// are these lists in the order appended below; with no match it is empty.
		ArrayList<ArrayList<String>> receipt_list = new ArrayList<ArrayList<String>>();
		ArrayList<String> _id = new ArrayList<String>();
		ArrayList<String> receipt_id = new ArrayList<String>();
		ArrayList<String> receipt_key = new ArrayList<String>();		
		ArrayList<String> bill_createdOn = new ArrayList<String>();		
		ArrayList<String> user_folder1 = new ArrayList<String>();		
		ArrayList<String> store = new ArrayList<String>();		
		ArrayList<String> amount = new ArrayList<String>();		
		ArrayList<String> date = new ArrayList<String>();		
		ArrayList<String> currency_id = new ArrayList<String>();		
		ArrayList<String> currency_iso = new ArrayList<String>();		
		ArrayList<String> category_id = new ArrayList<String>();		
		ArrayList<String> is_synced = new ArrayList<String>();		
		ArrayList<String> is_approved = new ArrayList<String>();
		ArrayList<String> is_integrated = new ArrayList<String>();		
		ArrayList<String> integration_partner_name = new ArrayList<String>();		
		ArrayList<String> user_default_currency = new ArrayList<String>();		
		ArrayList<String> active_vat_percentage = new ArrayList<String>();
		ArrayList<String> vat_percentage = new ArrayList<String>();		
		ArrayList<String> netamount = new ArrayList<String>();		
		ArrayList<String> vat_qualify = new ArrayList<String>();		
		ArrayList<String> vat_amount = new ArrayList<String>();				
		ArrayList<String> payment_id = new ArrayList<String>();
		ArrayList<String> comments = new ArrayList<String>();
		ArrayList<String> admin_name = new ArrayList<String>();
		
		// Receipts of one folder and one user, newest created_on first. In receipt_id<>0 the
		// literal takes the column's TEXT affinity, so the test is text against '0' and drops rows
		// with the default receipt_id, such as those addNewFolder_foradmin creates.
		Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,receipt_key,receipt_id,created_on,user_folder,store,amount,date,currency_id,currency_iso,category_id,is_synced,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,vat_amount,net_expense,payment_id,comments,admin_name FROM "+TABLE_USERRECORD+" WHERE user_folder=? AND user_id=? AND _id>0 AND receipt_id<>0 ORDER BY created_on DESC", new String[]{user_folder, user_id});
		
		try{
	         if(cursor.moveToFirst()){
	          	do{
	          		_id.add(cursor.getString(0));
	          		receipt_key.add(cursor.getString(1));
	          		receipt_id.add(cursor.getString(2));
	          		bill_createdOn.add(cursor.getString(3));
	          		user_folder1.add(cursor.getString(4));
	          		store.add(cursor.getString(5));
	          		amount.add(cursor.getString(6));
	          		date.add(cursor.getString(7));
	          		currency_id.add(cursor.getString(8));
	          		currency_iso.add(cursor.getString(9));
	          		category_id.add(cursor.getString(10));
	          		is_synced.add(cursor.getString(11));
	          		is_approved.add(cursor.getString(12)); 
	          		is_integrated.add(cursor.getString(13));
	          		integration_partner_name.add(cursor.getString(14));
	          		user_default_currency.add(cursor.getString(15));
	          		active_vat_percentage.add(cursor.getString(16));
	          		vat_percentage.add(cursor.getString(17));
	          		vat_qualify.add(cursor.getString(18));
	          		vat_amount.add(cursor.getString(19));
	          		// The SELECT lists vat_amount before net_expense, so index 19 is vat_amount
	          		// and index 20 feeds netamount.
	          		netamount.add(cursor.getString(20));	   
	          		payment_id.add(cursor.getString(21));
	                comments.add(cursor.getString(22));
	          		admin_name.add(cursor.getString(23));
	          		
	          		receipt_list.add(_id);	
	          		receipt_list.add(receipt_key);	
		     		receipt_list.add(receipt_id);	
		     		receipt_list.add(bill_createdOn);	
		     		receipt_list.add(user_folder1);	
		     		receipt_list.add(store);	
		     		receipt_list.add(amount);			     	
		     		receipt_list.add(date);	
		     		receipt_list.add(currency_id);
		     		receipt_list.add(currency_iso);
		     		receipt_list.add(category_id);		     		
		     		receipt_list.add(is_synced);
		     		receipt_list.add(is_approved);
		     		receipt_list.add(is_integrated);
		     		receipt_list.add(integration_partner_name);
		     		receipt_list.add(user_default_currency);
		     		receipt_list.add(active_vat_percentage);		     		
		     		receipt_list.add(vat_percentage);
		     		receipt_list.add(vat_qualify);
		     		receipt_list.add(vat_amount);
		     		receipt_list.add(netamount);	
		     		receipt_list.add(payment_id);		
		     		receipt_list.add(comments);
		     		receipt_list.add(admin_name);
	     		    		
	          	}while(cursor.moveToNext());
	         }
		}finally{
	         cursor.close();
		}	
		return receipt_list;
	}
        
	/**
	 * Line items are matched on receipt_uid only, so items in every currency come back.
	 */
	public ArrayList<LineItemData> getAllUserReceipts_LineItem(String receipt_id,String default_curr){
        ArrayList<LineItemData> receipt_list_items = new ArrayList<LineItemData>();
        // Only live rows (is_deleted '0', as sent by get_receipts_to_approve) are returned,
        // ordered by created_on.
        String query = "SELECT * FROM "+TABLE_USER_LINE_ITEM+" WHERE receipt_uid=?"
                +" and is_deleted='0' ORDER BY created_on ";

        Log.w("getAllReceipts_LIneItems",query);
        Cursor cursor = getInstance(mContext).executeQuery(query, new String[]{receipt_id});
        
        try{
            if(cursor.moveToFirst()){
                do{

                	LineItemData receiptitem = new LineItemData();

                    String id = cursor.getString(cursor.getColumnIndex("receipt_item_uid"));
                    receiptitem.setReceipt_item_id(id);

                    String item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                    receiptitem.setItem_name(item_name);

                    // amount, vat_amount, net_expense and vat_percentage all pass through
                    // getDouble, so a stored 5 reads back as 5.0 in each of them.
                    String  amount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount")));
                    receiptitem.setAmount(amount);

                    String vat_qualify = cursor.getString(cursor.getColumnIndex("vat_qualified"));
                    receiptitem.setVat_qualified(vat_qualify);

                    String vat_amount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("vat_amount")));
                    receiptitem.setVat_amount(vat_amount);

                    String net_expense = String.valueOf(cursor.getDouble(cursor.getColumnIndex("net_expense")));
                    receiptitem.setNet_expense(net_expense);

                    String vat_percentage = String.valueOf(cursor.getDouble(cursor.getColumnIndex("vat_percentage")));
                    receiptitem.setVat_percentage(vat_percentage);

                    String currency_id = cursor.getString(cursor.getColumnIndex("currency_id"));
                    receiptitem.setCurrency_id(currency_id);

                    Log.i("amount=====", "" + cursor.getString(cursor.getColumnIndex("amount")));

                    receipt_list_items.add(receiptitem);
                    
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
        }
    	
    	return receipt_list_items;
    }

	/**
	 * Reads the user's own line items from receipt_item for one receipt, in any currency, oldest
	 * created_on first.
	 */
	public ArrayList<LineItemData> getAllReceipts_LineItems(String receipt_id,String default_curr){
		ArrayList<LineItemData> receipt_list_items = new ArrayList<LineItemData>();
        // This table returns rows with is_deleted '0', like the Userreceipt_Lineitem reader
        // above.
        String query = "SELECT receipt_item_id,item_name,amount,created_on,vat_qualified,vat_amount,net_expense,vat_percentage,currency_id "
        		+ "FROM "+TABLE_RECEIPT_ITEM+" WHERE  receipt_id=?"
        		+" and is_deleted='0' ORDER BY created_on ";
        Log.w("getAllReceipts_LIneItems",query);
        Cursor cursor = getInstance(mContext).executeQuery(query, new String[]{receipt_id});
        try{
	         if(cursor.moveToFirst()){
	          	do{

                    LineItemData receiptitem = new LineItemData();

	          		String id = cursor.getString(cursor.getColumnIndex("receipt_item_id"));
                    receiptitem.setReceipt_item_id(id);

	          		String item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                    receiptitem.setItem_name(item_name);

	          		String  amount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount")));
                    receiptitem.setAmount(amount);

	          		String vat_qualify = cursor.getString(cursor.getColumnIndex("vat_qualified"));
                    receiptitem.setVat_qualified(vat_qualify);

	          		// Here only amount goes through getDouble; vat_amount, net_expense and
	          		// vat_percentage use getString, so a stored 5 shows as 5 while the amount
	          		// shows 5.0.
	          		String vat_amount = cursor.getString(cursor.getColumnIndex("vat_amount"));
                    receiptitem.setVat_amount(vat_amount);

	          		String net_expense = cursor.getString(cursor.getColumnIndex("net_expense"));
                    receiptitem.setNet_expense(net_expense);

	          		String vat_percentage = cursor.getString(cursor.getColumnIndex("vat_percentage"));
                    receiptitem.setVat_percentage(vat_percentage);

	          		String currency_id = cursor.getString(cursor.getColumnIndex("currency_id"));
                    receiptitem.setCurrency_id(currency_id);

                    receipt_list_items.add(receiptitem);
	          	}while(cursor.moveToNext());
	         }
		}catch(Exception ex){
			// Any exception is logged and swallowed, and the items read before it are still
			// returned.
			Log.e("exception in getAllReceipts_LineItems",ex.getMessage());
		}finally{
	         cursor.close();
		}	
		return receipt_list_items;
	}
	/**
	 * Lists the saved user's own receipts that are not soft-deleted, oldest first, each with its
	 * line-item total in defaultCurrency.
	 */
	public  ArrayList<ReceiptDetails> getAllReceipts_Items(String where,String defaultCurrency, Context context){
		ArrayList<ReceiptDetails> receiptListItems = new ArrayList<ReceiptDetails>();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userName1 = mPrefs.getString("UserEmailAddress","no email id");
        // The email becomes a quoted literal with inner quotes doubled, since it is concatenated
        // into the query rather than bound.
        userName1 = DatabaseUtils.sqlEscapeString(userName1);
	    // where is pasted in as given and must start with WHERE and a condition, because the text
	    // after it begins with and. Example: where folder_name='Trip' yields bill_record where
	    // folder_name='Trip' and softDelete = 0 and userName='x' ORDER BY created_on. An empty
	    // where leaves bill_record followed by and, which fails to compile and throws to the
	    // caller, since the query runs before the try.
	    String query="SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,is_synced,is_processed"
                        +",is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,"
                        + "bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,isSyncedToServer,fuel_amount,is_paid,project_id,approved_by_name,image_name from "+TABLE_BILLRECORD + " "+ where+" and softDelete = 0 and userName="+userName1+" ORDER BY created_on";

	    Cursor cursor = getInstance(mContext).executeQuery(query); 
	    try{
	         if(cursor.moveToFirst()){
	          	do{
		            
	          		ReceiptDetails receiptDetails = new ReceiptDetails();

	          		// _id is read as text and parsed; it is an INTEGER PRIMARY KEY, so the text is
	          		// a whole number.
	          		receiptDetails.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));

                    receiptDetails.setImage_name(cursor.getString(cursor.getColumnIndex("image_name")));

	          		receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));
	          		receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));

	          		receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
	          		receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

	          		receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
	          		receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
	          		receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));

	          		receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
	          		receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
	          		receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
	          		receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));
	          		receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
	                receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
	                receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

	                receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
	                receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
	                receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
	                receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));
	                receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
	                receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
	                receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
	                receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
                    receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));

                    String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
	                receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));

					receiptDetails.setReceiptItemUid(receipId);	                        		    
					receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
					
					/* get totalAmount*/
				     getInstance(mContext);
                   
				     
				     // A second query per receipt sums receipt_item.amount for this receipt_id
				     // where currency_id equals defaultCurrency, so items in other currencies add
				     // nothing. SUM over no rows gives NULL, which getDouble reads as 0, so a
				     // receipt without items shows 0.0.
				     Cursor items = db.rawQuery("select sum(amount) as total_amo from "+TABLE_RECEIPT_ITEM+" where receipt_id=? and currency_id=?", new String[]{receipId,defaultCurrency});
	        
				     if (items.moveToNext()) { 
		                 receiptDetails.setTotal_amo_line(String.valueOf(items.getDouble(items.getColumnIndex("total_amo")))); 
		                 Log.e("total_line item amount ", "xx "+receiptDetails.getTotal_amo_line()+" xx");
		             }
				     
				     items.close();
				     
					receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
					
					receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
					receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));

					receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
					receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
					receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
					receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));

					receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
					receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));
                    
                    receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));

                    receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));

					receiptListItems.add(receiptDetails);
          		
	         	}while(cursor.moveToNext());
	         }
		}catch(Exception ex){
			// An exception inside the loop is logged and the receipts built before it are
			// returned.
			Log.e("ex",ex.getMessage());		
		}finally{
	    	 cursor.close();
		}	
		
		return receiptListItems;
		
	}

	//For new user activity

    public ArrayList<ArrayList<String>> getAllUserReceipts(String userName){
        // Same parallel-list layout as getAllReceipts_foradmin, but selected by name across all
        // folders, with user_id, email and name in place of payment_id, comments and admin_name.
        ArrayList<ArrayList<String>> receipt_list = new ArrayList<ArrayList<String>>();
        ArrayList<String> _id = new ArrayList<String>();
        ArrayList<String> receipt_id = new ArrayList<String>();
        ArrayList<String> receipt_key = new ArrayList<String>();
        ArrayList<String> bill_createdOn = new ArrayList<String>();
        ArrayList<String> user_folder = new ArrayList<String>();
        ArrayList<String> store = new ArrayList<String>();
        ArrayList<String> amount = new ArrayList<String>();
        ArrayList<String> date = new ArrayList<String>();
        ArrayList<String> currency_id = new ArrayList<String>();
        ArrayList<String> currency_iso = new ArrayList<String>();
        ArrayList<String> category_id = new ArrayList<String>();
        ArrayList<String> is_synced = new ArrayList<String>();
        ArrayList<String> is_approved = new ArrayList<String>();
        ArrayList<String> is_integrated = new ArrayList<String>();
        ArrayList<String> integration_partner_name = new ArrayList<String>();
        ArrayList<String> user_default_currency = new ArrayList<String>();
        ArrayList<String> active_vat_percentage = new ArrayList<String>();
        ArrayList<String> vat_percentage = new ArrayList<String>();
        ArrayList<String> netamount = new ArrayList<String>();
        ArrayList<String> vat_qualify = new ArrayList<String>();
        ArrayList<String> vat_amount = new ArrayList<String>();
        ArrayList<String> userid = new ArrayList<String>();
        ArrayList<String> email = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();

        // Newest first, with rows whose receipt_id is the text '0' left out.
        Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,receipt_key,receipt_id,created_on,user_folder,store,amount,date,currency_id,currency_iso,category_id,is_synced,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,vat_amount,net_expense,user_id,email,name FROM "+TABLE_USERRECORD+" WHERE name=? AND _id>0 AND receipt_id<>0 ORDER BY created_on DESC", new String[]{userName});

        try{
            if(cursor.moveToFirst()){
                do{
                    _id.add(cursor.getString(0));
                    receipt_key.add(cursor.getString(1));
                    receipt_id.add(cursor.getString(2));
                    bill_createdOn.add(cursor.getString(3));
                    user_folder.add(cursor.getString(4));
                    store.add(cursor.getString(5));
                    amount.add(cursor.getString(6));
                    date.add(cursor.getString(7));
                    currency_id.add(cursor.getString(8));
                    currency_iso.add(cursor.getString(9));
                    category_id.add(cursor.getString(10));
                    is_synced.add(cursor.getString(11));
                    is_approved.add(cursor.getString(12));
                    is_integrated.add(cursor.getString(13));
                    integration_partner_name.add(cursor.getString(14));
                    user_default_currency.add(cursor.getString(15));
                    active_vat_percentage.add(cursor.getString(16));
                    vat_percentage.add(cursor.getString(17));
                    vat_qualify.add(cursor.getString(18));
                    vat_amount.add(cursor.getString(19));
                    netamount.add(cursor.getString(20));
                    userid.add(cursor.getString(21));
                    email.add(cursor.getString(22));
                    name.add(cursor.getString(23));

                    receipt_list.add(_id);
                    receipt_list.add(receipt_key);
                    receipt_list.add(receipt_id);
                    receipt_list.add(bill_createdOn);
                    receipt_list.add(user_folder);
                    receipt_list.add(store);
                    receipt_list.add(amount);
                    receipt_list.add(date);
                    receipt_list.add(currency_id);
                    receipt_list.add(currency_iso);
                    receipt_list.add(category_id);
                    receipt_list.add(is_synced);
                    receipt_list.add(is_approved);
                    receipt_list.add(is_integrated);
                    receipt_list.add(integration_partner_name);
                    receipt_list.add(user_default_currency);
                    receipt_list.add(active_vat_percentage);
                    receipt_list.add(vat_percentage);
                    receipt_list.add(vat_qualify);
                    receipt_list.add(vat_amount);
                    receipt_list.add(netamount);
                    receipt_list.add(userid);
                    receipt_list.add(email);
                    receipt_list.add(name);
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
        }
        return receipt_list;
    }


    /**
     * Builds one ReceiptDetails per user_record row for this name, newest first, each carrying the
     * sum of its Userreceipt_Lineitem amounts.
     */
    public  ArrayList<ReceiptDetails> getAllUserApprovalList(String mUserName){
        ArrayList<ReceiptDetails> receiptListItems = new ArrayList<ReceiptDetails>();

        Cursor cursor = getInstance(mContext).executeQuery("SELECT * FROM "+TABLE_USERRECORD+" WHERE name=?"
                +" AND _id>0 AND receipt_id<>0 ORDER BY created_on DESC", new String[]{mUserName});

        Log.w("in getAllUserApprovalList :","");
        try{

             if(cursor.moveToFirst()){



                    do{
                        ReceiptDetails receiptDetails=new ReceiptDetails();

                        String receipt_key = cursor.getString(cursor.getColumnIndex("receipt_key"));
                        receiptDetails.setReceipt_key(receipt_key);

                        String receipt_uid = cursor.getString(cursor.getColumnIndex("receipt_id"));
                        receiptDetails.setReceiptItemUid(receipt_uid);

                        String user_name = cursor.getString(cursor.getColumnIndex("name"));
                        receiptDetails.setUser_name(user_name);

                        String date_purchase = cursor.getString(cursor.getColumnIndex("date"));
                        receiptDetails.setDate(date_purchase);

                        String is_processed = cursor.getString(cursor.getColumnIndex("is_processed"));
                        receiptDetails.setIs_processed(is_processed);

                        String item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                        receiptDetails.setItemName(item_name);

                        String  created_on = cursor.getString(cursor.getColumnIndex("created_on"));
                        receiptDetails.setCreatedOn(created_on);

                        String  modified_on = cursor.getString(cursor.getColumnIndex("modified_on"));
                        receiptDetails.setModifiedOn(modified_on);

                        String is_approved = cursor.getString(cursor.getColumnIndex("is_approved"));
                        receiptDetails.setIs_approved(is_approved);

                        String comments = cursor.getString(cursor.getColumnIndex("comments"));

                        String store = cursor.getString(cursor.getColumnIndex("store"));
                        receiptDetails.setStore(store);

                        receiptDetails.setComments(comments);

                        String vat_qualified = cursor.getString(cursor.getColumnIndex("vat_qualify"));
                        receiptDetails.setVat_qualify(vat_qualified);

                        String vat_percentage = cursor.getString(cursor.getColumnIndex("vat_percentage"));
                        receiptDetails.setVatPercentage(vat_percentage);

                        String vat_amount = cursor.getString(cursor.getColumnIndex("vat_amount"));
                        receiptDetails.setVatAmount(vat_amount);

                        String net_expense = cursor.getString(cursor.getColumnIndex("net_expense"));
                        receiptDetails.setNetExpense(net_expense);

                        receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));

                        String is_fuel = cursor.getString(cursor.getColumnIndex("is_fuel"));
                        receiptDetails.setIs_fuel(is_fuel);

                        String fuel_type = cursor.getString(cursor.getColumnIndex("fuel_type"));
                        receiptDetails.setFuel_type(fuel_type);

                        String fuel_rate = cursor.getString(cursor.getColumnIndex("fuel_rate"));
                        receiptDetails.setFuel_rate(fuel_rate);

                        String fuel_quantity  = cursor.getString(cursor.getColumnIndex("fuel_quantity"));
                        receiptDetails.setFuel_quantity(fuel_quantity);

                        String fuel_amount = cursor.getString(cursor.getColumnIndex("fuel_amount"));
                        receiptDetails.setFuel_amount(fuel_amount);

                        String category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                        receiptDetails.setCategory_id(category_id);

                        String currency_id = cursor.getString(cursor.getColumnIndex("currency_id"));
                        receiptDetails.setCurrencyId(currency_id);

                        String project_id = cursor.getString(cursor.getColumnIndex("project_id"));
                        receiptDetails.setProject_id(project_id);

                        // payment_method, category_name, client_name, bank_account and
                        // project_name exist only in user_record and default to noname, so a row
                        // written without them reads back noname.
                        String payment_method = cursor.getString(cursor.getColumnIndex("payment_method"));
                        receiptDetails.setPayment_method(payment_method);

                        String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
                        receiptDetails.setCategory_name(category_name);

                        String client_name = cursor.getString(cursor.getColumnIndex("client_name"));
                        receiptDetails.setClient_name(client_name);

                        String bank_account = cursor.getString(cursor.getColumnIndex("bank_account"));
                        receiptDetails.setBank_account(bank_account);

                        String project_name =cursor.getString(cursor.getColumnIndex("project_name"));
                        receiptDetails.setProject_name(project_name);
                        receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));

                        // amount alone goes through getDouble, so 20 reads back as 20.0 while the
                        // other numbers keep SQLite's text.
                        String amount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount")));
                        receiptDetails.setAmount(amount);


                        // getInstance here makes sure db is open before the direct rawQuery that
                        // follows.
                        getInstance(mContext);
                        // Sums every line item with this receipt_uid, with no currency or
                        // is_deleted filter; a receipt with no items gives NULL, read as 0.0.
                        Cursor items = db.rawQuery("select sum(amount) as total_amo from Userreceipt_Lineitem where receipt_uid=?", new String[]{receipt_uid});

                        if (items.moveToNext()) {
                            receiptDetails.setTotal_amo_line(String.valueOf(items.getDouble(items.getColumnIndex("total_amo"))));
                            Log.e("total_line item amount ", "xx "+receiptDetails.getTotal_amo_line()+" xx");
                        }

                        items.close();
                        receiptListItems.add(receiptDetails);

                    }while(cursor.moveToNext());





            }
        }finally{
            cursor.close();
        }

        return receiptListItems;
    }

    /**
     * Lists one user's receipts in one folder, newest first; with isWaiting only rows whose
     * is_approved is 3 are kept. For each row a second query adds the sum of linked receipt_item
     * amounts to the row's own amount.
     */
    public ArrayList<ArrayList<String>> getAllPendingUserReceipts(String user_folder,String user_id,boolean isWaiting){
        ArrayList<ArrayList<String>> receipt_list = new ArrayList<ArrayList<String>>();
        ArrayList<String> _id = new ArrayList<String>();
        ArrayList<String> receipt_id = new ArrayList<String>();
        ArrayList<String> receipt_key = new ArrayList<String>();
        ArrayList<String> bill_createdOn = new ArrayList<String>();
        ArrayList<String> user_folder1 = new ArrayList<String>();
        ArrayList<String> store = new ArrayList<String>();
        ArrayList<String> amount = new ArrayList<String>();
        ArrayList<String> date = new ArrayList<String>();
        ArrayList<String> currency_id = new ArrayList<String>();
        ArrayList<String> currency_iso = new ArrayList<String>();
        ArrayList<String> category_id = new ArrayList<String>();
        ArrayList<String> is_synced = new ArrayList<String>();
        ArrayList<String> is_approved = new ArrayList<String>();
        ArrayList<String> is_integrated = new ArrayList<String>();
        ArrayList<String> integration_partner_name = new ArrayList<String>();
        ArrayList<String> user_default_currency = new ArrayList<String>();
        ArrayList<String> active_vat_percentage = new ArrayList<String>();
        ArrayList<String> vat_percentage = new ArrayList<String>();
        ArrayList<String> netamount = new ArrayList<String>();
        ArrayList<String> vat_qualify = new ArrayList<String>();
        ArrayList<String> vat_amount = new ArrayList<String>();
        ArrayList<String> userid = new ArrayList<String>();
        ArrayList<String> email = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> payment_id = new ArrayList<String>();
        ArrayList<String> comments = new ArrayList<String>();
        ArrayList<String> admin_name = new ArrayList<String>();
        ArrayList<String> item_name = new ArrayList<String>();
        ArrayList<String> total = new ArrayList<String>();
        ArrayList<String> bank_account_id = new ArrayList<String>();
        ArrayList<String> is_fuel = new ArrayList<String>();
        ArrayList<String> fuel_type = new ArrayList<String>();
        ArrayList<String> fuel_rate = new ArrayList<String>();
        ArrayList<String> fuel_quantity = new ArrayList<String>();
        ArrayList<String> fuel_amount = new ArrayList<String>();
        ArrayList<String> is_paid = new ArrayList<String>();
        ArrayList<String> project_id = new ArrayList<String>();

        Cursor cursor;
        String mQuery;
        // The two statements differ only in the is_approved='3' condition; both bind user_folder
        // and then user_id.
        if(isWaiting)
          mQuery ="SELECT _id,receipt_key,receipt_id,created_on,user_folder,store,amount,date,currency_id,currency_iso,category_id,is_synced,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,vat_amount,net_expense,user_id,email,name,payment_id,comments,admin_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id FROM user_record WHERE is_approved='3' AND user_folder=? AND user_id=? AND _id>0 AND receipt_id<>0 ORDER BY created_on DESC";
        else
          mQuery  ="SELECT _id,receipt_key,receipt_id,created_on,user_folder,store,amount,date,currency_id,currency_iso,category_id,is_synced,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,vat_amount,net_expense,user_id,email,name,payment_id,comments,admin_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id FROM user_record WHERE user_folder=? AND user_id=? AND _id>0 AND receipt_id<>0 ORDER BY created_on DESC";


        cursor = getInstance(mContext).executeQuery(mQuery, new String[]{user_folder, user_id});

        try{
            if(cursor.moveToFirst()){
                do{
                    _id.add(cursor.getString(0));
                    receipt_key.add(cursor.getString(1));
                    receipt_id.add(cursor.getString(2));
                    bill_createdOn.add(cursor.getString(3));
                    user_folder1.add(cursor.getString(4));
                    store.add(cursor.getString(5));
                    amount.add(cursor.getString(6));
                    date.add(cursor.getString(7));
                    currency_id.add(cursor.getString(8));
                    currency_iso.add(cursor.getString(9));
                    category_id.add(cursor.getString(10));
                    is_synced.add(cursor.getString(11));
                    is_approved.add(cursor.getString(12));
                    is_integrated.add(cursor.getString(13));
                    integration_partner_name.add(cursor.getString(14));
                    user_default_currency.add(cursor.getString(15));
                    active_vat_percentage.add(cursor.getString(16));
                    vat_percentage.add(cursor.getString(17));
                    vat_qualify.add(cursor.getString(18));
                    vat_amount.add(cursor.getString(19));
                    netamount.add(cursor.getString(20));
                    userid.add(cursor.getString(21));
                    email.add(cursor.getString(22));
                    name.add(cursor.getString(23));
                    payment_id.add(cursor.getString(24));
                    comments.add(cursor.getString(25));
                    admin_name.add(cursor.getString(26));
                    item_name.add(cursor.getString(27));

                    bank_account_id.add(cursor.getString(28));
                    is_fuel.add(cursor.getString(29));
                    fuel_type.add(cursor.getString(30));
                    fuel_rate.add(cursor.getString(31));
                    fuel_quantity.add(cursor.getString(32));
                    fuel_amount.add(cursor.getString(33));
                    is_paid.add(cursor.getString(34));
                    project_id.add(cursor.getString(35));

                    receipt_list.add(_id);
                    receipt_list.add(receipt_key);
                    receipt_list.add(receipt_id);
                    receipt_list.add(bill_createdOn);
                    receipt_list.add(user_folder1);
                    receipt_list.add(store);
                    receipt_list.add(amount);
                    receipt_list.add(date);
                    receipt_list.add(currency_id);
                    receipt_list.add(currency_iso);
                    receipt_list.add(category_id);
                    receipt_list.add(is_synced);
                    receipt_list.add(is_approved);
                    receipt_list.add(is_integrated);
                    receipt_list.add(integration_partner_name);
                    receipt_list.add(user_default_currency);
                    receipt_list.add(active_vat_percentage);
                    receipt_list.add(vat_percentage);
                    receipt_list.add(vat_qualify);
                    receipt_list.add(vat_amount);
                    receipt_list.add(netamount);
                    receipt_list.add(userid);
                    receipt_list.add(email);
                    receipt_list.add(name);
                    receipt_list.add(payment_id);
                    receipt_list.add(comments);
                    receipt_list.add(admin_name);
                    receipt_list.add(item_name);

                    // total is the row's amount plus the sum of receipt_item rows whose
                    // receipt_item_id equals this receipt_id, with ifnull turning no match into 0.
                    // Example: amount 20 with linked items of 5 and 7.5 gives 32.5.
                    String sqlquery ="";
                    if(!isWaiting)
                        sqlquery = "SELECT"+"(ur.amount+ifnull(SUM(ri.amount),0)) as total from user_record ur left join receipt_item ri ON ur.receipt_id = ri.receipt_item_id where ur.receipt_id=?";
                    else
                        sqlquery = "SELECT"+"(ur.amount+ifnull(SUM(ri.amount),0)) as total from user_record ur left join receipt_item ri ON ur.receipt_id = ri.receipt_item_id where ur.receipt_id=? AND ur.is_approved='3'";

                    // cursor.getString(2) is the receipt_id of the current outer row.
                    Cursor cur = getInstance(mContext).executeQuery(sqlquery, new String[]{cursor.getString(2)});
                    if(cur.moveToFirst()){
                        do{
                            total.add(cur.getString(0));
                            receipt_list.add(total);
                        }while(cur.moveToNext());
                    }
                    cur.close();
                    receipt_list.add(bank_account_id);
                    receipt_list.add(is_fuel);
                    receipt_list.add(fuel_type);
                    receipt_list.add(fuel_rate);
                    receipt_list.add(fuel_quantity);
                    receipt_list.add(fuel_amount);
                    receipt_list.add(is_paid);
                    receipt_list.add(project_id);
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
        }
        return receipt_list;
    }


    /**
     * Returns only the ISO codes, sorted A to Z, one entry per currency_list row.
     */
    public ArrayList<String> getAllCurrencies(){
		ArrayList<ArrayList<String>> currency_list = new ArrayList<ArrayList<String>>();
		ArrayList<String> currency_id = new ArrayList<String>();		
		ArrayList<String> currency_iso = new ArrayList<String>();		
		Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,currency_iso FROM currency_list ORDER BY currency_iso ASC");		
		try{
	         if(cursor.moveToFirst()){
	          	do{
	          		currency_iso.add(cursor.getString(1));
	          		currency_list.add(currency_iso);	
	          	}while(cursor.moveToNext());
	         }
		}finally{
	         cursor.close();
		}	
		return currency_iso;
	}

	public ArrayList<ArrayList<String>> getAllCountries(){
        ArrayList<ArrayList<String>> currency_list = new ArrayList<ArrayList<String>>();
        ArrayList<String> currency_id = new ArrayList<String>();
        ArrayList<String> currency_name = new ArrayList<String>();
        ArrayList<String> currency_iso = new ArrayList<String>();
        Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,country,currency_iso FROM currency_list ORDER BY country ASC");
        try{
            if(cursor.moveToFirst()){
                do{
                    currency_id.add(cursor.getString(0));
                    currency_name.add(cursor.getString(1));

                    currency_iso.add(cursor.getString(2));
                }while(cursor.moveToNext());
            }
        }finally{
            cursor.close();
        }
        return currency_list;
    }

	/**
	 * Returns [ids, names] sorted by name. The two lists are added only after the loop, so an
	 * empty category table gives an empty outer list and get(0) on it would throw.
	 */
	public ArrayList<ArrayList<String>> getAllCategories(){
		ArrayList<ArrayList<String>> category_list = new ArrayList<ArrayList<String>>();
		ArrayList<String> category_id = new ArrayList<String>();		
		ArrayList<String> category_name = new ArrayList<String>();
		Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,category_name FROM category ORDER BY category_name ASC");		
		try{
	         if(cursor.moveToFirst()){
	          	do{
	          		category_id.add(cursor.getString(0));
	          		category_name.add(cursor.getString(1));
	          	}while(cursor.moveToNext());	          		
	     		category_list.add(category_id);	
	     		category_list.add(category_name);					
	         }
		}finally{
	         cursor.close();
		}	
		return category_list;
	}
	
	/**
	 * Returns [ids, methods, types] ordered by method; as with categories, an empty table yields
	 * an empty outer list.
	 */
	public ArrayList<ArrayList<String>> getAllPayments(){
		ArrayList<ArrayList<String>> method_list = new ArrayList<ArrayList<String>>();
		ArrayList<String> _id = new ArrayList<String>();		
		ArrayList<String> method = new ArrayList<String>();
		ArrayList<String> type = new ArrayList<String>();
		Cursor cursor = getInstance(mContext).executeQuery("SELECT * FROM payment ORDER BY method ASC");		
		try{
	         if(cursor.moveToFirst()){
	          	do{
	          		_id.add(cursor.getString(cursor.getColumnIndex("_id")));
	          		method.add(cursor.getString(cursor.getColumnIndex("method")));
	          		type.add(cursor.getString(cursor.getColumnIndex("type")));
	          	}while(cursor.moveToNext());	          		
	          	method_list.add(_id);	
	          	method_list.add(method);	
	          	method_list.add(type);	
	     					
	         }
		}finally{
	         cursor.close();
		}	
		return method_list;
	}
	

	
	/**
	 * Shared by sorting and isAdded on the same object; each getInstance call returns a new helper
	 * whose list starts empty.
	 */
	ArrayList<String> folderNames = new ArrayList<String>();
	/**
	 * Fills the folderNames field and returns that same list. A later call clears it, so a list
	 * returned earlier changes too.
	 */
	public ArrayList<String> sorting(){		
		// Reads user_folder, not folder_name, from rows whose receipt_id is not the text '0',
		// ordered by user_folder so the names come out ascending.
		Cursor cursor = getInstance(mContext).executeQuery("SELECT _id,receipt_id,user_folder,receipt_key FROM "+TABLE_BILLRECORD+" WHERE receipt_id<>0 ORDER BY user_folder ASC");
		// Cleared before filling, so names from a previous call do not linger.
		folderNames.clear();
		if(cursor.moveToFirst()){          
          		do{
          			String user_folder = cursor.getString(2);	
                	// Keeps the first occurrence of each name. Example: rows read in the order A,
                	// A, B give [A, B].
                	if(isAdded(user_folder))
                		continue;	
                	else
                		folderNames.add(user_folder);	    
          		}while(cursor.moveToNext());
         }
		cursor.close();
		return folderNames;
	}
	
	/**
	 * Linear, case-sensitive scan of folderNames; Travel and travel count as different folders.
	 */
	public boolean isAdded(String folderName){
		int size=folderNames.size();
		for(int i=0; i<size; i++ ){
			if(folderName.equals(folderNames.get(i))){
				return true;
			}
		}
		return false;
	}
	
	
    /**
     * For each distinct name in user_record, adds the amounts of that name's receipts to the
     * amounts of their Userreceipt_Lineitem rows and returns one BeanFolders per name.
     */
    public ArrayList<BeanFolders> getuserList( Context context){
    	ArrayList<BeanFolders> folders = new ArrayList<BeanFolders>();
    	String query = "select distinct(name) as f_name from user_record ";
    	Log.e("query for get user name", query);
        // Opens the connection with the given context only when none is open yet.
        if(db==null){
            getInstance(context);
        }
        Cursor cursor = db.rawQuery(query, null);
         Log.e(" cursur count", ""+cursor.getCount());
    	int index = cursor.getColumnIndex("f_name");
        if(cursor.moveToFirst()){
        	do{
        		BeanFolders beanFolders = null;
                
                String user_name = cursor.getString(index);	
            
                // Each name comes from an existing row and name is NOT NULL, so this list holds at
                // least one receipt_id and makePlaceholders does not throw here.
                Cursor cursor2 = db.rawQuery("select receipt_id from user_record  where name=?", new String[]{user_name});
               
                ArrayList<String> recipt_ids = new ArrayList<String>();
                while (cursor2.moveToNext()) {
                    String receiptId = cursor2.getString(cursor2.getColumnIndex("receipt_id"));
                    recipt_ids.add(receiptId);
                }

                String[] recipt_id_arr = recipt_ids.toArray(new String[recipt_ids.size()]);

                // Sums user_record amounts over those receipt ids. Example: receipts of 10 and 15
                // with line items of 2 and 3 give 25.0 here and 30.0 once the line total is added.
                String query_recipt_total = "SELECT sum(amount) as amnt FROM user_record  WHERE receipt_id IN ("+makePlaceholders(recipt_id_arr.length)+") ";
               Cursor recpt_total = db.rawQuery(query_recipt_total, recipt_id_arr);

                Double total=0.0;

                if (recpt_total.moveToNext()) {
                    total = recpt_total.getDouble(recpt_total.getColumnIndex("amnt"));
                    System.out.println("temp======"+total);
                }
                recpt_total.close();


                String query_recipt_line_total = "SELECT sum(amount) as amnt FROM Userreceipt_Lineitem  WHERE receipt_uid IN ("+makePlaceholders(recipt_id_arr.length)+") ";
                Log.e("query_recipt_line_total==",query_recipt_line_total);

                Cursor recpt_line_total = db.rawQuery(query_recipt_line_total, recipt_id_arr);


                    if (recpt_line_total.moveToNext()) {
                     Double  lineTotal = recpt_line_total.getDouble(recpt_line_total.getColumnIndex("amnt"));
                        System.out.println("tt======"+lineTotal);
                        total = total+lineTotal;
                    }

                System.out.println("total1======"+total);

                recpt_line_total.close();
                beanFolders = new BeanFolders();
                beanFolders.setFolderName(user_name);
	            // String.valueOf on a Double always shows a decimal part, so 30 becomes 30.0.
	            beanFolders.setTotal(String.valueOf(total));
	            

	            folders.add(beanFolders);	
	            cursor2.close();
        	}while(cursor.moveToNext());
        }
        cursor.close();          
        return folders;
    }
	
	/**
	 * Lists folders from bill_record, each with the sum of its amounts and one of its receipt ids.
	 */
	public ArrayList<BeanFolders> getFolders(Context context, String default_curr, String where){
		ArrayList<BeanFolders> folders = new ArrayList<BeanFolders>();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userName = mPrefs.getString("UserEmailAddress","no email id");
        userName = DatabaseUtils.sqlEscapeString(userName);
        
        String query = null;
        // With no where text the folders are limited to non-deleted rows of the saved email;
        // otherwise the caller's text, which must start with WHERE, decides alone.
        if(where == null || where.trim().length()==0){
            query = "select distinct(folder_name) as f_name from "+TABLE_BILLRECORD+" where softDelete = 0 and userName="+userName+" ORDER BY f_name";
        }else{
            query = "select distinct(folder_name) as f_name from "+TABLE_BILLRECORD+" " + where + " ORDER BY f_name";
        }
         Cursor cursor = db.rawQuery(query, null);   
         Log.e(" cursur count", ""+cursor.getCount());
    	int index = cursor.getColumnIndex("f_name");
        // keeps the last found receipt id when a folder has none
        String mReceipt_id="";
        if(cursor.moveToFirst()){
        	do{
            
                String folder_name = cursor.getString(index);
                // This sum covers every row of the folder, including soft-deleted ones and those
                // stored under other emails.
                Cursor cursor2 = db.rawQuery("select sum(amount) as amount_total from "+TABLE_BILLRECORD+"  where folder_name=?", new String[]{folder_name});                  
                String[] columnNames =cursor2.getColumnNames();
                for(int i =0;i<columnNames.length;i++)
                {
                	Log.e("Fname", columnNames[i]);
                }
                String amount_total = "";
                if (cursor2.moveToNext()) {  
		            // getString returns the sum as SQLite renders it, e.g. 25 when all amounts are
		            // whole or 25.5 when one has a fraction.
		            amount_total = cursor2.getString(cursor2.getColumnIndex("amount_total"));	
		         }
                
                // Takes the receipt_id of the first row this query returns for the folder.
                Cursor cursor3= db.rawQuery("select receipt_id from "+TABLE_BILLRECORD + " where folder_name=?",new String[]{folder_name});
                
                if(cursor3.moveToNext())
                {
                	mReceipt_id = cursor3.getString(cursor3.getColumnIndex("receipt_id"));
                }
                BeanFolders beanFolders = new BeanFolders();
                
                beanFolders.setReceiptId(mReceipt_id);
                // The total text always starts with the literal Rs and a space, whatever
                // default_curr holds.
                beanFolders.setTotal("Rs "+amount_total);
	            beanFolders.setFolderName(folder_name);	            
		        
		        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
		        // 4217, so an invalid default_curr makes the whole method fail here.
		        Currency.getInstance(default_curr);
		        new DecimalFormat("###,###,###,##0.##");                

	            folders.add(beanFolders);	
	            cursor2.close();
	           cursor3.close();
        	}while(cursor.moveToNext());
        } 
        cursor.close();          
        return folders;
    }

    /**
     * Like getFolders, but each folder total also adds its line items in defaultCurrency, and
     * totals are formatted with two decimals.
     */
    public ArrayList<BeanFolders> getFoldersList(Context context, String default_curr, String where, String defaultCurrency){
        ArrayList<BeanFolders> folders = new ArrayList<BeanFolders>();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userName = mPrefs.getString("UserEmailAddress","no email id");
        userName = DatabaseUtils.sqlEscapeString(userName);
        String fname_to_avoid = "'WAITINGTOBEPROCESSED'";
        
        String query = null;
        
        
       // A missing kgzplan preference reads as an empty string and takes the else branch.
       String kgz_plan =mPrefs.getString("kgzplan", "");
        if(kgz_plan.equals("2"))
        {
        	// When kgzplan is 2 the where argument is ignored: folders are the user's non-deleted
        	// ones minus the one named WAITINGTOBEPROCESSED. SQLite resolves the f_name alias in
        	// WHERE, and because != against NULL is not true, rows whose folder_name is NULL drop
        	// out as well.
        	query = "select distinct(folder_name) as f_name from "+TABLE_BILLRECORD+"  where f_name !="+fname_to_avoid+
        			"and softDelete = 0 and userName="+userName+" ORDER BY f_name";
        }
        else{
        if(where == null || where.trim().length()==0){
            query = "select distinct(folder_name) as f_name from "+TABLE_BILLRECORD+" where softDelete = 0 and userName="+userName+" ORDER BY f_name";
        }else{
            query = "select distinct(folder_name) as f_name from "+TABLE_BILLRECORD+" " + where + " ORDER BY f_name";
        }
        }
        // Opens the connection with the given context only if nothing has opened it yet.
        if(db==null){
            getInstance(context);
        }
        Cursor cursor = db.rawQuery(query, null);
        Log.e(" cursur count", ""+cursor.getCount());
        int index = cursor.getColumnIndex("f_name");
        if(cursor.moveToFirst()){
            do{

                String folder_name = cursor.getString(index);

                // Collects every receipt_id filed under this folder name, whatever the row's email
                // or softDelete flag; the total query below narrows that set down.
                Cursor cursor2 = db.rawQuery("select receipt_id from "+TABLE_BILLRECORD+"  where folder_name=?", new String[]{folder_name});
                ArrayList<String> recipt_ids = new ArrayList<String>();
                while (cursor2.moveToNext()) {
                    String receiptId = cursor2.getString(cursor2.getColumnIndex("receipt_id"));
                    recipt_ids.add(receiptId);
                }

                String[] recipt_id_arr = recipt_ids.toArray(new String[recipt_ids.size()]);
                for (int i = 0;i<recipt_id_arr.length;i++){
                    Log.e("data "+i, "dd"+recipt_id_arr[i]);
                }

                // Sums amounts of non-deleted rows in this folder whose receipt_id is among those
                // collected.
                String query_recipt_total = "Select sum(amount) as amnt FROM "+TABLE_BILLRECORD+" WHERE softDelete=0 and folder_name=?"+
                        " AND receipt_id IN ("+makePlaceholders(recipt_id_arr.length)+")";
                // Bound values follow the ? order: folder name first, then the ids. Example:
                // folder Trip with ids R1 and R2 binds [Trip, R1, R2] against folder_name=? AND
                // receipt_id IN (?,?).
                String[] recipt_total_args = new String[recipt_id_arr.length + 1];
                recipt_total_args[0] = folder_name;
                System.arraycopy(recipt_id_arr, 0, recipt_total_args, 1, recipt_id_arr.length);
                Cursor recpt_total = db.rawQuery(query_recipt_total, recipt_total_args);

                // Totals are kept as float, and getFloat reads a NULL sum as 0.
                float total=0.00f;

                if (recpt_total.moveToNext()) {
                    total = recpt_total.getFloat(recpt_total.getColumnIndex("amnt"));
                }
                recpt_total.close();

                // Line items count only when their currency_id equals defaultCurrency.
                String query_recipt_line_total = "SELECT sum(amount) as amnt FROM receipt_item  WHERE receipt_id IN ("+
                        makePlaceholders(recipt_id_arr.length)+") and currency_id=?";
                Log.e("query_recipt_line_total==",query_recipt_line_total);

                // Here the ids come first and the currency last, matching IN (...) followed by
                // currency_id=?; e.g. [R1, R2, GBP].
                String[] recipt_line_args = new String[recipt_id_arr.length + 1];
                System.arraycopy(recipt_id_arr, 0, recipt_line_args, 0, recipt_id_arr.length);
                recipt_line_args[recipt_id_arr.length] = defaultCurrency;
                Cursor recpt_line_total = db.rawQuery(query_recipt_line_total, recipt_line_args);


                if (recpt_line_total.moveToNext()) {
                    float  lineTotal = recpt_line_total.getFloat(recpt_line_total.getColumnIndex("amnt"));
                    total = total+lineTotal;
                }

                recpt_line_total.close();
                // folder total is kept as a formatted string including line item amounts
                BeanFolders beanFolders = new BeanFolders();

                // %.2f rounds to two places using the default locale, so 12.75 prints as 12.75 in
                // English and 12,75 where the decimal mark is a comma.
                beanFolders.setTotal(String.format("%.2f", total));
                beanFolders.setFolderName(folder_name);

                folders.add(beanFolders);

                cursor2.close();
            }while(cursor.moveToNext());
        }
        cursor.close();
        return folders;
    }

	    // Make the query's parameter string for n number of ?s
	    String makePlaceholders(int len) {
	        // Builds the comma-separated ? list for an IN clause. Fewer than one mark would give
	        // an invalid IN (), so it throws instead.
	        if (len < 1) {
	            // It will lead to an invalid query anyway ..
	            throw new RuntimeException("No placeholders");
	        } else {
	            // Capacity len*2-1 is the exact length: len 3 gives ?,?,? which is five
	            // characters.
	            StringBuilder sb = new StringBuilder(len * 2 - 1);
	            sb.append("?");
	            for (int i = 1; i < len; i++) {
	                sb.append(",?");
	            }
	            return sb.toString();
	        }
	    }
	    
	    /**
	     * For one user, groups user_record by folder and returns the folder names with a formatted
	     * total each; isWaiting keeps only rows with is_approved 3.
	     */
	    public ArrayList<ArrayList<String>> getUserFolders(String default_curr,String user_id, boolean isWaiting){
			ArrayList<ArrayList<String>> folders = new ArrayList<ArrayList<String>>();
		    ArrayList<String> foldername = new ArrayList<String>();
		    ArrayList<String> total = new ArrayList<String>();
		    
		    String query;
		    // The user_default_currency of each group sets the currency symbol; SQLite takes that
		    // bare column from one of the group's rows.
		    if(!isWaiting)
		      query = "SELECT user_folder,ifnull(SUM(CASE WHEN currency_iso=user_default_currency THEN amount ELSE 0 END),0),user_default_currency FROM "+TABLE_USERRECORD+" WHERE user_id=? GROUP BY user_folder ORDER BY user_folder ASC";
		    else
		      query = "SELECT user_folder,ifnull(SUM(CASE WHEN currency_iso=user_default_currency THEN amount ELSE 0 END),0),user_default_currency FROM "+TABLE_USERRECORD+" WHERE user_id=? AND is_approved=3 GROUP BY user_folder ORDER BY user_folder ASC";

			Cursor cursor = getInstance(mContext).executeQuery(query, new String[]{user_id});
			if(cursor.moveToFirst()){
		          	do{
		          		foldername.add(cursor.getString(0));	
		     		
		     		  // Currency.getInstance throws IllegalArgumentException if the stored
		     		  // user_default_currency is not an ISO 4217 code; the column defaults to USD,
		     		  // which is valid.
		     		  Currency currency = Currency.getInstance(cursor.getString(2));
		     		
		     		  // The pattern groups thousands and keeps up to two decimals: 1234.5 becomes
		     		  // 1,234.5, 1234 becomes 1,234 and 0.456 becomes 0.46 in an English default
		     		  // locale.
		     		  DecimalFormat nf = new DecimalFormat("###,###,###,##0.##");     		
		     		  nf.format(Double.parseDouble(cursor.getString(1)));
		     		  
		     		  // Stays 0 if the total query returns no row.
		     		  String formatted = "0";
		     		  
		     		 // Folder total over rows whose currency_iso equals user_default_currency:
		     		 // each row's amount plus the sum of receipt_item rows with the same
		     		 // receipt_id, with ifnull turning missing items and an empty folder into 0.
		     		 String query1="SELECT ifnull(sum(ur.amount+ifnull((select sum(ri.amount) from receipt_item ri where ri.receipt_id=ur.receipt_id),0)),0)"
							+" as amount FROM "+TABLE_USERRECORD+" ur WHERE user_default_currency = currency_iso AND user_folder=?";
		     		  
		     		  // The waiting form links items by receipt_item_id instead of receipt_id and
		     		  // keeps only rows with is_approved 3.
		     		  if(isWaiting)
		      		    query1="SELECT ifnull(sum(ur.amount+ifnull((select sum(ri.amount) from receipt_item ri where ri.receipt_item_id=ur.receipt_id group by ri.receipt_item_id),0)),0)"
									+" as amount FROM "+TABLE_USERRECORD+" ur WHERE user_default_currency = currency_iso AND user_folder=?"
									+" AND ur.is_approved=3";
		      		  
		     		  Cursor cursor2 = getInstance(mContext).executeQuery(query1, new String[]{cursor.getString(0)});
		          		if(cursor2.moveToFirst()){
		          			do{
		          			 formatted = nf.format(Double.parseDouble(cursor2.getString(0)));
		          			}while(cursor2.moveToNext());
		          		}
		          		cursor2.close();
		     			
		          		// The text is the currency symbol for the default locale, a space, then
		          		// the formatted sum, so a sum of 1234.5 appears as 1,234.5 after the
		          		// symbol.
		          		total.add(currency.getSymbol()+" "+formatted);	
		          		folders.add(foldername);
		          		folders.add(total);				
		     				     
		     			 			
		         }while(cursor.moveToNext());
		         }
			cursor.close();          
		    return folders;
		}
	    
	    /**
	     * Totals per user name, leaving out rows whose user_id equals userid. Entries 0, 1 and 2
	     * of the result are the name, total and user_id lists when any group exists.
	     */
	    public ArrayList<ArrayList<String>> getUsers(boolean isWaiting, String userid){
			ArrayList<ArrayList<String>> folders = new ArrayList<ArrayList<String>>();
			ArrayList<String> userName = new ArrayList<String>();
			ArrayList<String> user_id = new ArrayList<String>();
			ArrayList<String> total = new ArrayList<String>();
			String query ;
			// Waiting mode keeps rows with is_approved 3 and adds each row's linked receipt_item
			// amounts in every currency; the other mode sums only amounts whose currency_iso
			// equals user_default_currency, without line items.
			if(isWaiting)
			  query = "SELECT name,ifnull(sum(ur.amount+ifnull((select sum(ri.amount) from receipt_item ri where ri.receipt_item_id=ur.receipt_id group by ri.receipt_item_id),0)),0) amount,user_default_currency,user_id "
						+ "FROM "+TABLE_USERRECORD+" ur WHERE is_approved=3 AND user_id <> ? GROUP BY name ORDER BY name ASC ";
			else
			   query = "SELECT name,ifnull(SUM(CASE WHEN currency_iso=user_default_currency THEN amount ELSE 0 END),0),user_default_currency,user_id "
						+ "FROM "+TABLE_USERRECORD+" WHERE user_id <> ?  GROUP BY name ORDER BY name ASC ";
			
			Cursor cursor = getInstance(mContext).executeQuery(query, new String[]{userid});
			
			
					if(cursor.moveToFirst()){
				      	do{
				      		userName.add(cursor.getString(0));	
				      		
				      		  // The symbol comes from the group's user_default_currency, which
				      		  // SQLite takes from one row of the group.
				      		  Currency currency = Currency.getInstance(cursor.getString(2));
				      		
				      		  DecimalFormat nf = new DecimalFormat("###,###,###,##0.##");     		
				      		  // Example: a total of 1500 prints as 1,500 and 12.346 as 12.35 in an
				      		  // English locale.
				      		  String formatted = nf.format(Double.parseDouble(cursor.getString(1)));
				      		
				      		total.add(currency.getSymbol()+" "+formatted);	
					     	user_id.add(cursor.getString(3));
				     		
				     		folders.add(userName);
				     		folders.add(total);				
				     		folders.add(user_id);
				     				     
				     			 			
				         }while(cursor.moveToNext());
				     }
					cursor.close();          
			return folders;
			}

	    /**
	     * Counts rows with is_approved 3 belonging to users other than user_id. count(*) always
	     * yields one row, so the result is the count itself, 0 when none match.
	     */
	    public int getWaitingCount(String user_id){
	    	
	    	Cursor cursor = getInstance(mContext).executeQuery("SELECT count(*) AS waiting_count FROM "+TABLE_USERRECORD+" WHERE is_approved=3 and user_id <> ?", new String[]{user_id});
			if(cursor.moveToFirst()){
	     		 return cursor.getInt(0);
	     		 }
			
			return 0;
	      
	    }

 
	  /**
	   * Plain INSERT with an explicit _id: an existing _id or a receipt_key already in use makes
	   * it fail, and the failure is only logged. Other columns take their defaults, so receipt_id
	   * is the text '0'.
	   */
	  public void addUploadEntry(int _id, String receipt_key){
	       String insertionItem = "INSERT INTO "+TABLE_BILLRECORD+"(_id,receipt_key) VALUES(?,?)";
	       getInstance(mContext).executeDMLQuery(insertionItem, new Object[]{_id, receipt_key});
	  }
	  
	  /**
	   * OR REPLACE on the _id key: adding an existing id overwrites its name rather than failing,
	   * unlike insertCategories.
	   */
	  public void addCategory(int _id , String categoryName){
	     	String insertOr_replace = "INSERT OR REPLACE INTO "+TABLE_CATEGORY+"(_id,category_name) VALUES(?,?)";
	     	getInstance(mContext).executeDMLQuery(insertOr_replace, new Object[]{_id, categoryName});
	  }
	  
	  /**
	   * Same replace-by-id behaviour for payment methods.
	   */
	  public void addPayment(int _id, String method,String type){	     	
	     	String insertOr_replace = "INSERT OR REPLACE INTO "+TABLE_PAYMENT+"(_id,method,type) VALUES(?,?,?)";
	     	getInstance(mContext).executeDMLQuery(insertOr_replace, new Object[]{_id, method, type});
	  }
	    
	  /**
	   * Only currency_iso is stored. OR REPLACE acts on its UNIQUE constraint, so re-adding a code
	   * deletes the old row and inserts a new one with a fresh _id.
	   */
	  public void addCurrency( String country,String currency_iso){
	       String insertionItem = "INSERT OR REPLACE INTO "+TABLE_CURRENCY+"(currency_iso) VALUES(?)";
	       getInstance(mContext).executeDMLQuery(insertionItem, new Object[]{currency_iso});
	  }
	  
	  /**
	   * Creates a row holding only user_folder. Its receipt_id is the default text '0', so sorting
	   * and the readers that require receipt_id<>0 skip it, and its folder_name stays NULL.
	   */
	  public void addNewFolder(String folderName){
	       String insertionItem = "INSERT INTO "+TABLE_BILLRECORD+"(user_folder) VALUES(?)";
	       getInstance(mContext).executeDMLQuery(insertionItem, new Object[]{folderName});
	  }

    /**
     * Same for user_record with a user_id; the row's amount is 0 and its receipt_id '0', so it
     * shows up among the non-waiting getUserFolders groups but not in lists that require
     * receipt_id<>0.
     */
    public void addNewFolder_foradmin(String folderName, String user_id){
        String insertionItem = "INSERT INTO "+TABLE_USERRECORD+"(user_folder,user_id) VALUES(?,?)";
        getInstance(mContext).executeDMLQuery(insertionItem, new Object[]{folderName, user_id});
    }

	 //FOR CHECKING FOLDER EXISTANCE
	  public boolean folderExists(Context con, String folderName){
		// Checks folder_name among the saved user's non-deleted rows; = on TEXT compares
		// case-sensitively by default, so Trip and trip differ. Preferences come from con, the
		// connection from mContext.
		boolean flag = false;	 
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String userName = mPrefs.getString("UserEmailAddress","no email id");
        userName = DatabaseUtils.sqlEscapeString(userName);
		Cursor c = getInstance(mContext).executeQuery("SELECT _id FROM "+TABLE_BILLRECORD+" WHERE softDelete = 0 and folder_name=? and userName="+userName, new String[]{folderName});
		if(c.getCount()>0){
			flag = true;
		}
		c.close();
		return flag;
	  } 

    //FOR CHECKING FOLDER EXISTANCE
    public boolean folderExists_foradmin(String folderName){
        // The column is upper-cased but the argument is bound as given, so only an all-capital
        // folderName can match; UPPER folds ASCII letters only.
        boolean flag = false;
        Cursor c = getInstance(mContext).executeQuery("SELECT _id FROM "+TABLE_USERRECORD+" WHERE UPPER(user_folder)=?", new String[]{folderName});
        if(c.getCount()>0){
            flag = true;
        }else{
            c.close();
        }
        return flag;
    }

    /**
     * Runs two selects and closes them at once. If either table is missing, rawQuery throws
     * SQLiteException; otherwise nothing changes.
     */
    public void dbCheck(){
    	Cursor bill_cursor = getInstance(mContext).executeQuery("SELECT _id FROM "+TABLE_BILLRECORD);
    	Cursor currecny_cursor = getInstance(mContext).executeQuery("SELECT _id FROM "+TABLE_CURRENCY);
    	bill_cursor.close();
    	currecny_cursor.close();
    }
	  
    /**
     * These drop methods delete rows but keep the tables. For AUTOINCREMENT tables the counter in
     * sqlite_sequence stays, so new _id values continue after the old highest one; dropTable
     * resets it.
     */
    public void dropBillTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_BILLRECORD);	 
    }

    public void dropUserBillTable(){
        getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_USERRECORD);
    }
	
    public void dropCurrencyTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_CURRENCY);
    }   
 
    public void dropCategoryTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_CATEGORY);
    }
    
    /**
     * Calls execSQL directly, so an error throws to the caller instead of being logged and turned
     * into false as in the methods around it.
     */
    public void dropPaymentTable(){
    	getInstance(mContext);
    	db.execSQL("DELETE FROM "+TABLE_PAYMENT);	    	
    }
    
    public void dropreceipt_itemTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_RECEIPT_ITEM);
    } 
    
    public void dropMileageTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_MILEAGE);
    } 
    
    /**
     * Empties the named table and restarts its AUTOINCREMENT numbering; it throws if the table
     * does not exist.
     */
    public void dropTable(String Tb_name)
    {
    	getInstance(mContext);
    	// The name is put in double quotes with any inner double quote doubled, so it is read as
    	// one identifier: my"t becomes "my""t".
    	db.execSQL("delete from  \""+ Tb_name.replace("\"", "\"\"")+"\"");
    	// Removing the sqlite_sequence row makes the next AUTOINCREMENT id start again at 1; the
    	// name is bound here, so it needs no quoting.
    	db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name=?", new Object[]{Tb_name});
    }
    
    ///Client methods

    public void insertClientTable(Client client)
    {
    	// client.getId() fills client_id, while the table's own id is assigned automatically.
    	// There is no duplicate check, so loading the same clients twice without deleteClientTable
    	// stores them twice; getClients reads with DISTINCT.
    	String query ;
	    query =" INSERT INTO "+TABLE_CLIENTS +"(client_id,client_name,company_id,created_on,updated_on,is_deleted,created_by,updated_by)"
		  			  +" VALUES (?,?,?,?,?,?,?,?)";
        getInstance(mContext).executeDMLQuery(query, new Object[]{
                client.getId(),
                client.getClient_name(),
                client.getCompany_id(),
                client.getCreated_on(),
                client.getUpdated_on(),
                client.getIs_deleted(),
                client.getCreated_by(),
                client.getUpdated_by()});
    }
    
    ///Project methods
    public void insertProjectTable(Projects projects)
    {
    	// projects.getId() fills project_id, and the values follow the column list order exactly.
    	// There is no duplicate check, as with clients.
    	String Projecttb_insert="INSERT INTO "+ TABLE_PROJECTS + "(project_id,client_id,user_project_id,project_name,project_code,project_description,is_deleted,created_on,updated_on,created_by,updated_by)" +
				  		" VALUES (?,?,?,?,?,?,?,?,?,?,?) ";
		
		getInstance(mContext).executeDMLQuery(Projecttb_insert, new Object[]{
				projects.getId(), projects.getClient_id(), projects.getUser_project_id(), projects.getProject_name(),
				projects.getProject_code(), projects.getProject_description(), projects.getIs_deleted(), projects.getCreated_on(),
				projects.getUpdated_on(), projects.getCreated_by(), projects.getUpdated_by()});
    }

    /**
     * tbl_timesheet is not among the tables onCreate makes; if it is absent, the error is logged
     * and false returned rather than thrown.
     */
    public void deleteTimesheetTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM tbl_timesheet");
    }
    
    public void deleteProjecTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_PROJECTS);
    }

    public void deleteClientTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM "+TABLE_CLIENTS);
    }
    
    public void deleteTimesheethourTable(){
    	getInstance(mContext).executeDMLQuery("DELETE FROM tbl_timesheethour");
    }

    
    ///Retrive Client Data
    public ArrayList<ArrayList<String>> getClients(){
    	
    	// Returns client ids and names by created_on, with DISTINCT folding duplicate pairs.
    	// Entries 0 and 1 of the result are the id and name lists when any client exists.
    	ArrayList<ArrayList<String>> clientList = new ArrayList<ArrayList<String>>();
		ArrayList<String> client_id = new ArrayList<String>();		
		ArrayList<String> clientName = new ArrayList<String>();
		String query = "SELECT DISTINCT client_id,client_name FROM "+TABLE_CLIENTS+" ORDER BY created_on";
		Cursor cursor = getInstance(mContext).executeQuery(query);
		if(cursor.moveToFirst()){
          	do{
          		client_id.add(cursor.getString(0));	
	     		clientName.add(cursor.getString(1));	          		
	     		clientList.add(client_id);	
	     		clientList.add(clientName);			
          	}while(cursor.moveToNext());
         }
		cursor.close();
    	return clientList;
    }
    
    ///Retrive Project Data
    public ArrayList<ArrayList<String>> getProjectOf(int client_id){
    	
    	ArrayList<ArrayList<String>> projectsList = new ArrayList<ArrayList<String>>();
		ArrayList<String> project_id = new ArrayList<String>();		
		ArrayList<String> projectname = new ArrayList<String>();
		// client_id is an int, so it goes into the text as a plain number with no quoting.
		String query = "SELECT DISTINCT project_id,project_name FROM "+TABLE_PROJECTS+" WHERE client_id="+client_id+" ORDER BY created_on ASC";
		Cursor cursor = getInstance(mContext).executeQuery(query);
		try{
			if(cursor.moveToFirst()){
	          	do{
	          		project_id.add(cursor.getString(0));	
	          		projectname.add(cursor.getString(1));	          		
	          		projectsList.add(project_id);	
	          		projectsList.add(projectname);			
	          	}while(cursor.moveToNext());	          		
	           
	         }
		}finally{
			cursor.close();
		}
		
    	return projectsList;
    }
    
    ///All client projects
    public ArrayList<ArrayList<String>> getAllClientProjects(){
    	
    	ArrayList<ArrayList<String>> clientProjectsList = new ArrayList<ArrayList<String>>();
		ArrayList<String> project_id = new ArrayList<String>();		
		ArrayList<String> projectname = new ArrayList<String>();
		// INNER JOIN keeps only projects whose client_id has a client row and joins the two names
		// with a dash: client North with project Survey gives North-Survey. Sorted by project
		// name.
		String query= "SELECT p.project_id,c.client_name || '-' || p.project_name as project_name FROM "+TABLE_PROJECTS+" p INNER JOIN "
							+TABLE_CLIENTS + " c ON p.client_id=c.client_id ORDER BY p.project_name ASC";
		Cursor cursor = getInstance(mContext).executeQuery(query);
		try{
			if(cursor.moveToFirst()){
	          	do{
	          		project_id.add(cursor.getString(0));	
		     		projectname.add(cursor.getString(1));	          		
	          	}while(cursor.moveToNext());
	          // Lists are added once after the loop, so the result is [ids, names], or empty when
	          // no project matches.
	          clientProjectsList.add(project_id);
	     	  clientProjectsList.add(projectname);	
	         }
		}finally{
			cursor.close();
		}
		
    	return clientProjectsList;
    }

	/**
	 * Prepares text for a quoted SQL literal: single quotes are doubled and double quotes removed.
	 * Example: O'Neil "x" becomes O''Neil x. A null argument throws NullPointerException.
	 */
	public static String cleanData(String data) {	   
	    data = data.replaceAll("'", "''");	    
	    data =  data.replaceAll("'", "'");
	    data =  data.replaceAll("\"", "");	       
	    return data;
    }

	public void addMileage(Mileage mileage) {
		// server_id comes from getMileage_uid and is UNIQUE, so OR REPLACE swaps out an entry
		// already stored under that id: the old row is deleted, the new one gets a fresh _id, and
		// unlisted columns such as category_id, created_by and approved_by go back to their
		// defaults or null.
		String insertionItem = "INSERT OR REPLACE INTO "+TABLE_MILEAGE+" (server_id,mileage_id,user_id,mileage_date,mileage_unit,mileage_rate,mileage_distance,mileage_currency,mileage_amount,is_approved,created_on,updated_on,is_deleted,approved_by_name,approved_on,user_comment,comments)" +
				" VALUES("+DatabaseUtils.sqlEscapeString(mileage.getMileage_uid())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_id())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getUser_id())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_date())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_unit())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_rate())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_distance())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_currency())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getMileage_amount())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getIs_approved())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getCreated_on())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getUpdated_on())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getIs_deleted())+","						
						   +DatabaseUtils.sqlEscapeString(mileage.getApproved_by_name())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getApproved_on())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getUser_comment())+","
						   +DatabaseUtils.sqlEscapeString(mileage.getComments())+")";
		// A failure is logged inside executeDMLQuery and not reported.
		getInstance(mContext).executeDMLQuery(insertionItem);
	}
	
	/**
	 * Returns all mileage entries, latest mileage_date first.
	 */
	public ArrayList<Mileage> getAllMileages() {
		ArrayList<Mileage> mileageList = new ArrayList<Mileage>();	
		String query = "SELECT _id,server_id,mileage_id,user_id,mileage_date,mileage_unit,mileage_rate,mileage_distance,mileage_currency,mileage_amount,category_id,is_approved,created_on," +
				"updated_on,created_by,updated_by,is_deleted,approved_by,approved_by_name,approved_on,user_comment,comments FROM "+TABLE_MILEAGE+" ORDER BY mileage_date  DESC";
		Cursor cursor = getInstance(mContext).executeQuery(query);		
		Log.e("query==", query);
		try {
			if (cursor.moveToFirst()) {

				do {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String server_id = cursor.getString(cursor.getColumnIndex("server_id"));
					String mileage_id = cursor.getString(cursor.getColumnIndex("mileage_id"));
					String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
					String mileage_date = cursor.getString(cursor.getColumnIndex("mileage_date"));
					String mileage_unit = cursor.getString(cursor.getColumnIndex("mileage_unit"));
					String mileage_rate = cursor.getString(cursor.getColumnIndex("mileage_rate"));
					String mileage_distance = cursor.getString(cursor.getColumnIndex("mileage_distance"));
					String mileage_currency = cursor.getString(cursor.getColumnIndex("mileage_currency"));					
					// mileage_amount is read with getDouble, so 7 comes back as 7.0, while the
					// other values keep SQLite's text.
					String mileage_amount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("mileage_amount")));
					String is_approved = cursor.getString(cursor.getColumnIndex("is_approved"));
					String created_on = cursor.getString(cursor.getColumnIndex("created_on"));
					String updated_on = cursor.getString(cursor.getColumnIndex("updated_on"));
					String is_deleted = cursor.getString(cursor.getColumnIndex("is_deleted"));
					String approved_by_name = cursor.getString(cursor.getColumnIndex("approved_by_name"));
					String approved_on = cursor.getString(cursor.getColumnIndex("approved_on"));
					String user_comment = cursor.getString(cursor.getColumnIndex("user_comment"));
					String comments = cursor.getString(cursor.getColumnIndex("comments"));
					
					Mileage mileage = new Mileage(mileage_id,server_id,user_id, mileage_date, mileage_unit, mileage_rate, mileage_distance,
							mileage_currency, mileage_amount,  is_approved,  created_on,  updated_on,
						  is_deleted, approved_by_name, approved_on,  user_comment,  comments);
					mileage.setMileage_id(mileage_id);
					mileage.setServer_id(server_id);

					mileageList.add(mileage);
				}while(cursor.moveToNext());
			}
		}finally{
			cursor.close();
		}
		
		
		
		return mileageList;
	}
	
	public boolean deleteUserMilege(String mileage_id){
		   
	    Log.e("mileage delete query ","DELETE FROM "+TABLE_MILEAGE+" WHERE server_id='"+mileage_id+"'");

	    getInstance(mContext);
        // Deletes by server_id bound as an argument; the string logged above is only for the log.
        // Returns true when at least one row was removed.
        int delete = db.delete(TABLE_MILEAGE, "server_id=?", new String[] { mileage_id });
	    
	    Log.e("deleted",delete+" ");
	    
	    if(delete > 0 )
	    	return true;
	    else 
	    	return false;
	    
	    
	}

	/**
	 * Writes a mileage entry from JSON; every key read below must be present or JSONException is
	 * thrown. user_id and mileage_id are not set, so a new row keeps their default '0'.
	 */
	public long insertMileage(String item,String action) throws JSONException {
	
	   	 JSONObject data = new JSONObject(item); 
	   	 long result = 0;
	   	 
	   	 ContentValues values = new ContentValues();
         values.put("mileage_date", data.getString("mileage_date"));
	     values.put("mileage_rate", data.getString("mileage_rate"));
	     values.put("mileage_distance", data.getString("mileage_distance"));
	     values.put("mileage_amount", data.getString("mileage_amount"));
	     values.put("is_approved", data.getString("is_approved"));
	      values.put("is_deleted", data.getString("is_deleted"));	 
	      values.put("user_comment", data.getString("user_comment"));
	      values.put("mileage_currency", data.getString("mileage_currency"));
	      values.put("mileage_unit", data.getString("mileage_unit"));

        getInstance(mContext);
        // The literal insertMileage inserts with server_id from mileage_uid and returns the new
        // row id, or -1 if that server_id already exists; any other action updates rows with that
        // server_id and returns how many changed.
        if(action.equals("insertMileage"))	{
             values.put("server_id", data.getString("mileage_uid"));
           	 result=db.insert(TABLE_MILEAGE, null, values);
       }else{
       		result =db.update(TABLE_MILEAGE, values, "server_id=?", new String[] { data.getString("mileage_uid") });
       }
	 
		   return result;
    }

	
}
