/*
 * Carries one receipt or receipt-line record as a mutable bean. Each getter and setter returns or
 * stores its field unchanged, with no validation, conversion or cross-field logic. Apart from the
 * int _id, every value is held as a String, including amounts, percentages, dates and yes/no style
 * flags, so parsing and formatting are left to the callers. The fields have no access modifier, so
 * any class in com.torvivel.bean can also read and write them directly without going through the
 * accessors.
 */
package com.torvivel.bean;

public class ReceiptDetails {

	/**
	 * As an int field this starts at 0 until set_id is called, unlike the String fields, which
	 * start as null.
	 */
	int _id;

	/**
	 * userName and the later user_name are two separate fields with their own accessors. Writing
	 * one leaves the other unchanged, so a caller must fill whichever one it later reads.
	 */
	String userName;
	String updateExpense;
	String receiptItemUid;
	String softDelete;
	String image_name;
	String receipt_id;
	String store;
	String comments;
	/**
	 * Holds the line total as text. The bean never compares it with amount, vatAmount or
	 * netExpense, so keeping these figures consistent is up to whatever code sets them.
	 */
	String total_amo_line;
	String receipt_key;
	String payment_id;
	/**
	 * date, bill_date, createdOn and modifiedOn are independent Strings with no format check. Any
	 * value, including an empty string or null, is stored and returned exactly as given.
	 */
	String date;
	/**
	 * currencyId and currency_iso are stored separately; setting one neither derives nor updates
	 * the other.
	 */
	String currencyId;
	String folder_name;
	/**
	 * vat_qualify and the later vatQualified are distinct fields, each with its own accessor pair,
	 * so they can hold different values at the same time.
	 */
	String vat_qualify;
	String user_default_currency;
	String integration_partner_name;
	/**
	 * is_integrated, is_approved, is_processed, is_paid and is_fuel are held as text rather than
	 * boolean. A null, empty or unexpected value passes through unchanged, and each reader decides
	 * how to interpret it.
	 */
	String is_integrated;
	String is_approved;
	String category_id;
	String currency_iso;
	String category_name;
	String client_name;
	String user_folder;
	String bank_account;
	String project_name;
	String payment_method;
	String is_processed;
	String user_name;
	String approved_by_name;
	String is_paid;
	String project_id;
	/**
	 * The fuel fields are independent of is_fuel. For example, setting fuel_amount does not
	 * require is_fuel to be set, and nothing here computes fuel_amount from fuel_rate and
	 * fuel_quantity.
	 */
	String fuel_type;
	String fuel_rate;
	String fuel_quantity;
	String fuel_amount;
	String bank_account_id;
	String is_fuel;
	String bill_date;
	String createdOn;
	String description;


	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getUpdateExpense() {
		return updateExpense;
	}

	public void setUpdateExpense(String updateExpense) {
		this.updateExpense = updateExpense;
	}

