package jp.co.oblato.monsterstrikeTW;

import android.view.View;
import android.widget.FrameLayout;

/**
 * インナークラス WebView表示
 */
class MSAndroidTest$2 implements Runnable {
	
	private FrameLayout.LayoutParams layoutParams;						// 親レイアウトの補正
	private String url;													// URL
	
    @Override
    public void run() {
        // This needs a constructed MSAndroidTest, because these static views are null before
        // construction and after dismiss.
        MSAndroidTest.webView.setLayoutParams(layoutParams);
        MSAndroidTest.webView.loadUrl(this.url);
        MSAndroidTest.webView.setVisibility(View.VISIBLE);
		MSAndroidTest.overlayView.setVisibility(View.VISIBLE);
        MSAndroidTest.contentLayout.requestFocus();
        // Focus goes to the layout first and then to the WebView, so the WebView ends up holding
        // it.
        MSAndroidTest.webView.requestFocus();
    }
}
