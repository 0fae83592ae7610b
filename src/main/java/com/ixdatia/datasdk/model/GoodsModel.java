/*
 * Holds a goods list response, extending BaseModel, with a payment flag string and a list of
 * GoodsBean entries. Each GoodsBean is a plain record of price, coin and course fields. Its only
 * derived value is getGive_txt, which builds a display line from the bonus coin count and the
 * extra gift texts instead of returning the stored list.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import java.util.List;

public class GoodsModel extends BaseModel {


    private String apple_pay;
    private List<GoodsBean> goods;

    public String getApple_pay() {
        return apple_pay;
    }

    public void setApple_pay(String apple_pay) {
        this.apple_pay = apple_pay;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * One purchasable item; coin amounts such as gold and gold_give arrive as strings, while yuan
     * is an int.
     */
    public static class GoodsBean {

        private String id;
        private String gold;
        private String product_id;
        private int yuan;
        private String gold_ori;
        private String gold_give;
        private List<String> give_txt;
        private String uid;
        private String welfare_gold;
        private String course_id;
        private String course_title;
        private String purchased_date;
        private String received_date;
        /**
         * Stays 0 when the source sets no type.
         */
        private int type = 0;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }


        public int getYuan() {
            return yuan;
        }

        public void setYuan(int yuan) {
            this.yuan = yuan;
        }

        public String getGold_ori() {
            return gold_ori;
        }

        public void setGold_ori(String gold_ori) {
            this.gold_ori = gold_ori;
        }

        public String getGold_give() {
            return gold_give;
        }

        public void setGold_give(String gold_give) {
            this.gold_give = gold_give;
        }

        /**
         * Joins the bonus coin part and the give_txt entries with single spaces. The fixed prefix
         * plus gold_give comes first, and only when gold_give parses above zero; each list entry
         * follows. For example, gold_give "20" with ["A","B"] gives the prefix followed by "20 A
         * B", "0" with ["A"] gives "A", and both absent give "". A non-numeric gold_give throws
         * NumberFormatException from Integer.parseInt.
         */
        public String getGive_txt() {
            StringBuilder give = new StringBuilder();
            if(!TextUtils.isEmpty(gold_give) && Integer.parseInt(gold_give) > 0){
                give.append("糖币x"+gold_give);
            }
            if (give_txt != null && give_txt.size() > 0) {
                // The separator between the coin part and the list is added only when the coin
                // part was written, so the result never starts with a space.
                if (!TextUtils.isEmpty(gold_give) && Integer.parseInt(gold_give) > 0) {
                    give.append(" ");
                }
                for (int j = 0; j < give_txt.size(); j++) {
                    give.append(give_txt.get(j));
                    // No space after the last entry, so the result has no trailing space.
                    if (j != give_txt.size() - 1) {
                        give.append(" ");
                    }
                }
            }
            return give.toString();
        }

        public void setGive_txt(List<String> give_txt) {
            this.give_txt = give_txt;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCourse_id() {
            return course_id;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public String getWelfare_gold() {
            return welfare_gold;
        }

        public void setWelfare_gold(String welfare_gold) {
            this.welfare_gold = welfare_gold;
        }

        public String getCourse_title() {
            return course_title;
        }

        public void setCourse_title(String course_title) {
            this.course_title = course_title;
        }

        public String getPurchased_date() {
            return purchased_date;
        }

        public void setPurchased_date(String purchased_date) {
            this.purchased_date = purchased_date;
        }

        public String getReceived_date() {
            return received_date;
        }

        public void setReceived_date(String received_date) {
            this.received_date = received_date;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
