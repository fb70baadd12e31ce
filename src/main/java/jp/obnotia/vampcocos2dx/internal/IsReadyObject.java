/*
 * One-shot latch: the first setReady call fixes the ready value and wakes any thread blocked in
 * waitForReady; later calls are ignored, and isReady reports false until then.
 */
package jp.obnotia.vampcocos2dx.internal;

public final class IsReadyObject {

    private boolean ready = false;
    private boolean resolved = false;
    private boolean waiting = false;

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void setReady(boolean ready) {
        // Resolution happens once, so setReady(true) followed by setReady(false) leaves ready
        // true.
        if (resolved) {
            return;
        }
        this.ready = ready;
        resolved = true;

        if (waiting) {
            notifyAll();
        }
    }

    public synchronized void waitForReady() {
        if (resolved) {
            return;
        }

        try {
            waiting = true;
            while (!resolved) {
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
