/*
 * Produces one device identifier per process, keeps it across runs in shared preferences, and
 * derives per-service hashes from it. syncContext must run before the getters return a usable
 * value. It uses the stored value if there is one; otherwise it tries the Wi-Fi MAC, then
 * ANDROID_ID, then an MD5 of a random UUID, and saves the result.
 */
package jp.co.oblato.monsterstrikeTW;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * OpenUDID generator
 * Generates and stores OpenUDID on the first run
 */
public class OpenUDID {
    private static String udid;
    
    /**
     * Turns each digest byte into two uppercase hex digits, so byte 0x0A becomes "0A" and a
     * 16-byte MD5 gives 32 characters.
     */
    private static String md5Hex (String message) {
        MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		md.update(message.getBytes());
		byte[] b = md.digest();
	    
	    String hex = new String();
	    for (int i = 0; i < b.length; i++) {
	        int a = b[i] & 0xFF;
	        hex += ((a <= 0xF) ? "0" : "") + Integer.toHexString(a);
	    }
	    
	    return hex.toUpperCase();
    }

    /**
     * getCorpUDID
     * @return md5(serviceStr . udid)
     */
    public static String getCorpUDID( String serviceStr ){
    	// For "svc" and a udid of "ANDROID:abc", hashes "svc.ANDROID:abc"; before syncContext
    	// runs, the udid part is formatted as "null".
    	return md5Hex(String.format("%s.%s", serviceStr, getOpenUDIDInContext() ));
    }
    
    /**
     * getOpenUDIDInContext
     * @return OpenUDID value set by syncContext, or null if not yet synced
     */
    public static String getOpenUDIDInContext() {
        return udid;
    }

    public static void syncContext(Context context) {
        // Runs at most once per process once a value is set; later calls keep the cached udid.
        if (udid == null) {
        	try {
				PackageManager pm = context.getPackageManager();
				// When the other named package has a matching signature, preferences are read
				// through its context, so both packages share one stored id.
				if (pm.checkSignatures(context.getPackageName(), "com.monsterstrike") == PackageManager.SIGNATURE_MATCH) {
					context = context.createPackageContext("com.monsterstrike", 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
            SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
            udid = preferences.getString("openudid", null);
            if (udid == null) {
            	try {
	                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	                WifiInfo wInfo = wm.getConnectionInfo();
	                String wifiMac = String.format("%s", wInfo.getMacAddress());
	                String mac = wInfo.getMacAddress();
	                // From Android 6 every app reads the same placeholder MAC, which is no id.
	                if (mac != null && !mac.equals("02:00:00:00:00:00")) {
	                	udid = "WIFIMAC:" + mac;
	                }
            	} catch (Exception e) {
            		
            	}

                if (udid == null) {
	                String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	                if (androidId != null) {
	                	androidId = androidId.toLowerCase();
	                }
	                // ANDROID_ID is used only when it is longer than 14 characters and differs
	                // from the excluded constant; otherwise a random id is generated.
	                if (androidId != null && androidId.length() > 14 && !androidId.equals("9774d56d682e549c")) {
	                	udid = "ANDROID:" + androidId;
	                } else {
	                	udid = md5Hex(UUID.randomUUID().toString());
	                }
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("openudid", udid);
                // commit writes synchronously, so the id is saved before syncContext returns.
                editor.commit();
            }
        }
    }
}
