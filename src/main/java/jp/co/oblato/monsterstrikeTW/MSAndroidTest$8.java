package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class MSAndroidTest$8 implements Runnable {
	
    @Override
    public void run() {
	  	Uri uri = Uri.parse("mailto:xxx@example.com");
	  	Intent mailto = new Intent(Intent.ACTION_SENDTO, uri);
		// Request code 0 tells this apart from the SMS request, which uses 1, and if no app
		// handles mailto nothing happens.
		try {
			((Activity) MSAndroidTest.context).startActivityForResult(mailto, 0);
		} catch (android.content.ActivityNotFoundException ex) {
		}
    }
}
