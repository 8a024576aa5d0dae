/*
 * Collects payment order fields through chained setters, and startPaying turns them into a
 * PlayingParam that launches the payment screen. Fields start empty, except ext, which starts as
 * "$", and uid and token, which are read from AuthInfo when the builder is constructed.
 * startPaying sends logged-out users to login, then checks the fields, then enters
 * PaymentTinActivity only when the check passes.
 */
package com.oblarix.sdk.bargain.proxy;

import android.app.Activity;

import com.oblarix.core.data_clzz.AuthInfo;
import com.oblarix.core.data_clzz.play_param.PlayingParam;
import com.oblarix.core.utils.ToastView;
import com.oblarix.sdk.R;
import com.oblarix.sdk.bargain.PaymentTinActivity;
import com.blankj.utilcode.util.LogUtils;
import com.oblarix.sdk.tingle.Tingle;

public class BargainParamBuilder {

  private String mPayId = "";
  private String mOrder = "";
  private String mPayType = "";
  private String mMoney = "";
  private String mLevel = "";
  private String mRoleName = "";
  private String mRoleId = "";
  private String mServer = "";
  private String mInfo = "";
  /**
   * Starts as "$" rather than empty, and checkInfo never checks it.
   */
  private String mExt = "$";
  private String mExtV2 = "";
  /**
   * Read when the builder is constructed, so a later login is not reflected unless uId and token
   * are set explicitly.
   */
  private String mUId = AuthInfo.getUserid();
  private String mToken = AuthInfo.getToken();

  /**
   * When true, checkInfo skips every field check and returns "".
   */
  private boolean mOnlyQueryHistory = false;

  /**
   * Each later failing check overwrites res, so the message names the last missing field in check
   * order. For example, if PayId and Server are both empty, it returns "what is the Server".
   * PayType, Ext, ExtV2, UId and Token are not checked, and "" means everything passed.
   */
  private String checkInfo() {
    String res = "";

    PlayingParam param = this.create();
    if (param.isOnlyQueryHistory()) {
      return "";
    }

    if (param.getPayId().isEmpty()) {
      res = "what is the PayId";
    }

    if (param.getOrder().isEmpty()) {
      res = "what is the Order";
    }

    if (param.getMoney().isEmpty()) {
      res = "what is the Money";
    }

    if (param.getLevel().isEmpty()) {
      res = "what is the Level";
    }

    if (param.getRoleName().isEmpty()) {
      res = "what is the RoleName";
    }

    if (param.getRoleId().isEmpty()) {
      res = "what is the RoleId";
    }

    if (param.getInfo().isEmpty()) {
      res = "what is the Info";
    }

    if (param.getServer().isEmpty()) {
      res = "what is the Server";
    }

    LogUtils.d(res);
    return res;

  }

  /**
   * The arguments are positional and must keep the PlayingParam constructor's order; each call
   * builds a new snapshot of the current fields.
   */
  private PlayingParam create() {
    return new PlayingParam(
        this.mPayId,//String payId,
        this.mOrder,//String order,
        this.mPayType,//String payType,
        this.mMoney,//String money,
        this.mLevel,//String level,
        this.mRoleName, //String roleName,
        this.mRoleId, //String roleId,
        this.mInfo,// String info,
        this.mExt, //String ext,
        this.mExtV2,//String extV2,
        this.mServer,//String server,
        this.mUId, //String uId,
        this.mToken,//String token,
        this.mOnlyQueryHistory//Boolean onlyQueryHistory
    );
  }

  public BargainParamBuilder ext(String ext) {
    this.mExt = ext;
    return this;
  }

  public BargainParamBuilder extV2(String extV2) {
    this.mExtV2 = extV2;
    return this;
  }

  public BargainParamBuilder info(String info) {
    this.mInfo = info;
    return this;
  }

  public BargainParamBuilder level(String level) {
    this.mLevel = level;
    return this;
  }

  public BargainParamBuilder money(String money) {
    this.mMoney = money;
    return this;
  }

  public BargainParamBuilder onlyQueryHistory(boolean onlyQueryHistory) {
    this.mOnlyQueryHistory = onlyQueryHistory;
    return this;
  }

  public BargainParamBuilder order(String order) {
    this.mOrder = order;
    return this;
  }

  public BargainParamBuilder payId(String payId) {
    this.mPayId = payId;
    return this;
  }

  public BargainParamBuilder payType(String payType) {
    this.mPayType = payType;
    return this;
  }

  public BargainParamBuilder roleId(String roleId) {
    this.mRoleId = roleId;
    return this;
  }

  public BargainParamBuilder roleName(String roleName) {
    this.mRoleName = roleName;
    return this;
  }

  public BargainParamBuilder server(String server) {
    this.mServer = server;
    return this;
  }


  /**
   * A "" result comes back both when login is prompted and when payment is launched, so it does
   * not mean paid. A non-empty result is the missing-field message from checkInfo, and a generic
   * toast is shown alongside it.
   */
  public String startPaying(Activity activity) {
    if (Tingle.userEvent().isLogOut()) {
      // The login prompt receives the current pay listener, and no payment screen opens on this
      // call.
      Tingle.userEvent().onLogin(activity, Tingle.onPaying().getIPayListener());
      return "";
    }
    String info = checkInfo();
    if (info.length() > 0) {
      ToastView.toastHint(activity,
          Tingle.getContext().getString(R.string.tingle_the_oder_info_not_in_all)
      );
      return info;
    }
    PaymentTinActivity.entry(activity, this.create());
    return "";
  }

  public BargainParamBuilder token(String token) {
    this.mToken = token;
    return this;
  }

  public BargainParamBuilder uId(String uId) {
    this.mUId = uId;
    return this;
  }

}