	public String getSoftDelete() {
		return softDelete;
	}
	public void setSoftDelete(String softDelete) {
		this.softDelete = softDelete;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	/**
	 * Returns the int key, which reads 0 on a bean whose id was never set.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}


	/**
	 * isSyncedToServer is declared below its accessors, which Java allows. It is separate from
	 * isSynced, so the two sync markers can disagree.
	 */
	public String getIsSyncedToServer() {
		return isSyncedToServer;
	}

	public void setIsSyncedToServer(String isSyncedToServer) {
		this.isSyncedToServer = isSyncedToServer;
	}


	String isSyncedToServer;
	public String getPayment_method() {
		return payment_method;
	}

	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getTotal_amo_line() {
		return total_amo_line;
	}

	public void setTotal_amo_line(String total_amo_line) {
		this.total_amo_line = total_amo_line;
	}

	public String getReceipt_key() {
		return receipt_key;
	}

	public void setReceipt_key(String receipt_key) {
		this.receipt_key = receipt_key;
	}

	public String getReceipt_id() {
		return receipt_id;
	}

	public void setReceipt_id(String receipt_id) {
		this.receipt_id = receipt_id;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUser_folder() {
		return user_folder;
	}

	public void setUser_folder(String user_folder) {
		this.user_folder = user_folder;
	}

	public String getCurrency_iso() {
		return currency_iso;
	}

	public void setCurrency_iso(String currency_iso) {
		this.currency_iso = currency_iso;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getIs_approved() {
		return is_approved;
	}

	public void setIs_approved(String is_approved) {
		this.is_approved = is_approved;
	}

	public String getIs_integrated() {
		return is_integrated;
	}

	public void setIs_integrated(String is_integrated) {
		this.is_integrated = is_integrated;
	}

	public String getIntegration_partner_name() {
		return integration_partner_name;
	}

	public void setIntegration_partner_name(String integration_partner_name) {
		this.integration_partner_name = integration_partner_name;
	}

	public String getUser_default_currency() {
		return user_default_currency;
	}

	public void setUser_default_currency(String user_default_currency) {
		this.user_default_currency = user_default_currency;
	}

	public String getVat_qualify() {
		return vat_qualify;
	}

	public void setVat_qualify(String vat_qualify) {
		this.vat_qualify = vat_qualify;
	}

	public String getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getFolder_name() {
		return folder_name;
	}

	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}

	public String getBank_account_id() {
		return bank_account_id;
	}

	public void setBank_account_id(String bank_account_id) {
		this.bank_account_id = bank_account_id;
	}

	public String getIs_fuel() {
		return is_fuel;
	}

	public void setIs_fuel(String is_fuel) {
		this.is_fuel = is_fuel;
	}

	public String getFuel_type() {
		return fuel_type;
	}

	public void setFuel_type(String fuel_type) {
		this.fuel_type = fuel_type;
	}

	public String getFuel_rate() {
		return fuel_rate;
	}

	public void setFuel_rate(String fuel_rate) {
		this.fuel_rate = fuel_rate;
	}

	public String getFuel_quantity() {
		return fuel_quantity;
	}

	public void setFuel_quantity(String fuel_quantity) {
		this.fuel_quantity = fuel_quantity;
	}

	public String getFuel_amount() {
		return fuel_amount;
	}

	public void setFuel_amount(String fuel_amount) {
		this.fuel_amount = fuel_amount;
	}

	public String getIs_paid() {
		return is_paid;
	}

	public void setIs_paid(String is_paid) {
		this.is_paid = is_paid;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getApproved_by_name() {
		return approved_by_name;
	}

	public void setApproved_by_name(String approved_by_name) {
		this.approved_by_name = approved_by_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIs_processed() {
		return is_processed;
	}

	public void setIs_processed(String is_processed) {
		this.is_processed = is_processed;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}



	/**
	 * vatPercentage is kept apart from activeVatPercentage, and reading this one never falls back
	 * to the other when it is null.
	 */
	public String getVatPercentage() {
		return vatPercentage;
	}

	public void setVatPercentage(String vatPercentage) {
		this.vatPercentage = vatPercentage;
	}


	public String getAmount() {
		return amount;
	}

	/**
	 * Stores the amount text as given, for example "12.50" or null, without parsing, rounding or
	 * checking the sign.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	/**
	 * isDeleted and softDelete are two separate deletion markers; setting isDeleted leaves
	 * softDelete untouched and the reverse also holds.
	 */
	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	/**
	 * These fields are declared after methods that use them; in Java, field position in the class
	 * body does not affect access from methods.
	 */
	String amount;
	String modifiedOn;
	String isDeleted;
	String isSynced;
	String vatQualified;
	String vatAmount;
	String itemName;
	String vatPercentage;
	String activeVatPercentage; //for keeping track of Tax rate for items while its synced
	String netExpense;

	public String getVatQualified() {
		return vatQualified;
	}

	public void setVatQualified(String vatQualified) {
		this.vatQualified = vatQualified;
	}
	public String getVatAmount() {
		return vatAmount;
	}

	/**
	 * Stores the VAT amount on its own; netExpense, amount and total_amo_line are not recalculated
	 * from it.
	 */
	public void setVatAmount(String vatAmount) {
		this.vatAmount = vatAmount;
	}


	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * receiptItemUid is a separate identifier from _id, receipt_id and receipt_key, and the bean
	 * keeps no link between them.
	 */
	public String getReceiptItemUid() {
		return receiptItemUid;
	}

	public void setReceiptItemUid(String receiptItemUid) {
		this.receiptItemUid = receiptItemUid;
	}

	public String getNetExpense() {
		return netExpense;
	}

	/**
	 * netExpense is stored as given, whatever amount and vatAmount currently hold; a caller
	 * wanting amount minus VAT must compute it before calling this.
	 */
	public void setNetExpense(String netExpense) {
		this.netExpense = netExpense;
	}

	public String getIsSynced() {
		return isSynced;
	}

	public void setIsSynced(String isSynced) {
		this.isSynced = isSynced;
	}

	public String getActiveVatPercentage() {
		return activeVatPercentage;
	}

	/**
	 * Writing the active rate leaves vatPercentage as it was, so the two rates can diverge after a
	 * sync.
	 */
	public void setActiveVatPercentage(String activeVatPercentage) {
		this.activeVatPercentage = activeVatPercentage;
	}


}
