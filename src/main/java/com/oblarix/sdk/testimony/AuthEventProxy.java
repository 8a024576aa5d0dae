/*
 * Contract for setting and reading a user agreement flag, plus a login-state query.
 */
package com.oblarix.sdk.testimony;

public interface AuthEventProxy {

    void setUserIdeAgree(boolean isUserIdeAgree);

    boolean userIdeAgree();

    boolean isAuthLogin();

}
