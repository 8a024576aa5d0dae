/*
 * Row holder kept in the row view's tag. CommonListviewAdapter asks get for it, which reuses the
 * holder of a recycled row or inflates a new one. The setters find views through a per-row cache
 * and return the holder, so calls chain. The image setters hand URLs to the netUrl and netUrlNor
 * extensions.
 */
package com.oblarix.core.utils.listview_adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.oblarix.core.utils.netUrl
import com.oblarix.core.utils.netUrlNor

/**
 * Row holder of CommonListviewAdapter: keeps the row's views by id; every setter returns this.
 */
class ListviewViewHolder private constructor(val itemView: View) {
    /**
     * Lookups by id, filled on first use; since the holder lives in the row's tag, a recycled row
     * keeps its cache.
     */
    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        // A missing id is looked up again on every call. The cast to T is unchecked, so a wrong
        // view type or missing view fails only where the caller uses the result.
        var view = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: String?): ListviewViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ListviewViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setViewSelected(viewId: Int, selected: Boolean): ListviewViewHolder {
        getView<View>(viewId).isSelected = selected
        return this
    }

    fun setBgResource(viewId: Int, resId: Int): ListviewViewHolder {
        getView<View>(viewId).setBackgroundResource(resId)
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ListviewViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    /**
     * A null url is passed on as an empty string, as in the other two image setters.
     */
    fun setImageByUrl(viewId: Int, url: String?): ListviewViewHolder {
        getView<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setImageByUrl(viewId: Int, url: String?, placeHolder: Int): ListviewViewHolder {
        getView<ImageView>(viewId).netUrl(url ?: "", placeHolder)
        return this
    }

    fun setImageByNorUrl(viewId: Int, url: String?): ListviewViewHolder {
        getView<ImageView>(viewId).netUrlNor(url ?: "")
        return this
    }

    companion object {
        /** The holder of a recycled row, or a new row inflated from layoutId. */
        fun get(context: Context, convertView: View?, parent: ViewGroup, layoutId: Int): ListviewViewHolder {
            (convertView?.tag as? ListviewViewHolder)?.let { return it }
            // attachToRoot is false because ListView adds the row itself; parent still supplies
            // the layout params.
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            // Storing the holder in the tag is what lets get reuse it when ListView hands the row
            // back as convertView.
            return ListviewViewHolder(view).also { view.tag = it }
        }
    }
}
