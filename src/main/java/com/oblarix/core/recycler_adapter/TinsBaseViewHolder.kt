/*
 * Adds chainable setters to the adapter library's BaseViewHolder: each looks up a child view by
 * id, casts it to the widget type it needs, applies one change and returns this holder so a bind
 * step can chain calls. The text overloads differ in side effects, the image setters hand a
 * non-null URL to shared ImageView extensions, and the visibility helpers map a Boolean to a view
 * state.
 */
package com.oblarix.core.recycler_adapter

import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.oblarix.core.utils.JssSpannableString
import com.oblarix.core.utils.netUrl
import com.oblarix.core.utils.netUrlNor
import com.oblarix.core.utils.netVideoUrl
import com.oblarix.core.utils.safeRequestLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TinsBaseViewHolder(view: View) : BaseViewHolder(view) {

  //文本设置宜使用

  override fun setText(viewId: Int, strId: Int): TinsBaseViewHolder {
    // The id must name a TextView, or this cast throws.
    val view = getView(viewId) as TextView
    view.setText(strId)
    return this
  }

  //文本设置宜使用
  fun setText(viewId: Int, value: JssSpannableString?): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    view.text = value
    return this
  }
  fun setText(viewId: Int, value: SpannableString?): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    // Switches this view to software rendering before showing the spannable; the layer type stays
    // set when the holder is recycled for other rows.
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    view.text = value
    return this
  }

  //文本设置宜使用
  override fun setText(viewId: Int, value: CharSequence?): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    view.text = value
    return this
  }

  //文本设置宜使用
  fun setText(viewId: Int, value: String?): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    view.text = value
    // Unlike the other text overloads, this one also asks for a new layout pass after the text
    // changes.
    view.requestLayout()
    return this
  }
  //文本设置宜使用
  fun setHtmlText(viewId: Int, value: String?): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    // A null value is parsed as an empty string, so the view is cleared rather than the call
    // failing.
    view.text = Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, null, null)!!
    return this
  }

  //图片加载
  fun setImageNetUrl(viewId: Int, url: String?): TinsBaseViewHolder {
    val view = getView(viewId) as ImageView
    // A null URL reaches the extension as an empty string.
    view.netUrl(url ?: "")
    return this
  }

  //图片加载
  fun setImageNetUrlNor(viewId: Int, url: String?): TinsBaseViewHolder {
    val view = getView(viewId) as ImageView
    view.netUrlNor(url ?: "")
    return this
  }

  //图片加载
  fun setVideoNetUrl(viewId: Int, url: String?): TinsBaseViewHolder {
    val view = getView(viewId) as ImageView
    view.netVideoUrl(url ?: "")
    return this
  }

  //配置重写view requestLayout
  fun setViewRequestLayout(viewId: Int): TinsBaseViewHolder {
    val view = getView<View>(viewId)
    view.safeRequestLayout()
    return this
  }

  //配置view 显示与隐藏
  fun setViewVisible(viewId: Int, visible: Boolean): TinsBaseViewHolder {
    val view = getView<View>(viewId)
    // GONE takes the view out of layout, so its siblings move into its space.
    view.visibility = if (visible) View.VISIBLE else View.GONE
    return this
  }

  fun setViewVisible22(viewId: Int, visible: Boolean): TinsBaseViewHolder {
    val view = getView<View>(viewId)
    // INVISIBLE hides the view but keeps its space, so the row does not shift.
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    return this
  }


  //配置viewgravity
  fun setTextGravity(viewId: Int, gravity: Int): TinsBaseViewHolder {
    val view = getView(viewId) as TextView
    view.setGravity(gravity)
    return this
  }

  /**配置view选中与否
   */
  fun setViewSelect(viewId: Int, isSelected: Boolean): TinsBaseViewHolder {
    val view = getView<View>(viewId)
    view.setSelected(isSelected)
    return this
  }

  /**配置checkbox 选中与否
   */
  fun setCheckBoxChecked(viewId: Int, isChecked: Boolean): TinsBaseViewHolder {
    // The id must name a CheckBox; changing the checked state can fire a listener already attached
    // to it.
    val view = getView(viewId) as CheckBox
    view.setChecked(isChecked)
    return this
  }

  //配置view 显示与隐藏
  fun setJsVisible(viewId: Int, visible: Boolean): TinsBaseViewHolder {
    val view = getView<View>(viewId)
    // Same mapping as setViewVisible: false gives GONE.
    view.visibility = if (visible) View.VISIBLE else View.GONE
    return this
  }


}
