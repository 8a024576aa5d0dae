/*
 * Fills a RecyclerView in onCreate with CountryUtils' regions for the app language, so w,
 * anchorHeight and mCurrentCountryCode must be set before the popup is shown; a row click passes
 * its region to callback and dismisses.
 */
package com.oblarix.sdk.utils.country_code

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.library.xpopup.core.CenterPopupView

/**
 * Region picker of the mobile number screens: lists every region with its dialling code, marks
 * mCurrentCountryCode, and hands the picked one to callback. w is the popup width (that of the
 * number row), anchorHeight the list height; 0 keeps the defaults.
 */
class CountryCodePanelPop(context: Context) : CenterPopupView(context) {

    var w: Int = 0
    var anchorHeight: Int = 0
    var mCurrentCountryCode: CountryCodingV2? = null
    var callback: ((CountryCodingV2) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.tingle_dialog_country_picker_pop

    /**
     * A positive w sets both the max width and the popup width; 0 or less falls back to
     * CenterPopupView's values.
     */
    override fun getMaxWidth(): Int = if (w > 0) w else super.getMaxWidth()

    override fun getPopupWidth(): Int = if (w > 0) w else super.getPopupWidth()

    override fun onCreate() {
        super.onCreate()
        val list = CountryUtils.getCountryList(LanguageUtils.getAppContextLanguage())
        val rv = findViewById<RecyclerView>(R.id.rv_country) ?: return
        rv.layoutParams?.let {
            // Without anchorHeight the list takes 60% of the screen height, e.g. a 2000 px screen
            // gives 1200 px; the params are set back so the new height is applied.
            it.height = if (anchorHeight > 0) anchorHeight else (ScreenUtils.getScreenHeight() * 0.6f).toInt()
            rv.layoutParams = it
        }
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = CountryAdapter(list)
        // CountryCodingV2 has no equals of its own and the list is rebuilt on each call, so
        // matching is by ISO code; -1 (no current region or no match) leaves the list at the top.
        val selected = list.indexOfFirst { it.code == mCurrentCountryCode?.code }
        if (selected >= 0) rv.scrollToPosition(selected)
    }

    private inner class CountryAdapter(val list: List<CountryCodingV2>) :
        RecyclerView.Adapter<CountryHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
            return CountryHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.tingle_item_country, parent, false))
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: CountryHolder, position: Int) {
            val item = list[position]
            holder.name.text = item.name
            holder.code.text = item.dialCode
            // Set on every bind, as a recycled row would otherwise keep the selected state of its
            // last region.
            holder.itemView.isSelected = item.code == mCurrentCountryCode?.code
            holder.itemView.setOnClickListener {
                callback?.invoke(item)
                dismiss()
            }
        }
    }

    private class CountryHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a missing id fail at once when the holder is built.
         */
        val name: TextView = view.findViewById<TextView>(R.id.tv_name)!!
        val code: TextView = view.findViewById<TextView>(R.id.tv_code)!!
    }
}
