package jp.co.oblato.monsterstrikeTW;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MSAndroidTest {

	/**
	 * Created by the constructor and set back to null by dismiss or by an interrupted wait;
	 * dismiss treats null here as nothing left to tear down.
	 */
	static WebView				webView;								// webview
    static Context				context;									// 親アクティビティのcontext
    /**
     * Built by the first construction and reused until dismiss nulls it, so a construction after
     * dismiss adds a fresh layout to the Activity.
     */
    static FrameLayout			contentLayout = null;					// アクティビティの最終layout
    static View					overlayView = null;						// 全画面オーバーレイ
    static Button				closeButton = null;						// 画面を閉じるボタン
	static TextView				titleView = null;						// タイトル
	static TextView				contactsView = null;					// 連絡先表示
	static ListView				listView = null;						// 一覧
	static SimpleAdapter		adapter = null;							// リスト取得adapter
	static List<Map<String, String>> contactList = null;				// コンタクトリスト
	static Handler				handler = null;

    /**
     * Overwritten by every constructor call, so the newest object wins; the list click listener
     * reaches the native methods and dismiss through it.
     */
    static MSAndroidTest		instance = null;
	private static String		savedText = null;
	static String				selectedInvData = null;
	static String				selectedName = null;
	/**
	 * Fills the parent until setWindowSize replaces it with a half-size box; showWebView applies
	 * whatever value is current when its runnable runs.
	 */
	static FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(	// WebViewのレイアウト (setWindowSizeで変更)
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT,
			Gravity.NO_GRAVITY);
	
    /**
     * @constructor
     */
    public MSAndroidTest() {

    	System.out.println("MSInvitation start call");
    	instance = this;
    	
    	// Without a context no views are built and webView stays null, which turns dismiss into a
    	// no-op.
    	if (null == context) {
    		webView = null;
    	} else {
			// UIスレッドで画面部品を生成し、完了まで待機する
			final CountDownLatch signal = new CountDownLatch(1);
			((Activity) context).runOnUiThread (new Runnable() {
				public void run() {

					// webViewの生成
					webView = new WebView(context);
					
			        // Android端末の画面情報を取得
			        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			        Display display = windowManager.getDefaultDisplay();

					// 親画面のContentViewに最終レイアウト(FrameLayout)を追加する
			        if (contentLayout == null) {
				        // Integer division runs first: a 1080x1920 display gives 108*9 = 972 by
				        // 192*9 = 1728, and the padding below is 108 left and 192 top.
				        contentLayout = new FrameLayout(context);
				        ((Activity) context).addContentView(
							contentLayout,
							new ViewGroup.LayoutParams(
									display.getWidth() / 10 * 9,
									display.getHeight() / 10 * 9
							)
				        );
				        contentLayout.setPadding(
									display.getWidth() / 10,
									display.getHeight() / 10,
									0,
									0
				        );
				        contentLayout.setFocusable(true);
				        contentLayout.setFocusableInTouchMode(true);
			        }
			        
			        // 画面の高さを基準にオーバーレイのpaddingを決める
			        int fontMargin = (int)(display.getHeight() * 0.01);

			        // オーバーレイの定義
			        overlayView = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_overlay, null);
			        // One percent of the height, e.g. 1920 gives 19 px of top padding.
			        overlayView.setPadding(0, fontMargin, 0, 0);
			        overlayView.setBackgroundColor(Color.argb(255, 255, 255, 255));
			        overlayView.setFocusableInTouchMode(true);
			        // Added before the WebView, so in this FrameLayout the WebView, added later,
			        // draws on top of the overlay.
			        contentLayout.addView(overlayView, new FrameLayout.LayoutParams(
			        		FrameLayout.LayoutParams.MATCH_PARENT,
			        		FrameLayout.LayoutParams.MATCH_PARENT,
			    			Gravity.NO_GRAVITY)
			        );
	
			        // OKボタンの定義
			        if (closeButton == null) {
				        int lineHeight = (int)(display.getHeight() * 0.08);
				        // Looked up only while the field is null, and dismiss clears it, so each
				        // construction after a dismiss repeats the lookup; the height is 8% of the
				        // display, e.g. 1920 gives 153 px.
				        closeButton = (Button)((Activity) context).findViewById(R.id.ok_btn);
				        closeButton.setHeight(lineHeight);
			        }
			        // The listener is attached on every construction, including when the button
			        // was kept from an earlier one.
			        closeButton.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	// 画面終了
			            	dismiss();
			            }
			        });

			        // 初期表示状態の設定
		            webView.setVisibility(View.GONE);
		            webView.setFocusable(true);
		            webView.setFocusableInTouchMode(true);
		            // Both views start hidden, and showWebView and showOverlay make them visible later.
		            overlayView.setVisibility(View.GONE);

			        // Webviewの定義
			        contentLayout.addView(webView, new FrameLayout.LayoutParams(
			        		FrameLayout.LayoutParams.MATCH_PARENT,
			        		FrameLayout.LayoutParams.MATCH_PARENT,
			        		Gravity.NO_GRAVITY)
			        );
	
	    			// Setting a WebViewClient keeps link navigation inside this WebView instead of
	    			// passing it to another app.
	    			webView.setWebChromeClient(new WebChromeClient());
	    	        webView.setWebViewClient(new WebViewClient());
	    	        
	    	        WebSettings webSettings = webView.getSettings();
	    	        webSettings.setSupportZoom(false);
	    	        webSettings.setPluginsEnabled(true);
					
		            // Counting down as the last step means the waiting constructor resumes only
		            // after every view above is attached.
		            signal.countDown();
				}
			});

			try {
		    	// runOnUiThread runs the action at once when called on the UI thread, so the latch
		    	// is already zero there; from another thread this blocks until the posted runnable
		    	// has run.
		    	signal.await();
		    } catch (InterruptedException e) {
		        // 待機が中断された場合はwebViewをnullにする
		    	webView = null;
		    }
    	}
    	
    	System.out.println("MSInvitation end call");
    }

    /**
     * インスタンスの取得
     * @return MSAndroidTest
     */
    public static MSAndroidTest getInstance() {
        return instance;
    }
    
    /**
     * contextの設定
     */
    public static void setContext(Context ctx) {
    	// Most methods cast this value to Activity, so it needs to be an Activity and must be set
    	// before the constructor or any display method.
    	context = ctx;
    }

    /**
     * タイトル表示
     * @param title タイトル
     */
    public static void setTitle(String title) {
        if (null == context) return;
        
        if (titleView != null) {
        	titleView = null;
        }
        
    	// MSInvitationのトップレイアウト生成
        WindowManager windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Two percent of the height, handed to setTextSize, which reads it as scaled pixels; a
        // 1920 display gives 38.4.
        float fontsize = (float) (display.getHeight() * 0.02);
        Log.v("fontsize", String.valueOf(fontsize));

        // Unlike the display methods, this touches views directly on the calling thread, so it is
        // meant to be called from the UI thread.
        titleView = (TextView)((Activity) context).findViewById(R.id.textView1);
		titleView.setText(title);
        titleView.setTextColor(Color.argb(255, 0, 0, 0));
        titleView.setTextSize(fontsize);
        
        // 画面の高さを基準にタイトルのpaddingにmarginをつける
        int fontMargin = (int)(display.getHeight() * 0.015);
        // 1.5% of the height, e.g. 1920 gives 28 px above the title.
        titleView.setPadding(0, fontMargin, 0, 0);
    }
    
    /**
     * WebViewのwindowサイズ変更
     */
    public static void setWindowSize() {
        
        if (null == context) return;
        
        if (titleView != null) {
        	titleView = null;
        }
        
    	// MSInvitationのトップレイアウト生成
        WindowManager windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int topMargin = display.getHeight() / 10;
        
        // PaddingのLayoutParams定義
        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(
        		display.getWidth() / 2,
        		display.getHeight() / 2,
        		Gravity.NO_GRAVITY
        );
        // On a 1080x1920 display this gives a 540x960 box placed 192 px below the top of the
        // content area.
        contentLayoutParam.setMargins(0, topMargin, 0, 0);
        // Only stores the params; nothing moves until the next showWebView applies them.
        layoutParams = contentLayoutParam;
    }

    /**
     * WebView表示
     * @param url URL
     */
    public void showWebView(final String url) {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				// Applied on every call, so a setWindowSize made between calls takes effect;
				// webView and overlayView must already have been built by the constructor.
				webView.setLayoutParams(layoutParams);
				webView.loadUrl(url);
				webView.setVisibility(View.VISIBLE);
				overlayView.setVisibility(View.VISIBLE);
				contentLayout.requestFocus();
				webView.requestFocus();
    		}
    	});
    }

    /**
     * 全連絡先のID・LookupKey・電話番号有無・表示名を取得するCursor
     */
    private static Cursor queryContacts() {
		// The projection fixes the column indices callers read: 0 is _ID, 1 is LOOKUP_KEY, 2 is
		// HAS_PHONE_NUMBER and 3 is DISPLAY_NAME; each caller closes the cursor itself.
		return context.getContentResolver().query(
                                 ContactsContract.Contacts.CONTENT_URI,	//全ての連絡先の情報を取得
                                 new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME},
                                 null,	//選択条件なし
                                 null,	//改めて記述すべき引数がないのでnull
                                 null);	//並び順指定なし
    }

    /**
     * アドレス帳表示・取得
     */
    public void showContacts() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				Activity activity = (Activity) context;
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				Cursor cursor = queryContacts();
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
					// Fields are joined with no separator, so id 7, key "abc" and name "Ann" give
					// the line "7abcAnn".
					builder.append(lookupKey);
					builder.append(displayName);
					builder.append(String.valueOf("\n"));
				}
				cursor.close();

				// Top padding of 1.5% of the height, e.g. 1920 gives 28 px.
				int paddingHeight = (int)((display.getHeight()) * 0.015);
				// A new TextView is added on every call, but the field keeps only the latest one,
				// and that is the only one dismiss removes.
				contactsView = new TextView(context);
				contactsView.setText(builder.toString());
				// The marker text follows the last contact row.
				contactsView.append(" addText");
				contactsView.setPadding(0, paddingHeight, 0, 0);
				contentLayout.addView(contactsView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.NO_GRAVITY)
				);
    		}
    	});
    }

    /**
     * オーバーレイ表示
     */
    public void showOverlay() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				overlayView.setVisibility(View.VISIBLE);
				contentLayout.requestFocus();
    		}
    	});
    }

    /**
     * リスト表示: 連絡先の一覧 (表示名と選択時に渡すLookupKey)
     */
    public void createContactList() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				// A fresh list on each call, so repeated calls do not duplicate rows.
				contactList = new ArrayList<Map<String, String>>();
				Cursor cursor = queryContacts();
				while (cursor.moveToNext()) {
					Map<String, String> contact = new HashMap<String, String>();
					contact.put("name", cursor.getString(3));
					// The lookup key is stored under "invdata" and handed to native code when the
					// row is tapped.
					contact.put("invdata", cursor.getString(1));
					contactList.add(contact);
				}
				cursor.close();

				// アダプタ作成.
				adapter = new SimpleAdapter(
					context,
					contactList,
					android.R.layout.simple_list_item_2,
					new String[] { "name", "email" },
					new int[] { android.R.id.text1, android.R.id.text2 }
				);

				// ListViewにアダプタ登録.
				listView =(ListView)((Activity) context).findViewById(R.id.listView1);
				// The adapter reads the "name" and "email" keys of each map into the two text
				// views of the stock two-line row.
				listView.setAdapter(adapter);
				listView.setBackgroundColor(Color.argb(255, 128, 0, 0));
				listView.setFocusableInTouchMode(true);
				listView.setScrollingCacheEnabled(false);
				// On a tap the order is: set phase 1, pass the chosen name and lookup key to
				// native code, then dismiss.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					 public void onItemClick(AdapterView<?> parent, View view,
						  int position, long id) {

					  // getItemAtPosition returns the map the adapter holds for that row, the same
					  // object placed in contactList.
					  ListView _listView = (ListView) parent;

					  // タップされた行のMapデータを取得.
					  Map<String, String> item = 
					   (Map<String, String>) _listView.getItemAtPosition(position);

					  // 各項目を取得.
					  selectedName = item.get("name");
					  selectedInvData = item.get("invdata");
					  // 選択完了を通知
					  instance.setJavaPhase(1);
					  instance.setInvitateSelectedUserData(selectedName, selectedInvData);
					  instance.dismiss();
        	 }
        	});
    		}
    	});
    }

    /**
     * オーバーレイ表示 (リスト)
     */
    public void showContactList() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				// Both views must already be set by the constructor and createContactList.
				overlayView.setVisibility(View.VISIBLE);
				// Runnables posted from one non-UI thread run in posting order, so calling
				// createContactList just before this is enough to have listView set.
				listView.setVisibility(View.VISIBLE);
				contentLayout.requestFocus();
    		}
    	});
    }

    /**
     * メール送信
     */
    public void sendMail() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				Uri uri = Uri.parse("mailto:xxx@example.com");
				// ACTION_SENDTO with a mailto URI lets a mail app open a draft; request code 0
				// identifies it in the Activity's result callback.
				Intent mailto = new Intent(Intent.ACTION_SENDTO, uri);
				// If no app handles the intent, the exception is swallowed and nothing happens.
				try {
					((Activity) context).startActivityForResult(mailto, 0);
				} catch (android.content.ActivityNotFoundException ex) {
				}
    		}
    	});
    }

    /**
     * SMS送信
     */
    public void sendSMS() {
    	((Activity) context).runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				// The SMS intent is built and started only when OK is pressed in this dialog.
				new AlertDialog.Builder(context)
				.setTitle("android debug")
				.setMessage("smsアプリをcallします")
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog","Positive which :" + which);

						 Uri uri = Uri.parse("smsto://");
						 Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						 // setType clears the data URI given to the constructor, so the intent is
						 // resolved by this type alone.
						 intent.setType("vnd.android-dir/mms-sms");             
						 // These extras prefill the recipient and the message body in the SMS app.
						 intent.putExtra("address", "090xxxxxxxx");
						 intent.putExtra("sms_body", "こんにちは");

						 // Request code 1 tells this result apart from the mail intent's code 0.
						 try
						 {
							 ((Activity)context).startActivityForResult(intent, 1);
						 }
						 catch (android.content.ActivityNotFoundException ex)
						 {
						 }
					}
				})
				.show();
    		}
    	});
    }

	/**
	 * Implemented in native code; the list click listener calls setJavaPhase before this one.
	 */
	public native void setInvitateSelectedUserData(String name, String data);
	public native void setJavaPhase(int phase);

	/**
	 * These are implemented in native code: the SMS app's result, a cancelled pick, and the
	 * campaign and code of an invitation link.
	 */
	public native void sendSMSResult(boolean result);
	public native void cancelInvitateSelected();
	public static native void setInvitateCampagin(String campaign, String invitateCode);

	/**
	 * LINEでメッセージを送る
	 * @param contents 本文
	 */
	public static void RequestLINE_Message(String contents) {
		// Uri.encode percent-escapes the text so it survives as one path segment, e.g. "a b"
		// becomes "a%20b"; this runs on the calling thread and needs context set.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(contents)));
		try {
			((Activity) context).startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * 破棄
	 */
	public void destroy() {
		// dismiss only posts its teardown to the UI thread, while instance is cleared at once.
		dismiss();
		instance = null;
	}

    /**
     * 終了処理
     */
    public final void dismiss() {
    	
        if (null == context) return;
        // Returns early when nothing was built, so calling this twice, or before any construction,
        // does no harm.
        if (webView == null) return;
        
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

            	// Checked again because two dismiss calls can both pass the outer check before
            	// either runnable runs; the second then finds webView null.
            	if (webView != null) {
            		// 画面（コンポーネント）クリア
	            	webView.setVisibility(View.GONE);
					overlayView.setVisibility(View.GONE);

					// レイアウトの削除。
					contentLayout.removeView(webView);
					contentLayout.removeView(overlayView);
					contentLayout.removeView(contactsView);
		
					// オブジェクトクリア
					webView.stopLoading();
		        	// Clients are detached before destroy so no callbacks reach them afterwards.
		        	webView.setWebChromeClient(null);
		        	webView.setWebViewClient(null);
		        	webView.destroy();
		        	webView = null;
		        	overlayView = null;
		        	closeButton = null;
		        	// Clearing these makes the next construction create a new layout and look up
		        	// the close button again.
		        	contentLayout = null;
		        	titleView = null;
        		} else if (listView != null) {
					// 画面（コンポーネント）クリア
	            	listView.setVisibility(View.GONE);
					overlayView.setVisibility(View.GONE);
		
					// レイアウトの削除。
					contentLayout.removeView(overlayView);
					contentLayout.removeView(contactsView);
		
					// オブジェクトクリア
		        	listView = null;
		        	overlayView = null;
		        	closeButton = null;
		        	contentLayout = null;
		        	contactList = null;
		        	adapter = null;
		        	handler = null;
        		}
            }
        });
    }

	static class WebViewPluginInterface {
	}
}
