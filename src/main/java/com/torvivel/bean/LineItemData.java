/*
 * Carries one receipt line item as nine strings, each with a getter and setter and no other logic.
 */
package com.torvivel.bean;

public class LineItemData {
	private String item_name;
	private String amount;
	private String currency_id;
	/**
	 * vat_percentage, vat_amount and net_expense are stored independently; no method computes one
	 * from the others, so a caller changing the amount must update them itself.
	 */
	private String vat_percentage;
	private String vat_amount;
	private String receipt_item_id;
	private String vat_qualified;
	private String net_expense;
	/**
	 * created_on is kept as text in whatever format the caller supplies; nothing parses it.
	 */
	private String created_on;
	/**
	 * Getters return null for any field whose setter has not been called, since no constructor
	 * fills the fields.
	 */
	public String getReceipt_item_id() {
		return receipt_item_id;
	}
	public String getCurrency_id() {
		return currency_id;
	}
	public void setCurrency_id(String currency_id) {
		this.currency_id = currency_id;
	}
	public void setReceipt_item_id(String receipt_item_id) {
		this.receipt_item_id = receipt_item_id;
	}
	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCreated_on() {
		return created_on;
	}
	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}
	public String getVat_qualified() {
		return vat_qualified;
	}
	public void setVat_qualified(String vat_qualified) {
		this.vat_qualified = vat_qualified;
	}
	public String getVat_amount() {
		return vat_amount;
	}
	public void setVat_amount(String vat_amount) {
		this.vat_amount = vat_amount;
	}
	public String getNet_expense() {
		return net_expense;
	}
	public void setNet_expense(String net_expense) {
		this.net_expense = net_expense;
	}
	
	public String getVat_percentage() {
		return vat_percentage;
	}
	public void setVat_percentage(String vat_percentage) {
		this.vat_percentage = vat_percentage;
	}
	
}
