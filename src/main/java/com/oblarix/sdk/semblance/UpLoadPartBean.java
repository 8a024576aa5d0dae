/*
 * Collects a game role's name, server, level, gid, area and state through chained setters, then
 * uploads them to "/role" and logs an analytics event when the server replies. The state picks the
 * kind of report: createRole(), logIn() and upLoad() set it to "1", "2" and "3". submitting()
 * uploads only while a user is logged in. It also passes the same values to GamePartDelegate
 * before posting.
 */
package com.oblarix.sdk.semblance;

import android.app.Activity;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.oblarix.core.api_helper.HttpHelper;
import com.oblarix.core.api_helper.JavaResultHandlerImp;
import com.oblarix.core.data_clzz.AuthInfo;
import com.oblarix.core.data_clzz.AuthUser;
import com.blankj.utilcode.util.GsonUtils;
import com.oblarix.sdk.tingle.Tingle;
import com.oblarix.sdk.utils.AnalyticsEventUtil;

import java.util.Map;

public class UpLoadPartBean {

    private static final String TAG = "UpLoadPartBean";
    /**
     * State codes sent as the "state" value; only "1" changes which analytics event fires after
     * upload.
     */
    public static final String createRole = "1";
    public static final String login = "2";
    public static final String upLoad = "3";

    /**
     * These serialized names become the parameter keys posted to "/role".
     */
    @SerializedName("name")
    private String name = "";
    @SerializedName("server")
    private String server = "";
    @SerializedName("level")
    private String level = "";
    @SerializedName("gid")
    private String gid = "";
    @SerializedName("area")
    private String area = "";
    @SerializedName("state")
    private String state = "";

    /**
     * Gives "" when no user is logged in or the user's id is null.
     */
    private String userId() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        String userid = logInUser == null ? "" : logInUser.getUserid();
        if (userid == null) {
            return "";
        }
        return userid;
    }

    /**
     * Only a missing user maps to ""; a logged-in user's null token is returned as null.
     */
    private String userToken() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        return logInUser == null ? "" : logInUser.getToken();
    }

    public UpLoadPartBean createRole() {
        this.state = createRole;
        return this;
    }

    public String getArea() {
        return this.area == null ? "" : this.area;
    }

    public String getGid() {
        return this.gid == null ? "" : this.gid;
    }

    public String getLevel() {
        return this.level == null ? "" : this.level;
    }

    /**
     * Unlike the other getters, this can return null if setName(null) was called.
     */
    public String getName() {
        return this.name;
    }

    public String getServer() {
        return this.server == null ? "" : this.server;
    }

    public String getState() {
        return this.state == null ? "" : this.state;
    }

    public UpLoadPartBean logIn() {
        this.state = login;
        return this;
    }

    public UpLoadPartBean setArea(String area) {
        this.area = area;
        return this;
    }

    public UpLoadPartBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public UpLoadPartBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public UpLoadPartBean setName(String name) {
        this.name = name;
        return this;
    }

    public UpLoadPartBean setServer(String server) {
        this.server = server;
        return this;
    }

    public UpLoadPartBean setState(String state) {
        this.state = state;
        return this;
    }

    public void submitting(Activity activity) {
        // When logged out, this opens the login flow and uploads nothing in this call.
        if (Tingle.userEvent().isLogOut()) {
            Tingle.userEvent().onLogin(activity, null);
        } else {

            String json = GsonUtils.toJson(this);
            // The JSON round trip turns the fields into a map keyed by their serialized names,
            // e.g. state "1" becomes the entry "state" → "1".
            Map map = GsonUtils.fromJson(json, Map.class);

            //添加基础数据
            GamePartDelegate.getInstance().roleInfoGid(gid);
            GamePartDelegate.getInstance().roleInfoRoleName(name);
            GamePartDelegate.getInstance().roleInfoLevel(level);
            // area is passed as the server value and server as the server id.
            GamePartDelegate.getInstance().roleInfoServer(area);
            GamePartDelegate.getInstance().roleInfoServerId(server);

            HttpHelper.newInstance()
                    .url("/role")
                    .addParam(map)
                    .postString(null, true, new JavaResultHandlerImp<String>() {
                        // On failure the error message is only logged and no analytics event
                        // fires.
                        @Override
                        public void failure(com.oblarix.core.api_helper.Error error) {
                            super.failure(error);
                            Log.d(TAG, "onError: " + error.getMsg());
                        }

                        @Override
                        public void onResultRaw(String result) {
                            super.onResultRaw(result);
                            Log.d(TAG, "onResultRaw: ");
                            // state is read when the response arrives, so a change made to this
                            // object after submitting() affects which event fires.
                            if (createRole.equals(state)) {
                                AnalyticsEventUtil.getInstance().createRoleEvent();
                            } else {
                                try {
                                    // A level of "12" reports roleEvent(12); a non-numeric or
                                    // empty level throws here and no level event is sent.
                                    int roleLevel = Integer.parseInt(getLevel());
                                    AnalyticsEventUtil.getInstance().roleEvent(roleLevel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    public UpLoadPartBean upLoad() {
        this.state = upLoad;
        return this;
    }
}
