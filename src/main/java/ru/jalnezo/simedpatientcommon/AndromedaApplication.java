/*
 * Configures process-wide services at startup: the map SDK gets its API key and is then
 * initialized, a PIN lock screen is enabled with a custom activity, a logo and an inactivity
 * timeout, and repository loading starts. It also supplies the splash activity class for
 * IApplicationViewProvider.
 */
package ru.jalnezo.simedpatientcommon;

import android.app.Application;

import com.yandex.mapkit.MapKitFactory;

import ru.jalnezo.simedpatientcommon.start.SplashActivity;

import senatorov.roman.simedpatient_security.managers.LockManager;

public class AndromedaApplication extends Application implements IApplicationViewProvider {
	public void onCreate() {
		super.onCreate();
		MapKitFactory.setApiKey(getString(R.string.yandex_map_key));
		MapKitFactory.initialize(this);
		LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
		lockManager.enableAppLock(this, CustomPinActivity.class);
		lockManager.getAppLock().setLogoId(R.drawable.logo);
		lockManager.getAppLock().setTimeout(3 * 60 * 1000); // 3 mins
		new StartAction(getApplicationContext()).startRepositoryLoader();
        new StartAction(getApplicationContext()).startRepositoryLoader();

	}

	@Override
	public Class getSplashActivityClass() {
		return SplashActivity.class;
	}
}
