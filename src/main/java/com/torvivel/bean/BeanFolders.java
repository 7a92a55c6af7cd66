/*
 * Holds one folder entry as four plain strings: folder name, total, currency id and receipt id.
 * Nothing is validated or converted, so a total stays text and any arithmetic must parse it first.
 */
package com.torvivel.bean;

public class BeanFolders {
	
	private String folderName;
	private String total;
	private String currency_id;
	private String receiptId;
	
	public String getCurrency_id() {
		return currency_id;
	}

	public void setCurrency_id(String currency_id) {
		this.currency_id = currency_id;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String name) {
		this.folderName = name;
	}

	public String getTotal() {
		return this.total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	
}
