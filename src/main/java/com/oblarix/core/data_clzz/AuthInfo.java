/*
 * Keeps the logged-in user and a list of previously used accounts, storing both as JSON through
 * SpUtils and caching the current user in AuthInfoHolder. isLoginOut restores the cached user from
 * storage on demand, and getToken and getUserid call it first so they still work after a restart;
 * getUsername reads only the cache. saveLogInUser updates the cache and storage together and, for
 * a non-null user, merges that user into the account list via setAccount. exitLogin is
 * saveLogInUser(null), which clears the stored user but leaves the account list.
 */
package com.oblarix.core.data_clzz;

import android.util.Log;

import com.oblarix.core.utils.SpUtils;
import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录相关的数据
 */
public class AuthInfo {
    private static final String TAG = "AuthInfo";
    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
    /**
     * 存储用户信息中的uuid字段
     */
    private static final String UUID = "uuid";

    /**
     * 存储账号
     */
    private static final String ACCOUNT = "account";
    /**
     * 登入用户信息
     */
    private static final String LOG_IN_USER = "AuthUser";

    /**
     * 存储游客登录的uuid
     */
    public static String getUuid() {
        return SpUtils.getInstance().getCustomAppProfile(UUID);
    }

    /**
     * 退出登录
     */
    public static void exitLogin() {
        saveLogInUser(null);
    }

    /**
     * 获取登录账号列表
     */
    public static List<AuthUser> getAccountList() {
        // Always returns a fresh mutable list. A missing or unparsable stored value leaves it
        // empty, and the parse error is only printed.
        List<AuthUser> list = new ArrayList<>();
        String customAppProfile = SpUtils.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            // TypeBuilder builds the List<AuthUser> type so Gson creates AuthUser elements rather
            // than generic maps.
            List<AuthUser> authUsers = GsonUtils.fromJson(customAppProfile, TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType().build());
            if (authUsers != null) {
                list.addAll(authUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取登入用户信息
     */
    public static AuthUser getLogInUser() {
        return AuthInfoHolder.getInstance().getLogInUser();
    }

    public static String getToken() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser user = AuthInfoHolder.getInstance().getLogInUser();
        if (user == null) return "";
        return user.getToken();
    }

    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser user = AuthInfoHolder.getInstance().getLogInUser();
        if (user == null) {
            return "";
        }
        return user.getUserid();
    }

    public static String getUsername() {
        // There is no isLoginOut call here, so this returns empty until something has loaded the
        // user into the cache, even if one is saved.
        AuthUser user = AuthInfoHolder.getInstance().getLogInUser();
        if (user == null) {
            return "";
        }
        return user.getUser();
    }

    public static boolean isLoginOut() {
        // Reloads only while the cache is empty, so each call made while logged out rereads and
        // reparses the stored JSON. After exitLogin the stored value is the empty string, which
        // parses to no user, so the result stays true.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            String customAppProfile = SpUtils.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                AuthInfoHolder.getInstance().setLogInUser(GsonUtils.fromJson(customAppProfile, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AuthInfoHolder.getInstance().getLogInUser() == null;
    }

    /**
     * 存储登入用户信息
     */
    public static void saveLogInUser(AuthUser authUser) {
        AuthInfoHolder.getInstance().setLogInUser(authUser);
        // Checks the cache just set, so a null user clears the stored user while the stored
        // account list is kept.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            //清空数据
            SpUtils.getInstance().addCustomAppProfile(LOG_IN_USER, "");
        } else {
            //更新列表数据
            if (authUser != null) {
                setAccount(authUser);
            }
            SpUtils.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(authUser));
        }
    }

    /**
     * 设置并排序 账号列表
     */
    private static void setAccount(AuthUser user) {
        if (user == null) return;
        ArrayList<AuthUser> authUsers = new ArrayList<>(getAccountList());
        // The timestamp is set on the caller's own object before it is stored, so the caller sees
        // the new time too.
        user.setLastLogInTime(System.currentTimeMillis());
        int index = -1;
        for (int i = 0; i < authUsers.size(); i++) {
            AuthUser authUser = authUsers.get(i);
            //判断重复账号数据
            if (authUser.toString().equals(user.toString())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            authUsers.set(index, user);
        } else {
            authUsers.add(user);
        }
        Log.d(TAG, "setAccount: " + authUsers.size());
        // AuthUser.order decides the order in which the list is stored.
        SpUtils.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(authUsers)));
    }

    /**
     * 设置并排序 账号列表
     */
    public static void setAccounts(List<AuthUser> authUsersBase) {
        // Copies the input so AuthUser.order works on its own list, then overwrites the stored
        // list without touching the current user.
        List<AuthUser> authUsers = new ArrayList<>(authUsersBase);
        SpUtils.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(authUsers)));
    }

    /**
     * 存储游客登录的uuid
     */
    public static void setUuid(String uuid) {
        // A null uuid is ignored, which keeps any earlier stored value.
        if (uuid == null) {
            return;
        }
        SpUtils.getInstance().addCustomAppProfile(UUID, uuid);
    }
}
