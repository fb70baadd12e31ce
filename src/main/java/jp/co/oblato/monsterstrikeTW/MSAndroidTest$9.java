package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class MSAndroidTest$9 implements Runnable {
	
    @Override
    public void run() {
    	// The SMS app opens only after the user taps OK, and there is no other button.
    	new AlertDialog.Builder(MSAndroidTest.context)
		.setTitle("android debug")
		.setMessage("smsアプリをcallします")
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("AlertDialog","Positive which :" + which);
				
				 Uri uri = Uri.parse("smsto://");
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				 // setType clears the data URI set above, so the intent carries only the type and
				 // the address and sms_body extras.
				 intent.setType("vnd.android-dir/mms-sms");				
				 intent.putExtra("address", "090xxxxxxxx");
				 intent.putExtra("sms_body", "こんにちは");

				 // If no activity matches, the exception is swallowed and nothing is shown.
				 try
				 {
				     ((Activity)MSAndroidTest.context).startActivityForResult(intent, 1);
				 }
				 catch (android.content.ActivityNotFoundException ex)
				 {
				 }
			}
		})
		.show();
    }
}
