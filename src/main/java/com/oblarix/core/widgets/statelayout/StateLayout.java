/*
 * Extends LoadingLayout so that every state view it inflates gets a background colour, or no
 * background after setNoBackground(true). The retry button runs mRetryAction. The constructor
 * installs a single retry listener that reads mRetryAction when clicked, so the action can be set
 * or replaced at any time.
 */
package com.oblarix.core.widgets.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.oblarix.core.widgets.loading_layout.LoadingLayout;
import com.oblarix.sdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A LoadingLayout whose state views cover the content with a plain background (unless
 * setNoBackground(true)) and whose retry button runs mRetryAction.
 */
public class StateLayout extends LoadingLayout {
    private boolean mNoBackground = false;
    private Function0<Unit> mRetryAction;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRetryListener(v -> {
            if (mRetryAction != null) {
                mRetryAction.invoke();
            }
        });
    }

    public String getErrorTextEx() {
        return getMErrorText();
    }

    public void setErrorTextEx(String text) {
        setErrorText(text);
    }

    public void setNoBackground(boolean noBackground) {
        mNoBackground = noBackground;
        // This re-styles state views that are already inflated. Views inflated later get the
        // current setting through inflateState.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isState(child)) {
                applyBackground(child);
            }
        }
    }

    public Function0<Unit> getMRetryAction() {
        return mRetryAction;
    }

    public void setMRetryAction(Function0<Unit> action) {
        mRetryAction = action;
    }

    @Override
    protected View inflateState(@LayoutRes int id) {
        View view = super.inflateState(id);
        // This runs after the view is created and added. It replaces any background the state
        // layout declares itself.
        applyBackground(view);
        return view;
    }

    private void applyBackground(View state) {
        if (mNoBackground) {
            state.setBackground(null);
        } else {
            // This colour covers the content children behind the state view.
            state.setBackgroundResource(R.color.tins_core_tins_state_bg);
        }
    }
}
