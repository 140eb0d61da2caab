/*
 * Application class built on MultiDexApplication; onCreate only calls through to the parent.
 */
package melvero;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
}
