/*
 * Payment callback that gives the inherited login hook an empty default, so implementers handle
 * only success and error.
 */
package com.oblarix.sdk.bargain.proxy;

import com.oblarix.sdk.testimony.proxy.TestimonyCallback;

public interface BargainListener extends TestimonyCallback {

  void success(String data);

  void error();

  @Override
  default void onLoginSuccess(String uid) {

  }

}
