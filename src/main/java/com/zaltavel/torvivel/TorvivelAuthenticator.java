/*
 * Connects the system AccountManager to the app's own login screen: only addAccount does work,
 * answering with an Intent that AccountManager launches, while every other callback returns null,
 * giving no result.
 */
package com.zaltavel.torvivel;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvivel.ActivityLogin;

/**
 * Account authenticator served by AuthenticatationService. Adding an account from the system
 * settings opens the login screen; the other requests are not supported and return null.
 */
public class TorvivelAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Used only to build the login Intent in addAccount.
	 */
	private Context mContext;

	public TorvivelAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(mContext, ActivityLogin.class);
		// Hands the launched screen the account type that was requested.
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
		// Passing the response lets the launched screen answer the AccountManager request that is
		// waiting on it.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

		Bundle bundle = new Bundle();
		// Returning KEY_INTENT instead of account data tells AccountManager that the user must
		// finish the step in that activity.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Here and in the methods below, null means no result bundle, so these operations do
		// nothing for this account type.
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) {
		return null;
	}
}
