package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the market licensing library's licence checker (obfuscated name n), which no
 * registry serves. There is no licence server here, so every check is refused: a() calls the
 * callback back on the main thread with allow = false and no error, as a server saying "not
 * licensed" would. b() releases the checker; a refusal still pending is then dropped.
 */
public class n {
    private final q callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refuse = new Runnable() {
        public void run() {
            callback.a(false, false, null);
        }
    };

    public n(Context context, String packageName, q callback) {
        this.callback = callback;
    }

    /** Checks the licence; the answer comes later through the callback and is always a refusal. */
    public void a() {
        handler.post(refuse);
    }

    /** Releases the checker. */
    public void b() {
        handler.removeCallbacks(refuse);
    }
}
