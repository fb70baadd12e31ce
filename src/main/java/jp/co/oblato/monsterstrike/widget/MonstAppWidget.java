/*
 * Shows a web page as the home-screen widget's picture: the page is loaded into an off-screen
 * WebView, drawn into a bitmap, and the bitmap is pushed into every placed instance. updateWidget
 * binds the buttons and reads the widget size. Once a width and height are known, prepareWebView
 * loads the URL; until then, scheduleUpdate re-sends an update broadcast. The WebViewClient's
 * onPageFinished starts a chain of captureWebView calls paced by the static refreshCountdown. The
 * static sharedWebView is shared across provider instances, and the client's callbacks pass the
 * context field set by updateWidget to captureWebView.
 */
package jp.co.oblato.monsterstrike.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;
import jp.co.oblato.monsterstrikeTW.R;

public class MonstAppWidget extends AppWidgetProvider
{
    /**
     * The WebViewClient from createWebViewClient reads this field, not a parameter, when it starts
     * a capture.
     */
    private Context context=null;
    /**
     * Built on the first prepareWebView and kept for the process, so later refreshes only reload
     * it and keep the client attached at creation.
     */
    private static WebView sharedWebView = null;
    private String refreshAction = "monst_widget_refresh";

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        this.context = context;
        LogUtil.d("MonstWidget", "updateAppWidget 1");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monst_app_widget);
        bindButtons(context, appWidgetManager, appWidgetId);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        Sizes size = new Sizes(bundle);
        LogUtil.d("MonstWidget", "updateAppWidget 2,size=" + size.minWidth + "," + size.minHeight + "," + size.maxWidth + "," + size.maxHeight);
        // Size options missing from the bundle read as 0, so a zero width or height means no size
        // has been reported yet, and the update is retried after 2000 ms.
        if (size.minWidth != 0 && size.minHeight != 0)
        {
            // Only the context goes on, because the capture that follows sizes itself from the
            // last placed instance and pushes to all instances, not just appWidgetId.
            prepareWebView(context, appWidgetManager);
        } else
        {
            scheduleUpdate(context, appWidgetManager, appWidgetId, 2000);
        }
    }

    /**
     * The four size options of one instance, converted from dp to pixels; equals compares all
     * four.
     */
    public class Sizes
    {
        int minWidth;
        int maxWidth;
        int minHeight;
        int maxHeight;

        Sizes(Bundle bundle)
        {
            minWidth = (int) dp2Pixels(bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            maxWidth = (int) dp2Pixels(bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
            minHeight = (int) dp2Pixels(bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
            maxHeight = (int) dp2Pixels(bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        }

        @Override
        public boolean equals(Object obj)
        {
            boolean ret = false;
            if (obj instanceof Sizes)
            {
                Sizes target = (Sizes) obj;

                if (this.minWidth == target.minWidth && this.maxWidth == target.maxWidth &&
                        this.minHeight == target.minHeight && this.maxHeight == target.maxHeight)
                {
                    ret = true;
                }
            }
            return ret;
        }
    }

    public static float dp2Pixels(float dp)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Scales by densityDpi/160 and rounds to whole pixels, e.g. 110 dp at 480 dpi gives 330;
        // the system metrics need no Context.
        return Math.round(dp * (metrics.densityDpi / 160.0f));
    }

    public static float pixels2Dp(float px)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(px / (metrics.densityDpi / 160.0f));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle)
    {
        Sizes size = new Sizes(bundle);
        LogUtil.d("MonstWidget", "onAppWidgetOptionsChanged "+",size="
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        updateWidget(context, appWidgetManager, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
    }

    @Override
    public void onEnabled(Context context)
    {
        LogUtil.d("MonstWidget", "onEnabled");
        this.context = context;
    }

    @Override
    public void onDisabled(Context context)
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base class first routes standard broadcasts, including the delayed update from
        // scheduleUpdate, to onUpdate and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        if (refreshAction.equals(intent.getAction()))
        {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            ComponentName cm = new ComponentName(context, MonstAppWidget.class);
            int[] cids = m.getAppWidgetIds(cm);
            // With no instance placed, Refresh does nothing; otherwise every instance is blanked,
            // and updating only the first id is enough because the capture feeds all of them.
            if (cids.length > 0)
            {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monst_app_widget);
                // 仮挿入で黒で埋める
                views.setImageViewResource(R.id.widget_image, R.color.tt_black);
                pushViews(context, views);
                LogUtil.d("MonstWidget", "onReceive Refresh " + cids[0]);
                updateWidget(context, m, cids[0]);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        try
        {
            // One capture serves every instance, so only the first id is handled; an empty array
            // or any other exception is caught and logged.
            updateWidget(context, appWidgetManager, appWidgetIds[0]);
        } catch (Exception e)
        {
            LogUtil.d("MonstWidget", e.getMessage());
        }
    }

    public void pushViews(Context context, RemoteViews views)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName cm = new ComponentName(context, MonstAppWidget.class);
        int[] cids = manager.getAppWidgetIds(cm);
        // bindButtons does a full update with a fresh layout, so the partial update carrying the
        // image has to come after it or the image would be replaced.
        for (int i = 0; i < cids.length; i++) {
            bindButtons(context, manager, cids[i]);
            manager.partiallyUpdateAppWidget(cids[i], views);
        }
    }

    /**
     * Open starts MonsterStrike with deeplink_type "schedule". Refresh broadcasts refreshAction
     * back to this provider.
     */
    private void bindButtons(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monst_app_widget);
        Intent startIntent = new Intent(context, MonsterStrike.class);
        startIntent.putExtra("deeplink_type", "schedule");
        views.setOnClickPendingIntent(R.id.widget_imageButtonOpen,
                PendingIntent.getActivity(context, 0, startIntent,
                        PendingIntent.FLAG_IMMUTABLE));
        views.setOnClickPendingIntent(R.id.widget_imageButtonRefresh,
                getBroadcastPendingIntent(context, refreshAction));
        // This full update drops any image set earlier; callers such as pushViews apply the
        // picture afterwards.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    protected PendingIntent getBroadcastPendingIntent(Context context, String action)
    {
        // An explicit intent reaches this provider's onReceive directly; with request code 0,
        // every call with the same action returns the same PendingIntent.
        Intent intent = new Intent(context, MonstAppWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Counts the one-second recaptures still to run; onPageFinished sets it to 10.
     */
    private static int refreshCountdown = 0;
    public void captureWebView(final Context context)
    {
        AppWidgetManager m = AppWidgetManager.getInstance(context);
        ComponentName cm = new ComponentName(context, MonstAppWidget.class);
        final int[] cids = m.getAppWidgetIds(cm);

        Bundle bundle = m.getAppWidgetOptions(cids[cids.length - 1]);
        Sizes size = new Sizes(bundle);
        int w = size.minWidth;
        int h = size.maxHeight;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        String msg = "drawViewFormWebview cids=" + cids.length + " count=" + refreshCountdown;
        msg+=" width=" + w + "," + h;
        LogUtil.d("MonstWidget", msg);

        LogUtil.d("MonstWidget", "drawViewFormWebview ,size="
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)+","
                +bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        // This WebView is never added to a window, so it is laid out by hand to the bitmap size
        // (minimum width by maximum height) before drawing.
        sharedWebView.layout(0, 0, w, h);
        sharedWebView.setDrawingCacheEnabled(true);
        sharedWebView.buildDrawingCache();
        sharedWebView.draw(canvas);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.monst_app_widget);
        views.setImageViewBitmap(R.id.widget_image, bitmap);

        // アップデート日時を出したい場合
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());

        pushViews(context, views);

        // カウダウンカウンタが残っていれば一秒後に再度反映をかける
        if (refreshCountdown > 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        captureWebView(context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
        // Decrementing after the check gives 11 captures per finished load, at counts 10 down to
        // 0, from about 2.5 s to 12.5 s after load; the last run leaves the counter at -1.
        refreshCountdown--;
    }

    // widget には配置されているがフレームワーク側から通知が来ない場合にこの関数で
    // 一定時間後に再アップデートを試す
    public void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int msec)
    {
        LogUtil.d("MonstWidget", "wait And Try");
        Intent appWidgetIntent = new Intent(context, MonstAppWidget.class);
        appWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        // The widget id as request code keeps one PendingIntent per instance, and
        // FLAG_UPDATE_CURRENT refreshes its extras; the broadcast leads back to updateWidget,
        // which schedules again while the size is still zero.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, appWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }, msec);
    }

    private WebView prepareWebView(final Context context, final AppWidgetManager m)
    {
        LogUtil.d("MonstWidget", "prepareWebView 1");

        String url = context.getString(R.string.widgetUrl);

        if (sharedWebView == null)
        {
            LogUtil.d("MonstWidget", "prepareWebView 2 make new view");
            sharedWebView = new WebView(context);
            sharedWebView.setBackgroundColor(Color.TRANSPARENT);
            sharedWebView.loadUrl(url);
            sharedWebView.setWebViewClient(createWebViewClient());
            WebSettings webSettings = sharedWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        } else
        {
            LogUtil.d("MonstWidget", "prepareWebView 3 Start Reload");
            // Later calls clear only the in-memory cache (false keeps disk files) and reload, so
            // the next onPageFinished starts a new capture round.
            sharedWebView.clearCache(false);
            sharedWebView.loadUrl(url);
            LogUtil.d("MonstWidget", "prepareWebView 4 WebView Exist");
        }
        return sharedWebView;
    }

    public WebViewClient createWebViewClient() {
        return new WebViewClient(){
            @Override public void onPageFinished(WebView view, String url)
            {
                LogUtil.d("MonstWidget","onPageFinished "+url);
                super.onPageFinished(view, url);

                // Each finished load resets the shared counter to 10 and takes its first capture
                // 2500 ms later, after the page has had time to render.
                int countdown = 10;
                int sleep = 2500;

                refreshCountdown = countdown;
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            captureWebView(context);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, sleep);
            }
            @Override public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl)
            {
                try
                {
                    view.stopLoading();
                }
                catch (Exception e)
                {

                }
                String errhtml = Base64.encodeToString((
                        "<!DOCTYPE html>\n" +
                                "<html>\n" +
                                " <body>\n" +
                                " Loading...\n" +
                                " </body>\n" +
                                "</html>\n"
                ).getBytes(), Base64.DEFAULT);

                // The markup is passed Base64-encoded, so captures after a failed load show this
                // placeholder rather than the failed page.
                view.loadData(errhtml,"text/html","base64");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }
}
