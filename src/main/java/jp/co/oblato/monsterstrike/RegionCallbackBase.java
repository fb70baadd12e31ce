package jp.co.oblato.monsterstrike;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public abstract class RegionCallbackBase {
	/**
	 * True when any listed region package other than "jp.co.oblato.monsterstrikeTW" is installed.
	 * That package is never counted.
	 */
	public boolean hasRegionAppInstalled(PackageManager packageManager) {
		List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		for (String region_package : getRegionPackages()) {

			if ("jp.co.oblato.monsterstrikeTW".equals(region_package)) {
				continue;
			}

			for (ApplicationInfo applicationInfo : applications) {
				if (region_package.equals(applicationInfo.packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	protected abstract String[] getRegionPackages();
}
