/*
 * Writes expense rows into the bill_record table through the static DatabaseHelper.db handle,
 * which has to be set before any method here runs. Four single-purpose methods each change one row
 * by _id, setting a softDelete, updateExpense or isSyncedToServer flag or deleting the row
 * outright. The rest map receipt JSON keys onto column names, some renamed, such as store_name to
 * store, currency_id to currency_iso and payment_method to payment_id. Every method returns a row
 * count or row id from SQLiteDatabase, and only the two insert paths read their Context.
 */
package com.torvivel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltavel.torvivel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own, so any instance behaves the same as any other; all work goes through
 * DatabaseHelper.db.
 */
public class MyDatabaseHelper {

	/**
	 * The row stays in the table and only its softDelete column becomes 1. The count is 0 when no
	 * row has that _id.
	 */
	public long softDeleteExpense(Context context, long deleteId) {
		long noOfRowsAffected;
		ContentValues values = new ContentValues();
		values.put("softDelete", 1);
		noOfRowsAffected = DatabaseHelper.db.update(
				"bill_record", values,
				"_id=?",
				new String[] { Long.toString(deleteId) });
		return noOfRowsAffected;

	}

	/**
	 * Unlike softDeleteExpense, the row is removed. The id is bound as a selection argument rather
	 * than pasted into the where clause.
	 */
	public long hardDeleteExpense(Context context, long deleteId) {

		long noOfRowsAffected;

		String whereClause = "_id=?";
		noOfRowsAffected = DatabaseHelper.db.delete(
				"bill_record", whereClause,
				new String[] { Long.toString(deleteId) });
		return noOfRowsAffected;

	}

	/**
	 * Only the updateExpense column changes, set to the integer 1. The return value is the count
	 * of rows matched by _id.
	 */
	public long updateExpense(Context context, long id) {
		long noOfRowsAffected;

		ContentValues values = new ContentValues();
		values.put("updateExpense", 1);
		noOfRowsAffected = DatabaseHelper.db.update(
				"bill_record", values,
				"_id=?",
				new String[] { Long.toString(id) });
		return noOfRowsAffected;
	}

	/**
	 * Writes isSyncedToServer as the text "1", where updateExpense above writes the integer 1.
	 */
	public long updateManageUserExpIfAddSucessful(Context context, long id) {
		long noOfRowsAffected;

		ContentValues values = new ContentValues();
		values.put("isSyncedToServer", String.valueOf(1));
		noOfRowsAffected = DatabaseHelper.db.update(
				"bill_record", values,
				"_id=?",
				new String[] { Long.toString(id) });
		return noOfRowsAffected;
	}

	/**
	 * Copies a reply onto row Id. The four optional keys are written only when present, but
	 * isSyncedToServer and updateExpense are required, and a missing one throws JSONException
	 * before the update. For example, a reply holding only receipt_uid, isSyncedToServer and
	 * updateExpense writes receipt_id and those two flags. A database failure is logged and 0 is
	 * returned.
	 */
	public long updateExpenseIfAddSucessful(Context context,
			JSONObject dataToUpdate, long Id) throws JSONException {
		long noOfRowsAffected = 0;
		ContentValues values = new ContentValues();

		// The JSON key receipt_uid fills the receipt_id column.
		if (dataToUpdate.has("receipt_uid")) {
			values.put("receipt_id",
					dataToUpdate.getString("receipt_uid"));
		}

		if (dataToUpdate.has("integration_partner_name")) {
			values.put("integration_partner_name",
					dataToUpdate.getString("integration_partner_name"));
		}

		if (dataToUpdate.has("is_integrated")) {
			values.put("is_integrated",
					dataToUpdate.getString("is_integrated"));
		}
		if (dataToUpdate.has("is_synced")) {
			values.put("is_synced",
					dataToUpdate.getString("is_synced"));
		}

		values.put("isSyncedToServer",
				dataToUpdate.getString("isSyncedToServer"));
		values.put("updateExpense",
				dataToUpdate.getString("updateExpense"));
		try {
			noOfRowsAffected = DatabaseHelper.db.update(
					"bill_record", values,
					"_id=?",
					new String[] { Long.toString(Id) });
		} catch (Exception ex) {
			Log.e("ex", ex.getMessage());
		}
		return noOfRowsAffected;
	}

