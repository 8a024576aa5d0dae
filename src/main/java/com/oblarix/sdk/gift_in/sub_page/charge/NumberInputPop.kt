/*
 * Pre-fills one number field for a charge item, limits what it accepts and reads the result. The
 * caller sets mSelectedItem and mType before showing the pop and reads text after it closes.
 */
package com.oblarix.sdk.gift_in.sub_page.charge

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeItem
import com.oblarix.sdk.library.xpopup.core.CenterPopupView

/**
 * Number entry for a charge item: its quantity when mType is "GoodsNum", else a custom amount.
 * text holds what was confirmed, or "" when the pop was closed without confirming.
 */
class NumberInputPop(context: Context) : CenterPopupView(context) {

    var mSelectedItem: ChargeItem? = null
    var mType: String = ""
    var text: String = ""
        private set

    override fun getImplLayoutId(): Int = R.layout.tingle_cus_money_input_pop

    override fun onCreate() {
        super.onCreate()
        val mInput = findViewById<EditText>(R.id.et_input)
        val mTitle = findViewById<TextView>(R.id.mTitleTxt)
        if (mType == "GoodsNum") {
            mTitle?.setText(R.string.tingle_charge_input_num)
            // Quantities take digits only, while the custom amount below also allows a decimal
            // point, such as 12.5.
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER
            mInput?.setText(mSelectedItem?.goodsNumText() ?: "")
        } else {
            mTitle?.setText(R.string.tingle_charge_input_money)
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // An item with no amount entered yet, or no item at all, opens with an empty field.
            mInput?.setText(mSelectedItem?.mCusMoney ?: "")
        }
        // Puts the cursor after the pre-filled value, so typing continues it.
        mInput?.setSelection(mInput.text.length)
        findViewById<TextView>(R.id.mSureTv)?.setOnClickListener {
            // Trimmed, so " 3 " is confirmed as "3"; an empty field confirms "".
            text = mInput?.text?.toString()?.trim() ?: ""
            dismiss()
        }
    }
}
