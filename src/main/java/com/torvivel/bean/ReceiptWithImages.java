/*
 * Pairs a receipt's summary values (id, date, amount, store, item name, currency and key) with its
 * image, through plain getters and setters. The image is kept both as a String and as a raw byte
 * array. The image fields are independent: setting image fills neither imageInByteArray nor
 * image_name.
 */
package com.torvivel.bean;

public class ReceiptWithImages {

	private int _id;
	private String image;
	private String date;
	private String amount;
	private String receipt_key;
	private String itemName;
	private String store;
	private String currency_id;

	/**
	 * Returns the stored array reference itself, so changes made to the returned array are seen by
	 * every later caller of this getter.
	 */
	public byte[] getImageInByteArray() {
		return imageInByteArray;
	}

	public void setImageInByteArray(byte[] imageInByteArray) {
		this.imageInByteArray = imageInByteArray;
	}

	private byte[] imageInByteArray;

	public String getReceipt_key() {
		return receipt_key;
	}

	public void setReceipt_key(String receipt_key) {
		this.receipt_key = receipt_key;
	}

	private String image_name;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getCurrency_id() {
		return currency_id;
	}

	public void setCurrency_id(String currency_id) {
		this.currency_id = currency_id;
	}

	/**
	 * Unlike the other fields this one is not private, so classes in this package can read or
	 * write it without the accessors.
	 */
	String total_amo_line;

	public String getTotal_amo_line() {
		return total_amo_line;
	}

	public void setTotal_amo_line(String total_amo_line) {
		this.total_amo_line = total_amo_line;
	}

	public String getStore() {

		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getItemName() {

		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
