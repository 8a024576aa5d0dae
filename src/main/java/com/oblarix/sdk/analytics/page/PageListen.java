/*
 * Hooks the SDK into the activity lifecycle of every activity created after initialize has run. On
 * each creation it clears the picked-media holder, forces sensor landscape, measures the status
 * bar, initializes the payment helper and requests the game API URL. That request retries every
 * 555 ms on the current top activity until the configurator is ready. On resume it starts a
 * 15-second interval that refreshes the token and, while logged in, queries order history, then
 * shows the floating widget. Pause, stop and destroy each tear the widget down. One instance holds
 * a main-looper handler and a flag that guards registration.
 */
package com.oblarix.sdk.analytics.page;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oblarix.core.data_clzz.AuthInfo;
import com.oblarix.core.widgets.FakeStatusView;
import com.oblarix.sdk.dangle.KXF;
import com.oblarix.sdk.global_api.WorkGround;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.oblarix.sdk.tingle.Tingle;
import com.oblarix.sdk.utils.HttpImpl;
import com.oblarix.sdk.utils.RxTimer;
import com.oblarix.sdk.utils.pick_up_media.PickUpMediaHolder;
import com.oblarix.sdk.utils.trade.BargainHelperIpm;

import kotlin.Unit;

public class PageListen {

  private static final String TAG = "PageListen";

  /**
   * Bound to the main looper so the delayed retries in requestGameApiUrl run on the UI thread.
   */
  private final Handler mHandler;
  /**
   * Set by initialize so a second call cannot register a second set of callbacks, which would run
   * every hook twice.
   */
  private boolean isInit;

  private PageListen() {
    mHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * The JVM creates INSTANCE on the first call to get() while it initializes this holder class, so
   * creation is lazy and happens once.
   */
  private static final class SingleHolder {

    private static final PageListen INSTANCE = new PageListen();
  }

  public static PageListen get() {
    return SingleHolder.INSTANCE;
  }

  /**
   * Reached from pause, stop and destroy, so one activity going away can trigger this teardown up
   * to three times.
   */
  private void onHideFloating(Activity activity) {
    KXF.getInstance().onDestroy(activity);
  }

  /**
   * Creates the floating widget, then hints the user info, then asks the update event to show its
   * dialog, in that order.
   */
  private void onShowFloating(Activity activity) {
    Log.d(TAG, "onShowFloating: logInUser11= " + Tingle.userEvent().loginUserInfo());
    KXF.getInstance().onCreate();
    KXF.getInstance().hintUserInfo();

    Tingle.updateEvent().showDialog();
  }

  /**
   * Refreshes the token only once the configurator is ready, and it does so before the logout
   * check, so the refresh also runs for logged-out users.
   */
  private void queryWuYiConfig(Activity activity) {
    String tag = activity.getClass().getSimpleName();

    if (!Tingle.getConfigurator().isReady()) {
      LogUtils.dTag(TAG,
          "queryConfigConfig Configurator isReady : " + Tingle.getConfigurator().isReady());
      return;
    }
    // 刷新
    WorkGround.refreshToken();
    if (AuthInfo.isLoginOut()) {
      LogUtils.dTag(TAG, "queryConfigConfig isLoginOut: " + AuthInfo.isLoginOut());
      return;
    }
    // The second argument is true only when the activity's simple class name is exactly
    // "AuthActivity".
    BargainHelperIpm.getInstance().queryHistoryOrder(activity, tag.equals("AuthActivity"));
  }

  private void registerLifecycle() {
    Tingle.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        PickUpMediaHolder.getInstance().clear();
        Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
        // only set orientation landscape
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        FakeStatusView.computeStatusHeight(activity);
        BargainHelperIpm.getInstance().init(activity);
        requestGameApiUrl(activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
      }

      @Override
      public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
        // The return value is discarded here.
        HttpImpl.getInstance().isEmulator();

        // add interval
        RxTimer.getInstance()
            .interval(15000L, (i) -> {
              LogUtils.dTag(TAG, i + "---RxTimer");
              queryWuYiConfig(activity);
              return Unit.INSTANCE;
            });

        onShowFloating(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
        onHideFloating(activity);
      }

      @Override
      public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
        onHideFloating(activity);
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
        onHideFloating(activity);
      }
    });
  }

  /**
   * When the configurator is not ready, this reposts itself after 555 ms against the current top
   * activity, since the original may already be gone. It repeats with no limit until the
   * configurator is ready.
   */
  private void requestGameApiUrl(Activity activity) {
    if (Tingle.getConfigurator().isReady()) {
      WorkGround.getGameApi(activity);
    } else {
      // retry on the top activity until the configurator is ready
      mHandler.postDelayed(
          () -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555L
      );
    }
  }


  /**
   * Only the first call has an effect; later calls return at once.
   */
  public void initialize() {
    if (isInit) {
      return;
    }
    isInit = true;
    registerLifecycle();
  }
}
