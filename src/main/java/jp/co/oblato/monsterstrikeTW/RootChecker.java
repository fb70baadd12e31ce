/*
 * Reports whether the device looks rooted: checkRootStatus returns true if any of five named
 * superuser packages is installed or if starting an su process succeeds. The checks run in order
 * and stop at the first hit, so su is tried only when none of the packages is found.
 */
package jp.co.oblato.monsterstrikeTW;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class RootChecker {
	/**
	 * Counts success as soon as exec returns without throwing; the process is destroyed at once
	 * and its output is never read.
	 */
	static private boolean checkSu() {

		boolean result_flag = false;
		
		try {
			
			//suコマンド発行
		    Process su = Runtime.getRuntime().exec("su");
		    su.destroy();     
		    
		    Log.d("debug","checkSu true");
			result_flag = true;
		} catch (Exception e) {
			
			Log.d("debug","checkSu false");
			result_flag = false;
		}

		return result_flag;
	}
	
	/**
	 * getApplicationInfo throws for a missing package; every exception here is treated as the
	 * package being absent.
	 */
	static private boolean hasPackage(Context context, String packageName) {
		boolean result_flag = false;
		
		try {
			
			PackageManager manager = context.getPackageManager();
			manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Log.d("debug","checkSuperuser " + packageName + " true");
			result_flag = true;
		} catch (Exception e) {
			Log.d("debug","checkSuperuser " + packageName + " false " );
			result_flag = false;
		}
		
		return result_flag;
	}

	static public boolean checkRootStatus(Context context) {
		
        final String PACKAGE_SU = "com.noshufou.android.su";
        final String PACKAGE_SUPERSU = "eu.chainfire.supersu";
        final String PACKAGE_QIKU = "com.qine.su";
        final String PACKAGE_PROSUPERUSER = "com.koushikdutta.superuser";
        final String PACKAGE_ELITESUIT = "com.noshufou.android.su.elite";

		boolean result_flag = false;
		
		if( hasPackage(context, PACKAGE_SU)
			|| hasPackage(context, PACKAGE_SUPERSU)
			|| hasPackage(context, PACKAGE_QIKU)
			|| hasPackage(context, PACKAGE_PROSUPERUSER)
			|| hasPackage(context, PACKAGE_ELITESUIT)
			|| checkSu() ) {
			result_flag = true;
		} else {
			result_flag = false;
		}
		
		if( result_flag == true )
		{
			Log.d("debug","Root化状態確認！");
		}
		else
		{
			Log.d("debug","Rootk化していません！");
		}
		
		return result_flag;
	}
}
