package jp.co.oblato.monsterstrikeTW;

import android.view.View;

/**
 * インナークラス オーバーレイ表示
 */
class MSAndroidTest$5 implements Runnable {
	
    @Override
    public void run() {
		// overlayView comes from the constructor and is null again after dismiss.
		MSAndroidTest.overlayView.setVisibility(View.VISIBLE);
        MSAndroidTest.contentLayout.requestFocus();
    }
}
