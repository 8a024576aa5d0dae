/*
 * Holds the role fields in one process-wide instance: each setter stores or drops one key, and
 * roleInfo hands out a snapshot.
 */
package com.oblarix.sdk.semblance;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's current role, as UpLoadPartBean.submitting last reported it. GameParamDecrypt adds
 * roleInfo() to the params of every signed request; logging out clears it.
 */
public class GamePartDelegate {

    private final Map<String, String> mRoleInfo = new LinkedHashMap<>();

    private GamePartDelegate() {
    }

    public static GamePartDelegate getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * An empty or null value removes the key instead of storing it, so a cleared field drops out
     * of the params; synchronized like roleInfo and resetRoleInfo.
     */
    private synchronized void put(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mRoleInfo.remove(key);
        } else {
            mRoleInfo.put(key, value);
        }
    }

    public void roleInfoGid(String gid) {
        put("role_gid", gid);
    }

    public void roleInfoRoleName(String roleName) {
        put("role_name", roleName);
    }

    public void roleInfoLevel(String level) {
        put("role_level", level);
    }

    public void roleInfoServer(String serverName) {
        put("role_server", serverName);
    }

    public void roleInfoServerId(String serverId) {
        put("role_server_id", serverId);
    }

    public synchronized void resetRoleInfo() {
        mRoleInfo.clear();
    }

    /**
     * Returns a copy, so callers may iterate or change it while setters run; keys keep the order
     * they were first added in.
     */
    public synchronized Map<String, String> roleInfo() {
        return new LinkedHashMap<>(mRoleInfo);
    }

    /**
     * The JVM builds INSTANCE on the first getInstance call, once and thread-safely.
     */
    private static class LazyHolder {
        private static final GamePartDelegate INSTANCE = new GamePartDelegate();
    }
}
