/*
 * Tests the home-screen widget. Once the host reports a size, the widget loads a page into one
 * static WebView and captures the rendered page into a bitmap shown in its ImageView; it redraws
 * on resize, blanks and reloads on a refresh broadcast, and opens the game from its button.
 * WidgetHost makes partial updates reach the views the test reads back, and setUp clears the
 * static WebView so each test creates its own. Time moves forward through idleFor on the main
 * looper; a page load finishes only when pageFinished calls the WebView client, and captures are
 * counted from log lines.
 */
package jp.co.oblato.monsterstrike.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = MonstAppWidgetTest.WidgetHost.class)
public class MonstAppWidgetTest {
	/** The home screen applies a partial update onto the views it shows. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// Reapplying the partial RemoteViews onto the hosted view lets image() read the
			// drawable each update sets.
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}

	private Context app;
	private AppWidgetManager manager;
	private int id;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		// sharedWebView is static, so without this a WebView from an earlier test would carry
		// over.
		ReflectionHelpers.setStaticField(MonstAppWidget.class, "sharedWebView", null);
		id = shadowOf(manager).createWidget(MonstAppWidget.class, R.layout.monst_app_widget);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Bundle size(int width, int height) {
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
		return options;
	}

	private static WebView webView() {
		return ReflectionHelpers.getStaticField(MonstAppWidget.class, "sharedWebView");
	}

	private ImageView image() {
		return (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_image);
	}

	private static int captures() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonstWidget")) {
			// Each capture logs one line with this prefix under MonstWidget, so the count equals
			// the number of captures.
			count += item.msg.startsWith("drawViewFormWebview cids=") ? 1 : 0;
		}
		return count;
	}

	/** The page in the shared WebView finishes loading. */
	private static void pageFinished() {
		WebView view = webView();
		// Robolectric's WebView renders nothing, so the finish callback is invoked here with the
		// last loaded URL.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	/** The host reports a size, and the page it loads finishes. */
	private void sizeAndLoad(int width, int height) {
		// Min and max are equal, so the widget sees one exact size.
		manager.updateAppWidgetOptions(id, size(width, height));
		pageFinished();
	}

	@Test
	public void updateRetriesUntilSizedThenCapturesElevenTimes() {
		// created without a size: nothing loads, and it retries every two seconds
		idleFor(4000);
		// Four seconds cover two retries at two-second intervals, and with no size no WebView is
		// created.
		assertEquals(null, webView());

		sizeAndLoad(100, 50);
		assertEquals("file:///android_asset/widget.html", shadowOf(webView()).getLastLoadedUrl());
		// 2.5 seconds after the page finishes, the first capture is in the ImageView.
		idleFor(2500);
		BitmapDrawable drawn = (BitmapDrawable) image().getDrawable();
		assertEquals(300, drawn.getBitmap().getWidth());
		assertEquals(150, drawn.getBitmap().getHeight());
		idleFor(20000);
		// Over the following 20 seconds the count reaches eleven captures in total, the first one
		// included.
		assertEquals(11, captures());
	}

	@Test
	public void resizeRedrawsAtTheNewSize() {
		sizeAndLoad(100, 50);
		idleFor(2500);
		sizeAndLoad(200, 100);
		idleFor(2500);
		assertEquals(600, ((BitmapDrawable) image().getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void refreshBlanksThenReloads() {
		sizeAndLoad(100, 50);
		idleFor(15000);
		// The explicit component routes the broadcast to the widget provider. Afterwards the image
		// is opaque black and the WebView cache is cleared, until the reloaded page finishes and a
		// new capture replaces the black image.
		app.sendBroadcast(new Intent("monst_widget_refresh").setComponent(new ComponentName(app, MonstAppWidget.class)));
		idleFor(0);
		assertEquals(0xFF000000, ((ColorDrawable) image().getDrawable()).getColor());
		assertTrue(shadowOf(webView()).wasClearCacheCalled());

		pageFinished();
		idleFor(2500);
		assertTrue(image().getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void openStartsTheGameOnTheSchedule() {
		// the buttons keep their clicks after a capture
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		sizeAndLoad(100, 50);
		idleFor(2500);
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget_imageButtonOpen).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MonsterStrike.class.getName(), started.getComponent().getClassName());
		// The open button starts the game activity with deeplink_type set to schedule.
		assertEquals("schedule", started.getStringExtra("deeplink_type"));
	}

	@Test
	public void failedLoadShowsLoadingPage() {
		sizeAndLoad(100, 50);
		WebView view = webView();
		// An error of -2 while loading the asset page makes the widget load a base64-encoded data
		// page that contains Loading....
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "file:///android_asset/widget.html");
		String page = new String(Base64.decode(shadowOf(view).getLastLoadData().data, Base64.DEFAULT));
		assertTrue(page, page.contains("Loading..."));
	}

	@Test
	public void densityConversions() {
		assertEquals(300f, MonstAppWidget.dp2Pixels(100), 0f);
		assertEquals(100f, MonstAppWidget.pixels2Dp(300), 0f);
	}
}
