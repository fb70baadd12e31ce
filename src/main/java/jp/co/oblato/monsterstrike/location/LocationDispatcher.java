/*
 * Defines the location contract used by the app: fetch state, coordinates, a separate check state,
 * and controls for cache, accuracy fallback, reset and restart. Each state carries an integer code
 * that the caller reads via getCode.
 */
package jp.co.oblato.monsterstrike.location;

import java.io.Closeable;

public interface LocationDispatcher extends Closeable {
    /**
     * Codes 0 to 2 for the checking phase, moved by startChecking and stopChecking in the base
     * helper.
     */
    public enum CheckState {

        NONE(0),
        WAIT(1),
        STOP(2);

        private final int code;

        CheckState(int code) { this.code = code; }

        public int getCode() { return this.code; }
    }

    /**
     * Codes at or above zero describe progress or results, negative ones describe failures.
     */
    public enum State {
        /**
         * 何もしていない or 初期化されていない
         */
        NONE(0),
        /**
         * GPS取得リクエスト出した or リクエストに応じてる状態
         */
        WAIT(1),
        /**
         * GPSの取得に成功した状態
         */
        SUCCESS(2),
        /**
         * GPS取得をやめた状態
         */
        STOP(3),
        /**
         * mock機能を検出した状態
         */
        USE_MOCK(4),
        /**
         * キャッシュしか取れなかった状態
         */
        CACHE_ONLY(5),
        /**
         * 今回は失敗、まだリトライの余地がある
         */
        ERROR(-1),
        /**
         * 端末が非対応
         */
        UNSUPPORTED(-2),
        /**
         * OSの設定が off
         */
        DISABLE(-3);

        /**
         * Value exposed through getCode.
         */
        private final int code;

        // negative codes are failures
        private final boolean failed;

        State(int code, boolean failed) {
            this.code = code;
            this.failed = failed;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Derives failed from the sign, so ERROR, UNSUPPORTED and DISABLE are the failed states.
         */
        State(int code) {
            this(code, code < 0);
        }
    }

    void setCacheEnabled(boolean flag);
    void setHighAccuracyFallback(boolean flag);
    void reset();
    void restart();
    /**
     * The base implementation returns 0.0 when no location is available for the current state.
     */
    double getLongitude();
    double getLatitude();
    State getState();
    CheckState getCheckState();
}
