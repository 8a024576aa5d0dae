package com.oblarix.sdk.album.ui

import android.os.Bundle
import android.view.View

import com.oblarix.core.TinBaseFragment
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.interfaces.AlbumPanelNode

/**
 * Hosts the album's pages (grid, previews) as its children and hands them its function bean.
 */
class AlbumPanel : TinBaseFragment(), AlbumPanelNode {

    companion object {
        @JvmStatic
        fun newInstance(): AlbumPanel {
            val fragment = AlbumPanel()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var functionBean: FunctionBean? = null

    fun setFunctionBean(functionBean: FunctionBean?) {
        this.functionBean = functionBean
    }

    override fun getFunctionBean(): FunctionBean? = functionBean

    override fun getLayoutId(): Int = R.layout.tingle_album_panel_layout

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        loadRootFragment(R.id.mContainer, AlbumFragment.newInstance())
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Closes the panel with its pages; a panel already closed stays so.
     */
    override fun finish() {
        if (isAdded) {
            pop()
        }
    }
}
