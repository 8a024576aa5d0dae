/*
 * Video source: its constructors build a FunctionVideoBean, chainable setters forward filters to
 * that bean, and it can open either the album panel or a simple video preview fragment with it.
 */
package com.oblarix.sdk.album.impl;

import androidx.fragment.app.FragmentManager;

import com.oblarix.core.TinBaseFragment;
import com.oblarix.sdk.album.bean.AlbumFile;
import com.oblarix.sdk.album.bean.Filter;
import com.oblarix.sdk.album.bean.FunctionVideoBean;
import com.oblarix.sdk.album.ui.AlbumSimpleVideoPreviewFragment;

import java.util.List;

public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    private AlbumSimpleVideoPreviewFragment mPreviewFragment;
	
	/**
	 * Starts from a given list of videos.
	 */
	public VideoAlbum(List<AlbumFile> videoList) {
		super();
		functionBean = new FunctionVideoBean();
		//默认  不使用相机
		functionBean.setUseCamera(false);
        functionBean.withVideoList(videoList);
	}

    /**
     * Starts with no video list, and the camera setting comes from the argument.
     */
    public VideoAlbum(boolean useCamera) {
	    super();

	    functionBean = new FunctionVideoBean();
	    functionBean.setUseCamera(useCamera);
    }

    /**
     * 设置过滤可见性
     *
     * @param visibility 可见性
     * @return 当前对象
     */
    public VideoAlbum filterVisibility(boolean visibility) {
        functionBean.filterVisibility(visibility);
        return this;
    }

    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        this.functionBean.videoTypeFilter(filter);
        return this;
    }

    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        this.functionBean.videoDurationFilter(filter);
        return this;
    }

    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        this.functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public void toVideoWithView(TinBaseFragment fragment) {
        // Closes any open panel and pops the preview from an earlier call, so only the newest
        // preview stays tracked.
        if (albumPanel != null) {
            albumPanel.finish();
        }

        if (mPreviewFragment != null) {
            mPreviewFragment.pop();
        }

        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);
        fragment.start(mPreviewFragment);
    }

    /**
     * This FragmentManager overload has an empty body, so opening goes through
     * execute(TinBaseFragment) or toVideoWithView.
     */
    @Override
    public void execute(FragmentManager fragmentManager) {

    }
}