	/**
	 * Builds a bill_record row from the JSON text in receiptJson. If action equals the add_expense
	 * string, a new row is inserted and its row id is returned. Any other action updates row
	 * idToUpdate and returns the number of rows changed. Every key except softDelete is required,
	 * and a missing one throws JSONException before anything is written.
	 */
	public long insertUserReceipt(Context context, String receiptJson,
			String action, long idToUpdate) throws Exception {
		JSONObject obj = new JSONObject(receiptJson);
		long result = -1;
		ContentValues values = new ContentValues();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The owner column comes from preferences rather than the JSON, so with no saved email the
		// row is stored under the fallback text.
		values.put("userName",
				prefs.getString("UserEmailAddress", "no email id"));

		Log.e("username", prefs.getString("UserEmailAddress", "no email id"));
		values.put("receipt_key",
				obj.getString("receipt_key"));

		values.put("user_folder",
				obj.getString("user_folder"));
		// With softDelete absent, the row is written without it, so an insert leaves that column
		// to the table default and an update keeps the stored value.
		try {
			values.put("softDelete",
					obj.getString("softDelete"));
		} catch (Exception e) {
			Log.e("softdel null", "");
		}

		values.put("updateExpense",
				obj.getString("updateExpense"));
		values.put("is_processed",
				obj.getString("is_processed"));
		values.put("store",
				obj.getString("store_name"));
		values.put("amount", obj.getString("amount"));
		// The single date_purchase value fills date, created_on and modified_on, so an update also
		// rewrites the created date.
		values.put("date",
				obj.getString("date_purchase"));
		values.put("created_on",
				obj.getString("date_purchase"));
		values.put("modified_on",
				obj.getString("date_purchase"));
		values.put("currency_iso",
				obj.getString("currency_id"));

		values.put("fuel_rate",
				obj.getString("fuel_rate"));
		values.put("is_approved",
				obj.getString("is_approved"));
		values.put("is_integrated",
				obj.getString("is_integrated"));
		values.put("integration_partner_name",
				obj.getString("integration_partner_name"));
		values.put("active_vat_percentage",
				obj.getString("active_vat_percentage"));
		values.put("vat_percentage",
				obj.getString("vat_percentage"));

		values.put("vat_qualify",
				obj.getString("vat_qualified"));
		values.put("net_expense",
				obj.getString("net_expense"));
		values.put("vat_amount",
				obj.getString("vat_amount"));
		// The description text goes into both comments and description; the update path later
		// drops comments.
		values.put("comments",
				obj.getString("description"));
		values.put("is_synced",
				obj.getString("is_synced"));
		values.put("folder_name",
				obj.getString("folder_name"));
		values.put("item_name",
				obj.getString("item_name"));
		values.put("is_fuel", obj.getString("is_fuel"));
		values.put("fuel_type",
				obj.getString("fuel_type"));
		values.put("fuel_quantity",
				obj.getString("fuel_quantity"));
		values.put("fuel_amount",
				obj.getString("fuel_amount"));
		values.put("is_paid", obj.getString("is_paid"));
		values.put("category_id",
				obj.getString("category_id"));
		values.put("payment_id",
				obj.getString("payment_method"));
		values.put("project_id",
				obj.getString("project_id"));
		values.put("bank_account_id",
				obj.getString("bank_account_id"));
		values.put("isSyncedToServer",
				obj.getString("isSyncedToServer"));
		values.put("description",
				obj.getString("description"));
		values.put("user_default_currency",
				obj.getString("user_default_currency"));

		if (action.equals(context.getString(R.string.add_expense))) {

			Log.e("isSyncedToServer_insert", obj.getString("isSyncedToServer"));
			// image_name is read only when adding, so an update keeps the stored image name.
			values.put("receipt_id",
					obj.getString("receipt_uid"));
			values.put("image_name",
					obj.getString("image_name"));

			try {
				// insertOrThrow raises on a failed insert, but the catch only logs it, so the
				// caller sees -1 instead of an exception.
				result = DatabaseHelper.db.insertOrThrow(
						"bill_record", null, values);
			} catch (Exception ex) {
				Log.e("ex", ex.getMessage());
			}

		} else {

			Log.e("isSyncedToServer_update", obj.getString("isSyncedToServer"));

			values.put("receipt_id",
					obj.getString("receipt_uid"));
			Log.e("receipt_id", obj.getString("receipt_uid"));
			// Editing leaves the stored comments column as it was, while description still takes
			// the new text.
			values.remove("comments");
			try {
				// Here result becomes the number of updated rows, 0 when idToUpdate matches
				// nothing, and stays -1 if the update throws.
				result = DatabaseHelper.db.update("bill_record",
						values, "_id=?",
						new String[] { Long.toString(idToUpdate) });
			} catch (Exception ex) {
				Log.e("ex", ex.getMessage());
			}
		}

		return result;
	}


