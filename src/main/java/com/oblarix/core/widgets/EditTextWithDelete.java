/*
 * Shows a clear icon at the end of an input field while the field has focus and text, and empties
 * the field when that icon is tapped. The constructor reads the icon and its size from attributes,
 * falling back to a bundled drawable and 18dp, then installs a text watcher. That watcher,
 * onFocusChanged and the constructor itself all call updateDeleteIcon, which swaps only the end
 * compound drawable. afterTextChanged passes the whole current text to the callback given to
 * setOnAfterTextChanged. onTouchEvent clears the text when a touch is released over the icon.
 */
package com.oblarix.core.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.oblarix.sdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An input field with a clear icon at its end: the icon shows while the field has focus and text,
 * and a tap on it empties the field.
 */
public class EditTextWithDelete extends AppCompatEditText {
    private final Drawable mDeleteIcon;
    private Function1<? super String, Unit> mOnAfterTextChanged;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDelete);
        Drawable icon = t.getDrawable(R.styleable.EditTextWithDelete_g_edit_icon_end);
        // The default size is 18dp rounded to whole pixels: at a density of 2.75, 18 * 2.75 + 0.5
        // = 50 px.
        int size = t.getDimensionPixelSize(R.styleable.EditTextWithDelete_g_edit_icon_size,
                (int) (18 * context.getResources().getDisplayMetrics().density + 0.5f));
        t.recycle();
        if (icon == null) {
            icon = ContextCompat.getDrawable(context, R.drawable.tins_core_tins_edit_delete);
        }
        mDeleteIcon = icon;
        // setCompoundDrawablesRelative draws a drawable at the bounds it already has, so without
        // this call the icon would have empty bounds.
        mDeleteIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the icon appears with the first typed character and goes
                // away when the last one is deleted.
                updateDeleteIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOnAfterTextChanged != null) {
                    mOnAfterTextChanged.invoke(s.toString());
                }
            }
        });
        // Text set from XML arrives in the super constructor, before the watcher exists, so the
        // icon state for it is set here.
        updateDeleteIcon();
    }

    /**
     * The field that holds the text (this view).
     */
    public EditTextWithDelete getEditor() {
        return this;
    }

    public String getTextString() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setOnAfterTextChanged(Function1<? super String, Unit> listener) {
        mOnAfterTextChanged = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // The hit area is measured from the right edge. With a width of 300, paddingEnd 16 and a
        // 50 px icon, a release at x >= 234 clears the field. Returning true consumes that event.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - end.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateDeleteIcon() {
        // The field is assigned only near the end of the constructor, so any call that arrives
        // earlier does nothing.
        if (mDeleteIcon == null) {
            return;
        }
        Drawable[] d = getCompoundDrawablesRelative();
        Drawable end = hasFocus() && length() > 0 ? mDeleteIcon : null;
        // The start, top and bottom drawables are kept, and they are reset only when the end slot
        // actually changes.
        if (d[2] != end) {
            setCompoundDrawablesRelative(d[0], d[1], end, d[3]);
        }
    }
}
