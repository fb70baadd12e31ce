package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * インナークラス アドレス帳表示・取得
 */
class MSAndroidTest$4 implements Runnable {
	
    @Override
    public void run() {
		// The context must be an Activity, and contentLayout must exist, so this works only
		// between construction and dismiss.
		Activity activity = (Activity) MSAndroidTest.context;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
		//全連絡先のID・LookupKey・電話番号有無・表示名を取得するCursorを設定
		Cursor cursor = activity.getContentResolver().query(
                                 ContactsContract.Contacts.CONTENT_URI,	//全ての連絡先の情報を取得
                                 new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME},
                                 null,	//選択条件なし
                                 null,	//改めて記述すべき引数がないのでnull
                                 null);	//並び順指定なし
	    StringBuilder builder = new StringBuilder();
	    //moveToPositionにより一度cursorをリセット
		cursor.moveToPosition(-1);
	
		//1件ずつ取り出し
		while(cursor.moveToNext()) {
			// カラムの値を取得
			int contactsId = cursor.getInt(0);
			String lookupKey = cursor.getString(1);
			String displayName = cursor.getString(3);
			Log.d("contacts", "contactsId" + contactsId);
			Log.d("lookupKey", "lookupKey" + lookupKey);
			Log.d("displayName", "displayName" + displayName);
			
			// 表示用文字列に追加
			builder.append(contactsId);
			builder.append(lookupKey);
			builder.append(displayName);
			builder.append(String.valueOf("\n"));
		}
	
        int paddingHeight = (int)((display.getHeight()) * 0.015);
		MSAndroidTest.contactsView = new TextView(MSAndroidTest.context);
		MSAndroidTest.contactsView.setText(builder.toString());
	    // With no contacts the text is only " addText".
	    MSAndroidTest.contactsView.append(" addText");
		MSAndroidTest.contactsView.setPadding(0, paddingHeight, 0, 0);
		// The view is stored in the shared field so dismiss can remove it from contentLayout.
		MSAndroidTest.contentLayout.addView(MSAndroidTest.contactsView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.NO_GRAVITY)
        );
    }
}