	/**
	 * Inserts only and never updates. It takes an already parsed object, and folder_name,
	 * store_name, currency_id, is_approved and active_vat_percentage are optional. It uses insert,
	 * which returns -1 on failure instead of throwing. Any other missing key still throws
	 * JSONException before the write.
	 */
	public long insertUserReceiptForManagedUser(Context context,
											JSONObject obj) throws Exception {
		long rowId;
		ContentValues values = new ContentValues();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		values.put("userName", prefs.getString("UserEmailAddress", "no email id"));
		Log.e("username", prefs.getString("UserEmailAddress", "no email id"));
		values.put("receipt_key", obj.getString("receipt_key"));
		values.put("category_id", obj.getString("category_id"));
		values.put("bank_account_id", obj.getString("bank_account_id"));
		values.put("project_id", obj.getString("project_id"));
		values.put("payment_id", obj.getString("payment_method"));
		values.put("description", obj.getString("description"));
		// One folder_name value fills both folder_name and user_folder.
		if (obj.has("folder_name")) {
			values.put("folder_name", obj.getString("folder_name"));
			values.put("user_folder",	obj.getString("folder_name"));
		}
		if (obj.has("store_name")) {
			values.put("store",
					obj.getString("store_name"));
		}
		if (obj.has("currency_id")) {
			values.put("currency_iso",
					obj.getString("currency_id"));
		}
		if (obj.has("is_approved")) {
			values.put("is_approved",
					obj.getString("is_approved"));
		}

		values.put("is_paid", obj.getString("is_paid"));

		if (obj.has("active_vat_percentage")) {
			values.put("active_vat_percentage",
					obj.getString("active_vat_percentage"));
		}

		values.put("vat_qualify",
				obj.getString("vat_qualified"));

		values.put("vat_percentage",
				obj.getString("vat_percentage"));

		values.put("vat_amount",
				obj.getString("vat_amount"));

		values.put("net_expense",
				obj.getString("net_expense"));

		values.put("item_name",
				obj.getString("item_name"));
		values.put("is_fuel", obj.getString("is_fuel"));
		values.put("fuel_type",
				obj.getString("fuel_type"));
		values.put("fuel_amount",
				obj.getString("fuel_amount"));
		values.put("fuel_quantity",
				obj.getString("fuel_quantity"));
		values.put("fuel_rate",
				obj.getString("fuel_rate"));
		values.put("amount", obj.getString("amount"));
		values.put("date",
				obj.getString("date_purchase"));
		values.put("is_processed",
				obj.getString("is_processed"));
		values.put("image_name",
				obj.getString("image_name"));
		values.put("isSyncedToServer",
				obj.getString("isSyncedToServer"));
		// Unlike insertUserReceipt, softDelete is required here.
		values.put("softDelete",
				obj.getString("softDelete"));
		rowId = DatabaseHelper.db.insert("bill_record", null,
				values);
		return rowId;
	}


}
