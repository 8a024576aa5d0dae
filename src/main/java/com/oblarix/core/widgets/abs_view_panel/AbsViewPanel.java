package com.oblarix.core.widgets.abs_view_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * One panel of a stack shown inside mParentView. The layout is inflated into mContentView when the
 * panel is built; initView runs when it is added. addToParent(proxy) shows it as the first panel
 * under a host, addToParent(view) pushes it over the panel that owns that view. removeFromParent
 * takes it off and shows the panel underneath again (or, for the first panel, closes the host's
 * stack); removeAllFromParent takes off this panel and every panel under it.
 */
public abstract class AbsViewPanel implements ViewPanelProxy {
    protected Context mContext;
    protected ViewGroup mParentView;
    protected ViewPanelView mContentView;
    /** The host this panel was added under: the panel underneath, or the first panel's host. */
    private ViewPanelProxy mParentProxy;
    private boolean mAdded = false;

    public AbsViewPanel(Context context, ViewGroup mParentView) {
        this.mContext = context;
        this.mParentView = mParentView;
        this.mContentView = new ViewPanelView(context);
        this.mContentView.mCurrentProxy = this;
        LayoutInflater.from(context).inflate(getLayoutId(), mContentView, true);
    }

    public abstract int getLayoutId();

    /**
     * Binds the views of mContentView; runs each time the panel is added.
     */
    public abstract void initView();

    public Context getMContext() {
        return mContext;
    }

    public ViewPanelView getMContentView() {
        return mContentView;
    }

    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows this panel; mPreView is the panel view it was pushed over (null for the first panel).
     */
    public void enterInAnim(ViewPanelView mPreView) {
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel underneath again when this one is taken off.
     */
    public void exitAnim() {
        if (mContentView.mPreView != null) {
            mContentView.mPreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the content view from its parent.
     */
    public void onRemove() {
        mParentView.removeView(mContentView);
    }

    @Override
    public void addToParent(ViewPanelProxy proxy) {
        attach(proxy, null);
    }

    @Override
    public void addToParent(ViewPanelView view) {
        attach(view == null ? null : view.mCurrentProxy, view);
    }

    private void attach(ViewPanelProxy proxy, ViewPanelView preView) {
        mParentProxy = proxy;
        mAdded = true;
        mContentView.mPreView = preView;
        mParentView.addView(mContentView, layoutParams());
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(this);
        }
        initView();
        enterInAnim(preView);
    }

    @Override
    public void removeFromParent() {
        if (!mAdded) {
            return;
        }
        ViewPanelProxy proxy = detach();
        exitAnim();
        onRemove();
        if (proxy != null) {
            if (mContentView.mPreView != null) {
                proxy.onReViews();
            } else {
                proxy.removeAllFromParent();
            }
        }
    }

    @Override
    public void removeAllFromParent() {
        if (!mAdded) {
            return;
        }
        ViewPanelProxy proxy = detach();
        onRemove();
        if (proxy != null) {
            proxy.removeAllFromParent();
        }
    }

    private ViewPanelProxy detach() {
        mAdded = false;
        ViewPanelProxy proxy = mParentProxy;
        mParentProxy = null;
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().removeObserver(this);
        }
        return proxy;
    }

    /**
     * When the host screen is destroyed, the panel is taken off without calling back into it.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            mParentProxy = null;
            removeAllFromParent();
        }
    }
}
