/*
 * An activity that exists only to host one alert dialog and has no layout of its own.
 */
package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the message passed in the ERR_STRING extra; OK closes it.
 */
public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back presses and outside taps cannot dismiss the dialog, so OK is the only way out, and
		// its finish() closes the activity as well.
		new AlertDialog.Builder(this)
		.setMessage(getIntent().getStringExtra("ERR_STRING"))
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}
}
