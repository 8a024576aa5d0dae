package com.oblarix.sdk.gift_in.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One amount of an account type's "moneyList". A custom item (isCus) carries no fixed price:
 * the user enters an amount, which "/payRate" converts. The transient fields are local state.
 */
public class ChargeItem {

    @SerializedName("pay_id")
    private String pay_id;
    @SerializedName("name")
    private String name;
    @SerializedName("money")
    private String money;
    @SerializedName("usdMoney")
    private String usdMoney;
    @SerializedName("isCus")
    private boolean isCus;

    /**
     * Quantity of a fixed item; it starts at 1 and never goes below 0.
     */
    private transient int goods_num = 1;
    public transient String mCusMoney;
    public transient String mCusMoneyRate;
    public transient String mCusMoneyUnit;
    /**
     * Adapter position of the row last tapped, -1 before any tap.
     */
    public transient int ui_pos = -1;
    /**
     * The account type this item is chosen under; transient, so Gson never follows it back.
     */
    public transient ChargeBeanFameAccountType parent;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getUsdMoney() {
        return usdMoney;
    }

    public boolean isCus() {
        return isCus;
    }

    /**
     * True while no positive custom amount has been entered.
     */
    public boolean isCusMoneyZero() {
        try {
            return mCusMoney == null || Double.parseDouble(mCusMoney) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public String payId() {
        return pay_id == null ? "" : pay_id;
    }

    /**
     * Price label of the row: the fixed price, or the entered custom amount, with the currency
     * of the account type.
     */
    public String onMoney() {
        String unit = parent == null || parent.getCurrency() == null ? "" : parent.getCurrency();
        if (isCus()) {
            return isCusMoneyZero() ? "" : mCusMoney + unit;
        }
        return (money == null ? "" : money) + unit;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = Math.max(goods_num, 0);
    }

    public String getGoodsNum() {
        return goodsNumText();
    }

    /**
     * A typed quantity; text that is no whole number leaves the quantity as it was.
     */
    public void setGoodsNum(String goodsNum) {
        try {
            setGoods_num(Integer.parseInt(goodsNum.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            // keep the current quantity
        }
    }

    public String goodsNumText() {
        return String.valueOf(goods_num);
    }
}
