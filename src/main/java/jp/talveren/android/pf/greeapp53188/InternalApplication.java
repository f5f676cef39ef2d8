/*
 * Initializes the platform SDK once per process, when the application is created, using the
 * bundled XML configuration.
 */
package jp.talveren.android.pf.greeapp53188;

import android.app.Application;

import net.talveren.asdk.api.GreePlatform;

public class InternalApplication extends Application {

	public void onCreate(){
		super.onCreate();

		// init gree app
		apiInit();
	}

	public void apiInit() {
		GreePlatform.initialize(getApplicationContext(), R.xml.gree_platform_configuration, null);
	}

}
