/*
 * Base for album sources: subclasses put a function bean into functionBean, and execute opens an
 * AlbumPanel carrying it. The callback setters write into the bean and return this for chaining,
 * doing nothing while the bean is null. Dismissing a dialog clears the panel reference.
 */
package com.oblarix.sdk.album.impl;

import android.content.DialogInterface;

import com.oblarix.core.TinBaseFragment;
import com.oblarix.sdk.album.bean.FunctionBean;
import com.oblarix.sdk.album.interfaces.AlbumSource;
import com.oblarix.sdk.album.interfaces.FailedCallback;
import com.oblarix.sdk.album.interfaces.SuccessCallback;
import com.oblarix.sdk.album.ui.AlbumPanel;

public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {

    protected       T           functionBean;
    protected AlbumPanel albumPanel = null;

    public void execute(TinBaseFragment fragment) {
        // Finishes the panel from an earlier call before the field is overwritten, so starting
        // again does not leave the old panel open.
        if (albumPanel != null) {
            albumPanel.finish();
        }

        albumPanel = AlbumPanel.newInstance();
        albumPanel.setFunctionBean(functionBean);
        fragment.start(albumPanel);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.albumPanel = null;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback callback) {
        if (functionBean != null) {
            functionBean.setFailedCallback(callback);
        }

        return this;
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback callback) {
        if (functionBean != null) {
            functionBean.setSuccessCallback(callback);
        }

        return this;
    }

    public void useCamera() {
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }
}
