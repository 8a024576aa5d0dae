package com.oblarix.core.utils.callback;

/**
 * A callback kept in CallbackManager under a tag.
 */
public interface IGlobalCallback {
    void executeCallback(Object args);
}
