package com.tormerio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.clean.scan.CleanServiceClient;
import com.tormerio.commons.utils.Logger;

/**
 * Bound service whose binder is the shared CleanServiceClient singleton, so every bind gets the
 * same instance.
 */
public class BoostService extends Service {

	@Override
	public void onCreate() {
		Logger.debug("onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No per-intent state; the intent is ignored.
		CleanServiceClient client = CleanServiceClient.getInstance();
		return client;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("MBService onStartCommand");
		// Uses the default start mode from Service; nothing here keeps the service alive.
		return super.onStartCommand(intent, flags, startId);
	}
}
