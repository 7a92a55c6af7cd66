package com.zaltavel.torvivel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives the bound client the binder of a new TorvivelAuthenticator on each onBind call.
 */
public class AuthenticatationService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		TorvivelAuthenticator authenticator=new TorvivelAuthenticator (this);
		return authenticator.getIBinder();
	}

}
