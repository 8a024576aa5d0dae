package com.oblarix.core.utils.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide callbacks by tag: one part registers, another fetches and runs it when its event
 * happens.
 */
public final class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();
    private final Map<Object, IGlobalCallback> mCallbacks = new HashMap<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the callback under the tag, replacing any callback already there.
     */
    public synchronized CallbackManager addCallback(Object tag, IGlobalCallback callback) {
        mCallbacks.put(tag, callback);
        return this;
    }

    public synchronized void removeCallback(Object tag) {
        mCallbacks.remove(tag);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCallback(Object tag) {
        return (T) mCallbacks.get(tag);
    }
}
