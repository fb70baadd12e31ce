package jp.co.oblato.monsterstrikeTW;

import android.view.View;

/**
 * インナークラス オーバーレイ表示
 */
class MSAndroidTest$7 implements Runnable {
	
    @Override
    public void run() {
		// Both views must already be set by the constructor and MSAndroidTest$6.
		MSAndroidTest.overlayView.setVisibility(View.VISIBLE);
		MSAndroidTest.listView.setVisibility(View.VISIBLE);
        MSAndroidTest.contentLayout.requestFocus();
    }
}
