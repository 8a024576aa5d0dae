/*
 * Switches which of its children are visible in order to show a loading, empty or error view, or
 * the ordinary content. Each state view is inflated from its layout id the first time it is needed
 * and added as a child that starts out GONE. show then walks every child and makes visible only
 * the target, or for content every child that is not a state view. The empty and error texts are
 * stored, written into the state view when it exists, and written again each time that state is
 * shown.
 */
package com.oblarix.core.widgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.oblarix.sdk.R;

/**
 * Shows one of four states over its own children: loading, empty, error (with a retry button) or
 * the content (the children given in the layout or added later). Each state view is inflated the
 * first time it is shown.
 */
public class LoadingLayout extends FrameLayout {
    private int mLoadingResId = R.layout.tins_core_tins_loading_layout_loading;
    private int mEmptyResId = R.layout.tins_core_tins_loading_layout_empty;
    private int mErrorResId = R.layout.tins_core_tins_loading_layout_error;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    /**
     * These are stored so that text set before the state view is inflated is still applied when
     * the view is first shown.
     */
    private String mEmptyText;
    private String mErrorText;
    private View.OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = inflateState(mLoadingResId);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = inflateState(mEmptyResId);
        }
        setText(mEmptyView, R.id.empty_text, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = inflateState(mErrorResId);
            // The button is wired once, at inflation. Its click reads mRetryListener at click
            // time, so a listener set later is still used. A layout without retry_button gets no
            // click handling.
            View retry = mErrorView.findViewById(R.id.retry_button);
            if (retry != null) {
                retry.setOnClickListener(v -> {
                    if (mRetryListener != null) {
                        mRetryListener.onClick(v);
                    }
                });
            }
        }
        // This runs on every show. A null text leaves whatever text the view already has.
        setText(mErrorView, R.id.error_text, mErrorText);
        show(mErrorView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Replaces the loading view's layout.
     */
    public void setLoading(@LayoutRes int id) {
        mLoadingResId = id;
        // The old view is removed and the field is cleared, so the next showLoading inflates the
        // new layout. A loading view that was visible disappears until it is shown again.
        mLoadingView = replaceState(mLoadingView);
    }

    /**
     * Replaces the empty view's layout.
     */
    public void setEmpty(@LayoutRes int id) {
        mEmptyResId = id;
        mEmptyView = replaceState(mEmptyView);
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        setText(mEmptyView, R.id.empty_text, text);
    }

    public String getMEmptyText() {
        return getEmptyText();
    }

    public void setMEmptyText(String text) {
        setEmptyText(text);
    }

    public void setErrorText(String text) {
        mErrorText = text;
        setText(mErrorView, R.id.error_text, text);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        setErrorText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setMRetryListener(View.OnClickListener listener) {
        setRetryListener(listener);
    }

    protected View inflateState(@LayoutRes int id) {
        // Inflating against this parent without attaching gives the view FrameLayout layout
        // params. It is hidden before addView, so it does not appear until show picks it.
        View view = LayoutInflater.from(getContext()).inflate(id, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private View replaceState(View old) {
        if (old != null) {
            removeView(old);
        }
        return null;
    }

    protected boolean isState(View view) {
        // The null check stops a null view from matching a state that has not been inflated yet,
        // whose field is also null.
        return view != null && (view == mLoadingView || view == mEmptyView || view == mErrorView);
    }

    /**
     * Shows the given state view and hides the others; null shows the content children.
     */
    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With a content child C and inflated loading L and error E, show(E) leaves only E
            // visible, and show(null) makes C visible and hides L and E.
            boolean visible = target == null ? !isState(child) : child == target;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private static void setText(View state, int id, String text) {
        // A state that is not inflated yet, or a null text, is skipped. The stored text is applied
        // when the state is next shown.
        if (state == null || text == null) {
            return;
        }
        View view = state.findViewById(id);
        // A missing id or a view that is not a TextView is silently ignored.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
