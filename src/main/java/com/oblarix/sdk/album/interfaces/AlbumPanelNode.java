package com.oblarix.sdk.album.interfaces;

import com.oblarix.sdk.album.bean.FunctionBean;

/**
 * The panel that hosts the album's pages: they read its function bean and close it.
 */
public interface AlbumPanelNode {

    FunctionBean getFunctionBean();

    void onBackPressed();

    void finish();
}
