/*
 * Sets up shared app services once, when the process starts. It keeps a static reference to
 * itself, initializes preferences and the Realm database, applies the stored language to the base
 * resources, installs a shared Picasso image loader, and starts connectivity tracking. It also
 * tracks which BaseActivity class is currently visible. MultiDex is installed when the base
 * context is attached, before onCreate.
 */
package com.quavivel;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.quavivel.activities.BaseActivity;
import com.quavivel.utils.ConnectivityChangeBinder;
import com.quavivel.utils.PrefManager;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

public class QuaviVelApp extends MultiDexApplication {

	private static QuaviVelApp app;

	private Class<? extends BaseActivity> _visibleActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that instance() is non-null for code run later in onCreate; before
		// this it returns null.
		app = this;
		PrefManager.init(this);
		Realm.init(this);
		// When the schema needs a migration, Realm deletes the stored database instead of
		// migrating it, so its data is lost.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1).deleteRealmIfMigrationNeeded().build());
		// On first launch, take the app language from the device locale
		if (!PrefManager.getInst().isLangInitialized()) {
			String language = getResources().getConfiguration().locale.getLanguage();
			PrefManager.getInst().setInitLang(language);
		}
		// A fresh install starts at the current version, so the update notice is not shown.
		if (PrefManager.getInst().isFirstLaunch()) {
			PrefManager.getInst().setFirstLaunchDone();
			PrefManager.getInst().setVersionUpdated();
		}

		// Puts the saved language into the base resources' configuration in place of the device
		// locale.
		Locale locale = new Locale(PrefManager.getInst().getLang());
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		Picasso.Builder builder = new Picasso.Builder(this);
		// Integer.MAX_VALUE as the disk cache size puts no practical size limit on cached images.
		builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
		Picasso built = builder.build();
		// Picasso's debug indicators and logging follow BuildConfig.DEBUG, which is false here.
		built.setIndicatorsEnabled(BuildConfig.DEBUG);
		built.setLoggingEnabled(BuildConfig.DEBUG);
		Picasso.setSingletonInstance(built);
		ConnectivityChangeBinder.getInstance().init(this);
	}

	public boolean isAnyActivityVisible() {
		// A null class means no activity is currently visible.
		return _visibleActivity != null;
	}

	public synchronized void setVisibleActivity(Class<? extends BaseActivity> visibleActivity) {
		_visibleActivity = visibleActivity;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static QuaviVelApp instance() {
		return app;
	}

}
