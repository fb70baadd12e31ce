package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.Map;

/**
 * インナークラス リスト表示
 */
class MSAndroidTest$6 implements Runnable {
	
    @Override
    public void run() {
        WindowManager windowManager = (WindowManager) ((Activity) MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        
        // アダプタ作成.
        MSAndroidTest.adapter = new SimpleAdapter(
            MSAndroidTest.context,
            MSAndroidTest.contactList,
            android.R.layout.simple_list_item_2,
            new String[] { "name", "email" },
            new int[] { android.R.id.text1, android.R.id.text2 }
        );

        // ListViewにアダプタ登録.
        MSAndroidTest.listView =(ListView)((Activity) MSAndroidTest.context).findViewById(R.id.listView1);
        MSAndroidTest.listView.setAdapter(MSAndroidTest.adapter);
        MSAndroidTest.listView.setBackgroundColor(Color.argb(255, 128, 0, 0));
        MSAndroidTest.listView.setFocusableInTouchMode(true);
        MSAndroidTest.listView.setScrollingCacheEnabled(false);
        MSAndroidTest.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	 public void onItemClick(AdapterView<?> parent, View view,
        	      int position, long id) {
        	  
        	  // parent is this ListView, so the item is the contactList map for the tapped row.
        	  ListView _listView = (ListView) parent;

        	  // タップされた行のMapデータを取得.
        	  Map<String, String> item = 
        	   (Map<String, String>) _listView.getItemAtPosition(position);

        	  // 各項目を取得.
        	  MSAndroidTest.selectedName = item.get("name");
        	  // This is null when the row's map has no "invdata" key.
        	  MSAndroidTest.selectedInvData = item.get("invdata");
        	  // 選択完了を通知
        	  MSAndroidTest.instance.setJavaPhase(1);
        	  MSAndroidTest.instance.setInvitateSelectedUserData(MSAndroidTest.selectedName, MSAndroidTest.selectedName);
        	  MSAndroidTest.instance.dismiss();
        	 }
        	});
	}
}
