/*
 * Kotlin extensions for views: inflating a layout against a parent, requesting layout without
 * disturbing a layout already pending up the tree, and showing or hiding a view with a fade or
 * slide. Each show or hide helper accepts a null receiver and returns early if the view already
 * has the target visibility. Otherwise it sets the visibility and starts a one-off alpha or
 * translate animation lasting duration milliseconds, 500 by default. fillAfter keeps each
 * animation's last frame applied until another animation replaces it.
 */
package com.oblarix.core.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * The parent supplies layout params; with attachedToRoot false the inflated view is returned
 * unattached and the caller must add it.
 */
fun ViewGroup.inflate(
    layoutId: Int,
    attachedToRoot: Boolean = false
): View = LayoutInflater.from(context).inflate(layoutId, this, attachedToRoot)

/**
 * During this view's own layout pass a request is safe only if none is pending; otherwise every
 * ancestor is checked, and any ancestor with a pending layout makes it unsafe.
 */
fun View.isSafeToRequestDirectly(): Boolean {
    if (isInLayout) {
        return !isLayoutRequested
    }

    var invalidOperInLayout = false
    var p = parent
    while (p != null) {
        if (p.isLayoutRequested) {
            invalidOperInLayout = true
            break
        }
        p = p.parent
    }

    return !invalidOperInLayout
}

fun View.safeRequestLayout() {
    if (isSafeToRequestDirectly()) {
        requestLayout()
    } else {
        // Posting defers the request to a later message-loop turn, so it is not issued while an
        // ancestor's layout is pending.
        post { requestLayout() }
    }
}

fun View?.visibleAlphaAnimation(duration: Long = 500) {

    if (this == null) return
    if (this.visibility == View.VISIBLE) return

    this.visibility = View.VISIBLE

    AlphaAnimation(0.0f, 1.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.goneAlphaAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.GONE) return

    // The fade starts before visibility is set to GONE, the reverse of the order the show helpers
    // use.
    AlphaAnimation(1.0f, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }

    this.visibility = View.GONE
}

fun View?.visibleFromRightAnimation(duration: Long = 500) {

    if (this == null) return
    if (this.visibility == View.VISIBLE) return

    this.visibility = View.VISIBLE

    // RELATIVE_TO_SELF 1.0 is one own width, so a 300 px wide view starts 300 px to the right and
    // slides into place.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.visibleFromLeftAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.VISIBLE) return

    this.visibility = View.VISIBLE

    // A start of -1.0 places the view one own width to the left before it slides in.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.goneToRightAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.GONE) return

    // Unlike the fade-out, visibility is set to GONE before the slide starts.
    this.visibility = View.GONE

    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }

}

fun View?.goneToLeftAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.GONE) return

    this.visibility = View.GONE

    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.visibleVerticalTranAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.VISIBLE) return

    this.visibility = View.VISIBLE

    // A vertical start of -1.0 is one own height above, so a 120 px tall view slides down 120 px
    // into place.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.visibleVerticalTranBottomAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.VISIBLE) return

    this.visibility = View.VISIBLE

    // Starts one own height below its place and slides up.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.goneVerticalTranAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.GONE) return

    this.visibility = View.GONE

    // Ends one own height above its place.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}

fun View?.goneVerticalTranBottomAnimation(duration: Long = 500) {
    if (this == null) return
    if (this.visibility == View.GONE) return

    this.visibility = View.GONE

    // Ends one own height below its place.
    TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f).apply {
        this.duration = duration
        this.fillAfter = true
    }.also {
        this.startAnimation(it)
    }
}
