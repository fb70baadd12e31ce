/*
 * Bridges a Cocos2d-x game to rectangle ads, keeping one AdfurikunRectangle per app id in static
 * maps that every bridge instance shares. initializeWithAppID creates the ad on the UI thread,
 * registers load and video delegates, and attaches one shared, hidden FrameLayout container to the
 * activity. The load methods, showAd and the frame methods look up the rectangle on the caller's
 * thread and then post the SDK or view work to the UI thread. SDK callbacks are re-posted to the
 * Cocos GL thread and passed to native methods. A bridge must be constructed first, because every
 * post is dropped while no activity is set.
 */
package jp.tjkapp.adfurikun.rectangle.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangle;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunRectangleActivityBridge {

	/**
	 * The int gravity arguments of setFrameGravity and setFitWidthFrame are compared with these
	 * ordinals (0, 1, 2). Any value that matches neither CENTER nor RIGHT/BOTTOM falls through to
	 * x = 0 or y = 0.
	 */
	public enum HorizontalGravity { LEFT, CENTER, RIGHT }
    public enum VerticalGravity { TOP, CENTER, BOTTOM }

	/**
	 * Each constructor overwrites this for all instances. Both post helpers test it for null and
	 * silently drop work while it is unset.
	 */
	private static Activity activity;

	/**
	 * state starts at 0, which equals none of these, so addRectangle neither resumes nor pauses a
	 * new rectangle until pause() or resume() has run.
	 */
	private static int resumedState = 1;
	private static int pausedState = 2;
	private static int destroyedState = 3;
	private static int state = 0;

    /**
     * Only addRectangle writes these. Frames applied later through setFrame or the gravity methods
     * are therefore not part of the rebuild the constructor performs.
     */
    private static int marginLeft = 0;
    private static int marginTop = 0;
    private static int width = 0;
    private static int height = 0;

    /**
     * Holds one rectangle per app id; adding the same id again replaces the old one. customParams
     * holds per-id parameters that wait for the next showAd.
     */
    private static HashMap rectangles = new HashMap<String, AdfurikunRectangle>();
    private static HashMap customParams  = new HashMap<String, HashMap<String, String>>();
	/**
	 * Only the most recently created id is remembered, so a rebuild after reset() restores just
	 * that one rectangle.
	 */
	private static String appId = null;

	/**
	 * One container is shared by all rectangles. addRectangle creates it lazily and leaves it
	 * hidden; showAd makes it visible.
	 */
	public static FrameLayout container = null;

	/**
	 * All state is static and shared by every bridge instance. After reset() the state is
	 * destroyedState, so constructing a new bridge re-creates the last rectangle from the saved
	 * appId and frame.
	 */
	public AdfurikunRectangleActivityBridge(Activity activity) {
		this.activity = activity;
		// The rebuild goes through initializeWithAppID, so it runs on the UI thread of the newly
		// supplied activity.
		if (state == destroyedState && appId != null) {
            initializeWithAppID(appId, marginLeft, marginTop, width, height);
		}
	}

	static Activity getActivity() { return activity; }

	static AdfurikunRectangle getRectangle(String appId) {
		return findRectangle(appId);
	}

	/**
	 * The entry is removed as it is returned, so stored parameters reach only one play call.
	 */
	static HashMap takeCustomParams(String appId) {
		return removeCustomParams(appId);
	}

	static Point getScreenSize(Activity activity) {
		return measureScreenSize(activity);
	}

	public void reset() {
        if (!rectangles.isEmpty()) {
			// removeAd removes entries from rectangles, so iterate over a copy of the keys
			for (Object key: rectangles.keySet().toArray()) {
                String id = (String) key;
                removeAd(id);
            }
            // removeAd already drops each rectangle entry; clearing here also discards custom
            // parameters that no showAd ever took.
            rectangles.clear();
            customParams.clear();
		}
		// Leaving the state at destroyedState is what makes the next constructor rebuild the
		// last rectangle.
		this.state = this.destroyedState;
	}

	/**
	 * Only the recorded state changes; existing rectangles are not paused. Only rectangles created
	 * later in addRectangle see this state.
	 */
	public void pause() {
		this.state = this.pausedState;
	}

	public void resume() {
		this.state = this.resumedState;
	}

	/**
	 * The lookup runs on the calling thread and the view work on the UI thread. Hiding the
	 * container hides it for every rectangle, not only this one.
	 */
	public static void disableAd(final String appId) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null && rectangle.getRectangleView() != null) {
			postToUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if (container != null) {
						View rectangleView = rectangle.getRectangleView();
						ViewGroup parent = (ViewGroup) rectangleView.getParent();
						if (parent != null) {
							parent.removeView(rectangleView);
						}
						rectangle.releaseRectangleView();
						AdfurikunRectangleActivityBridge.setContainerVisible(false);
					}
				}
			});
		}
	}

	static void createRectangle(String appId, int marginLeft, int marginTop, int width, int height) {
        addRectangle(appId, marginLeft, marginTop, width, height);
	}

	/**
	 * Does nothing unless the activity is a Cocos2dxActivity, so in any other activity the native
	 * callbacks never fire.
	 */
	static void postToGLThread(Activity activity, Runnable runnable) {
		postToCocosGLThread(activity, runnable);
	}

	static void setRectangleFrame(AdfurikunRectangle rectangle, int marginLeft, int marginTop, int width, int height) {
        layoutRectangleView(rectangle, marginLeft, marginTop, width, height);
	}

	static void setContainerVisible(boolean visible) {
		applyContainerVisibility(visible);
	}


	/**
	 * Each callback is re-posted to the Cocos GL thread so that the native handlers run there
	 * rather than on the thread the SDK called from.
	 */
	private static class AdfurikunRectangleLoadDelegate implements AdfurikunRectangleLoadListener {
		public AdfurikunRectangleLoadDelegate() { }
		@Override
		public void onRectangleLoadError(final AdfurikunMovieError error, final String appId) {
			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					// The error type crosses over as its ordinal, so the native side must keep the
					// same enum order.
					AdfurikunRectangleActivityBridge.onRectangleLoadError(appId, error.getErrorType().ordinal());
				}
			});
		}

		@Override
		public void onRectangleLoadFinish(AdfurikunRectangleAdInfo adfurikunRectangleAdInfo, final String appId) {

			// The rectangle is looked up when loading finishes. If it was removed in the meantime,
			// the native side gets an OTHER_ERROR load error instead of a finish.
			final AdfurikunRectangle rectangle = getRectangle(appId);

			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					if (rectangle != null) {
                        AdfurikunRectangleActivityBridge.onRectangleLoadFinish(appId);
					} else {
                        AdfurikunRectangleActivityBridge.onRectangleLoadError(appId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
					}
				}
			});
		}
	}

	/**
	 * Forwards the four playback events unchanged, except that an error is reduced to the ordinal
	 * of its type.
	 */
	private static class AdfurikunRectangleVideoDelegate implements AdfurikunRectangleVideoListener {
		public AdfurikunRectangleVideoDelegate() { }

		@Override
		public void onRectangleViewClicked(final String appId) {
			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					onRectangleClicked(appId);
				}
			});
		}

		@Override
		public void onRectangleViewPlayFail(final String appId, final AdfurikunMovieError error) {
			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					onRectanglePlayFail(appId, error.getErrorType().ordinal());
				}
			});
		}

		@Override
		public void onRectangleViewPlayFinish(final String appId, final boolean isAdInterrupted) {
			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					onRectanglePlayFinish(appId, isAdInterrupted);
				}
			});
		}

		@Override
		public void onRectangleViewPlayStart(final String appId) {
			postToGLThread(activity, new Runnable() {
				@Override
				public void run() {
					onRectanglePlayStart(appId);
				}
			});
		}
	}


    /**
     * Returns null for an unknown id, and every public operation that relies on this then does
     * nothing.
     */
    private static AdfurikunRectangle findRectangle(String appId) {
		if (rectangles.containsKey(appId)) {
			return (AdfurikunRectangle)rectangles.get(appId);
		}
		return null;
	}

    /**
     * With a zero frame the rectangle gets width and height 0 until a setFrame-family call sizes
     * it through changeAdSize.
     */
    public static void initializeWithAppID(final String appId) {
        postToUiThread(activity, new Runnable() {
            @Override
            public void run() {
                createRectangle(appId, 0, 0, 0, 0);
            }
        });
    }

    /**
     * The static frame fields and appId are updated only when the posted runnable runs, not when
     * this method returns.
     */
    public static void initializeWithAppID(final String appId, final int marginLeft, final int marginTop, final int width, final int height) {
        postToUiThread(activity, new Runnable() {
			@Override
			public void run() {
                createRectangle(appId, marginLeft, marginTop, width, height);
			}
		});
	}

    /**
     * Returns null when nothing is stored or the cast fails, and showAd then passes that null to
     * play.
     */
    private static HashMap removeCustomParams(String appId) {
        HashMap hashMap = null;
        try {
            if (customParams.containsKey(appId)) {
                hashMap = (HashMap)customParams.remove(appId);
            }
        } catch (Exception e) {
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Uses the decor view's laid-out size. Before the first layout pass it reports 0 x 0, so every
     * frame derived from it is zero-sized.
     */
    private static Point measureScreenSize(Activity activity) {
        Point point = new Point(0, 0);
        View rootView = activity.getWindow().getDecorView();
        point.set(rootView.getWidth(), rootView.getHeight());
        return point;
    }

    private static void addRectangle(final String appId, int marginLeft, int marginTop, int width, int height) {

		// Platform info is reported again on every creation, before the rectangle is constructed.
		AdfurikunSdk.setPlatformInfo("cocos","1.3.0");

		// addしてあるかどうかを調べる
		if (rectangles.containsKey(appId)) {
			AdfurikunRectangle rectangle = (AdfurikunRectangle)rectangles.get(appId);
			if (rectangle != null) {
                // The old rectangle is removed first so one id never holds two live ads.
                rectangle.remove();
				rectangles.remove(appId);
			}
		}

		final AdfurikunRectangle rectangle = new AdfurikunRectangle(activity, appId, width, height);

		// リスナーを設置する
		AdfurikunRectangleLoadDelegate adfurikunRectangleLoadDelegate = new AdfurikunRectangleLoadDelegate();
		rectangle.setAdfurikunRectangleLoadListener(adfurikunRectangleLoadDelegate);
		AdfurikunRectangleVideoDelegate adfurikunRectangleVideoDelegate = new AdfurikunRectangleVideoDelegate();
		rectangle.setAdfurikunRectangleVideoListener(adfurikunRectangleVideoDelegate);

		// 辞書に入れる
		rectangles.put(appId, rectangle);

		// 広告を表示するためのcontainerを用意する
		if (container == null) {
			container = new FrameLayout(activity);
		}

		// The view is only detached here, never added. layoutRectangleView adds it, so an ad
		// appears only after a setFrame-family call.
		View rectangleView = rectangle.getRectangleView();
		if (rectangleView != null) {
            ViewGroup parent = (ViewGroup)rectangleView.getParent();
            if (parent != null) {
                parent.removeView(rectangleView);
            }
        }

		// The margins go on the container, not the ad view, so the whole container is offset.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = marginLeft;
		params.topMargin = marginTop;

        // A view can have only one parent, so the shared container is detached before it is
        // re-attached to the current activity with the new margins.
        ViewGroup parent = (ViewGroup)container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }

		activity.addContentView(container, params);
		// The container stays hidden until showAd.
		applyContainerVisibility(false);
		if (state == resumedState) {
            rectangle.resume();
		}
		if (state == pausedState) {
            rectangle.pause();
		}

		// These saved values are what the constructor uses to rebuild after reset().
		AdfurikunRectangleActivityBridge.appId = appId;
		AdfurikunRectangleActivityBridge.marginLeft = marginLeft;
		AdfurikunRectangleActivityBridge.marginTop = marginTop;
		AdfurikunRectangleActivityBridge.width = width;
		AdfurikunRectangleActivityBridge.height = height;
	}

	public static void load(final String appId) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null) {
			postToUiThread(activity, new Runnable() {
				@Override
				public void run() {
					rectangle.load();
				}
			});
		}
	}

	/**
	 * The parameters are stored, if non-empty, for the next showAd; the load itself runs as a
	 * plain loadWithTimeout and does not use them.
	 */
	public static void loadWithCustomParam(String appId, HashMap<String, String> params, final float time) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null) {
			storeCustomParams(appId, params);
			postToUiThread(activity, new Runnable() {
				@Override
				public void run() {
					rectangle.loadWithTimeout(time);
				}
			});
		}
	}

	public static void loadWithTimeout(String appId, final float time) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null) {
			postToUiThread(activity, new Runnable() {
				@Override
				public void run() {
					rectangle.loadWithTimeout(time);
				}
			});
		}
	}

	/**
	 * The instanceof test also rejects null, so the explicit null check adds no case.
	 */
	private static void postToCocosGLThread(Activity activity, Runnable runnable) {
		if (activity != null && activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity)activity).runOnGLThread(runnable);
		}
	}
	private static void postToUiThread(Activity activity, Runnable runnable) {
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * These are implemented on the native side and are only called from runnables posted to the GL
	 * thread.
	 */
	public static native void onRectangleClicked(String appId);
	public static native void onRectanglePlayFail(String appId, int errorType);
	public static native void onRectanglePlayFinish(String appId, boolean isAdInterrupted);
	public static native void onRectanglePlayStart(String appId);

	public static native void onRectangleLoadError(String appId, int errorType);
	public static native void onRectangleLoadFinish(String appId);

    /**
     * Size goes to the rectangle through changeAdSize, and position goes to the container's
     * margins. The ad view is added to the container only if it has no parent, so repeated calls
     * do not add it twice.
     */
    private static void layoutRectangleView(AdfurikunRectangle rectangle, int marginLeft, int marginTop, int width, int height) {
        if (container != null) {
            rectangle.changeAdSize(width, height);

            View rectangleView = rectangle.getRectangleView();
            if (rectangleView != null && rectangleView.getParent() == null) {
                container.addView(rectangleView);
            }
            // The cast relies on the container having been attached with FrameLayout.LayoutParams
            // in addRectangle.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)container.getLayoutParams();
            params.leftMargin = marginLeft;
            params.topMargin = marginTop;
            // Rewrites left and top together while keeping the existing right and bottom margins.
            params.setMargins(marginLeft, marginTop, params.rightMargin, params.bottomMargin);
            container.setLayoutParams(params);
        }
    }

	/**
	 * Null or empty parameters are ignored, which leaves any earlier entry for the same id in
	 * place.
	 */
	private static void storeCustomParams(String appId, HashMap<String, String> params) {
		try {
			if (params != null && !params.isEmpty()) {
				customParams.put(appId, params);
			}
		} catch (Exception e) {
		}
	}

	private static void applyContainerVisibility(boolean visible) {
		if (container == null) {
			return;
		}
		// INVISIBLE keeps the container's layout space. bringToFront lifts it above content views
		// that were added after it.
		if (visible) {
			container.setVisibility(View.VISIBLE);
			container.bringToFront();
		} else {
			container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * disableAd only queues the detach, so remove() and the map removal run before the view leaves
	 * the container. removeAppId is called even for unknown ids.
	 */
	public static void removeAd(final String appId) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null) {
			// ここで disableAd が呼ばれる
			disableAd(appId);
			rectangle.remove();
			rectangles.remove(appId);
		}
		AdfurikunSdk.removeAppId(appId);
	}

	public static void setFrame(final String appId, final int marginLeft, final int marginTop, final int width, final int height) {
        final AdfurikunRectangle rectangle = findRectangle(appId);
        if (rectangle != null){
            postToUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    setRectangleFrame(rectangle, marginLeft, marginTop, width, height);
                }
            });
        }
	}

	/**
	 * Unlike the other operations, this calls the rectangle directly on the caller's thread.
	 */
	public static void setTrackingId(final String appId, final HashMap<String, String> params) {
		final AdfurikunRectangle rectangle = findRectangle(appId);
		if (rectangle != null){
            rectangle.setTrackingId(params);
        }
	}

	/**
	 * Custom parameters are taken at play time, so a loadWithCustomParam issued before this call
	 * supplies them.
	 */
	public static void showAd(final String appId) {
        final AdfurikunRectangle rectangle = findRectangle(appId);
        if (rectangle != null){
            postToUiThread(activity, new Runnable() {
                @Override
                public void run() {
                // containerを表示状態に設定する
                setContainerVisible(true);

                // ここで play が呼ばれる
                rectangle.play(takeCustomParams(appId));
                }
            });
		}
	}

    /**
     * Size and position are fractions of the screen. For example, with base 1280x720, image
     * 640x360 and screen 1920x1080, scale is 0.5, so the frame is 960x540; CENTER gives x = 960 -
     * 480 = 480 and y = 540 - 270 = 270, while RIGHT gives x = 960.
     */
    public static void setFrameGravity(final String appId, final float baseWidth, final float baseHeight, final float imageWidth, final float imageHeight, final int horizontal, final int vertical) {
        final AdfurikunRectangle rectangle = findRectangle(appId);
        if (rectangle != null){
            postToUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    float scale_x = imageWidth / baseWidth;
                    float scale_y = imageHeight / baseHeight;

                    Point point = getScreenSize(getActivity());
                    int width = (int)(point.x * scale_x);
                    int height = (int)(point.y * scale_y);

                    int x;
                    int y;

                    if (horizontal == HorizontalGravity.CENTER.ordinal()) {
                        x = (int)(point.x * 0.5 - width * 0.5);
                    } else if (horizontal == HorizontalGravity.RIGHT.ordinal()) {
                        x = point.x - width;
                    } else {
                        x = 0;
                    }

                    if (vertical == VerticalGravity.CENTER.ordinal()) {
                        y = (int)(point.y * 0.5 - height * 0.5);
                    } else if (vertical == VerticalGravity.BOTTOM.ordinal()) {
                        y = point.y - height;
                    } else {
                        y = 0;
                    }

                    setRectangleFrame(rectangle, x, y, width, height);
                }
            });
        }
    }

    /**
     * The width is always the full screen, and the height is the screen height scaled by the width
     * ratio. For example, base 1280, image 640 and screen 1920x1080 give 1920x540, and BOTTOM
     * places it at y = 1080 - 540 = 540.
     */
    public static void setFitWidthFrame(final String appId, final float baseWidth, final float imageWidth, final int vertical) {
        final AdfurikunRectangle rectangle = findRectangle(appId);
        if (rectangle != null){
            postToUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    float scale = imageWidth / baseWidth;

                    Point point = getScreenSize(getActivity());
                    int width = point.x;
                    int height = (int)(point.y * scale);

                    int x;
                    int y;

                    // x は常に 0
                    x = 0;

                    if (vertical == VerticalGravity.CENTER.ordinal()) {
                        y = (int)(point.y * 0.5 - height * 0.5);
                    } else if (vertical == VerticalGravity.BOTTOM.ordinal()) {
                        y = point.y - height;
                    } else {
                        y = 0;
                    }

                    setRectangleFrame(rectangle, x, y, width, height);
                }
            });
        }
    }

    /**
     * The flipped y is used directly as the top margin, so y is taken as the image's top edge in
     * bottom-up design coordinates. For example, base 1280x720, x = 320, y = 600, image 640x360
     * and screen 1920x1080 give screenY = 120, a frame of 960x540, activityX = 480 and activityY =
     * 1080 * 120 / 720 = 180.
     */
    public static void setConvertFrame(final String appId,
            final float baseWidth, final float baseHeight,
            final float x, final float y,
            final float imageWidth, final float imageHeight) {
        final AdfurikunRectangle rectangle = findRectangle(appId);
        if (rectangle != null) {
            postToUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // y座標を反転する
                    float screenY = baseHeight - y;

                    // デバイスのサイズを取得
                    Point point = getScreenSize(getActivity());

                    // 設計用解像度に対するイメージサイズの比率を算出
                    float ratioWidth  = imageWidth / baseWidth;
                    float ratioHeight = imageHeight / baseHeight;

                    // 比率にデバイスのサイズを掛けて変換
                    int imageByImageWidth = (int)(point.x * ratioWidth);
                    int imageByImageHeight = (int)(point.y * ratioHeight);

                    // 座標は対イメージでの倍率を算出し、デバイスのサイズを使って変換
                    int activityX = (int)(point.x * (x / baseWidth));
                    int activityY = (int)(point.y * (screenY / baseHeight));

                    setRectangleFrame(rectangle, activityX, activityY, imageByImageWidth, imageByImageHeight);
                }
            });
        }
    }
}
