/*
 * Carries one payment request's fields, serialized by Gson under the wire names given in
 * @SerializedName. It also carries fixed app-name, platform and package values taken at
 * construction. orderInfo turns the object into JSON, and toMap parses that JSON back into a
 * string map. A separate flag, kept in ACache rather than in the object, records whether all
 * unconsumed Google Play history orders have been consumed; setIsGooglePayedConsumed writes it and
 * isGooglePayedAllConsumed reads it.
 */
package com.oblarix.core.data_clzz.play_param;

import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.oblarix.core.buffered.ACache;
import com.oblarix.core.tins_context.TinsContext;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关
 */
public class PlayingParam implements Serializable {
    public static final String TAG = "PlayingParam";
    @SerializedName("changeid")
    private String mPayId = "";
    @SerializedName("order")
    private String mOrder = "";
    @SerializedName("pay")
    private String mPayType = "";
    @SerializedName("money")
    private String mMoney = "";
    @SerializedName("level")
    private String mLevel = "";
    @SerializedName("rolename")
    private String mRoleName = "";
    @SerializedName("role_id")
    private String mRoleId = "";
    @SerializedName("server")
    private String mServer = "";
    @SerializedName("info")
    private String mInfo = "";
    @SerializedName("ext")
    private String mExt = "";

    @SerializedName("extV2")
    private String mExtV2 = "";
    @SerializedName("uid")
    private String mUId = "";
    @SerializedName("token")
    private String mToken = "";
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    @SerializedName("type")
    private final String mType = "android";

    @SerializedName("desc")
    private final String mDesc = TinsContext.getContext().getPackageName();

    @SerializedName("source")
    private final String mSource = "android";

    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    private static Map<String, String> toMap(String jsonStr) {
        Map<String, String> map = new HashMap<>();
        try {
            // Any failure is caught and printed, including a null parse result that makes putAll
            // throw, so the caller gets an empty map instead of an exception. Gson's string
            // adapter turns the JSON boolean onlyQueryHistory into "true" or "false".
            Map<String, String> mp = GsonUtils.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
            }.getType());
            map.putAll(mp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public PlayingParam(String orderId, String orderStr, String payType, String money, String gameLevel, String roleName, String roleId, String gameTime,
                        String ext, String extV2, String server, String uid, String token, boolean onlyQueryHistory) {
        this.mPayId = orderId;
        this.mOrder = orderStr;
        this.mPayType = payType;
        this.mMoney = money;
        this.mLevel = gameLevel;
        this.mRoleName = roleName;
        this.mRoleId = roleId;
        // The gameTime argument is stored in mInfo and sent under the name "info".
        this.mInfo = gameTime;
        this.mExtV2 = extV2;
        this.mExt = ext;
        this.mServer = server;
        this.mUId = uid;
        this.mToken = token;
        this.mOnlyQueryHistory = onlyQueryHistory;
    }

    public PlayingParam() {
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Unlike most getters here, getExt, getPayType, getToken and getUId return the raw field,
     * which is null if the constructor was given null.
     */
    public String getExt() {
        return mExt;
    }

    public String getExtV2() {
        return mExtV2 == null ? "" : mExtV2;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }

    public String getPayType() {
        return mPayType;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getSource() {
        return mSource;
    }

    public String getToken() {
        return mToken;
    }

    public String getType() {
        return mType;
    }

    public String getUId() {
        return mUId;
    }

    /**
     * 获取当前是否已经消耗完成所有的历史订单
     */
    public boolean isGooglePayedAllConsumed() {
        // A missing key comes back from ACache as the empty string, so before any write the null
        // branch is not taken and the result is false. Only a stored "1" gives true.
        String isGooglePayedAllConsumed = ACache.get().getAsString("isGooglePayedAllConsumed");
        Log.d(TAG, "isGooglePayedAllConsumed: " + isGooglePayedAllConsumed);
        return (isGooglePayedAllConsumed == null ? "1" : isGooglePayedAllConsumed).equals("1");
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    public String orderInfo() {
        // Gson skips the static TAG but includes the final constant fields, so the output also has
        // the keys appname, type, desc and source.
        return GsonUtils.toJson(this);
    }

    /**
     * 设置谷歌支付获取的未支付的历史订单是否全部消耗完成
     */
    public void setIsGooglePayedConsumed(boolean isComplete) {
        // The write runs on ArchTaskExecutor's disk I/O thread and this method returns at once, so
        // a read made right afterwards may still see the old value. true stores "1" and false
        // stores "0".
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> ACache.get().put("isGooglePayedAllConsumed", isComplete ? "1" : "0"));
    }

    public void setPayId(String payId) {
        this.mPayId = payId;
    }

    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public Map<String, String> toMap() {
        // Goes through JSON so that the keys match the serialized names; for example, mPayId
        // appears as "changeid".
        return toMap(orderInfo());
    }
}
