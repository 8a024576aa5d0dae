package com.oblarix.core.bargains;

/**
 * Callback for a verification result and for dialog visibility changes.
 */
public interface OnBargainResultListener {
    /**
     * 验证结果
     *
     * @param status  验证状态
     * @param message 返回信息
     */
    void onResult(boolean status, String message);

    void onVanish();

    void onShowDialog(boolean dismiss);
}
