/*
 * Callback contract whose single method lets an implementer react to a login exit.
 */
package com.oblarix.sdk.testimony.proxy;

public interface TestimonyExit {

    void onLoginExit();
}
