/*
 * Value holder for one account's label and id, set once by the constructor and read through
 * getters.
 */
package com.torvivel.bean;

import java.io.Serializable;

/**
 * One bank account from the reply's bank_accounts array. Lists of it are kept in SharedPreferences
 * through ObjectSerializer, so it must stay Serializable.
 */
public class BankAccount implements Serializable {

	/**
	 * Fixed so lists stored earlier still deserialize after the class is rebuilt; changing it
	 * makes saved lists unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String bank_account;
	private String bank_account_id;

	public BankAccount(String bank_account, String bank_account_id) {
		this.bank_account = bank_account;
		this.bank_account_id = bank_account_id;
	}

	public String getBank_account() {
		return bank_account;
	}

	public String getBank_account_id() {
		return bank_account_id;
	}
}
