/*
 * Holds a live-stream balance reply: gold count, jinzhu flag, alert text, a family object, the
 * stream id and two counters, each behind a getter and setter. All fields are private, so the
 * accessors are the only way in.
 */
package com.ixdatia.datasdk.model;

/**
 * 余额实体类 BalanceModel [直播]
 */

public class BalanceModel {
        private int gold;//唐豆余额
        private int jinzhu;// 金竹 0 普通 1 金竹
        private String alert_msg;// 明日 “反斗无限”大作战!
        /**
         * Null until set. The getter returns the same object, not a copy.
         */
        private LiveFamily fam;//支持家族
        /**
         * The stream id is kept as a String.
         */
        private String gid;//直播id
        /**
         * Both counters default to 0 when absent.
         */
        private int bat_num;
        private int gift_num;

        public int getGold() {
                return gold;
        }

        public void setGold( int gold) {
                this.gold = gold;
        }

        public int getJinzhu() {
                return jinzhu;
        }

        public void setJinzhu(int jinzhu) {
                this.jinzhu = jinzhu;
        }

        /**
         * This returns true only when jinzhu is exactly 1. A value of 0, 2 or any other number
         * gives false, so it is not the same test as getJinzhu() != 0.
         */
        public boolean isJinzhu(){
                return jinzhu==1;
        }

        public String getAlert_msg() {
                return alert_msg;
        }

        public void setAlert_msg(String alert_msg) {
                this.alert_msg = alert_msg;
        }

        public LiveFamily getFam() {
                return fam;
        }

        public void setFam(LiveFamily fam) {
                this.fam = fam;
        }

        public String getGid() {
                return gid;
        }

        public void setGid(String gid) {
                this.gid = gid;
        }

        public int getBat_num() {
                return bat_num;
        }

        public void setBat_num(int bat_num) {
                this.bat_num = bat_num;
        }

        public int getGift_num() {
                return gift_num;
        }

        public void setGift_num(int gift_num) {
                this.gift_num = gift_num;
        }
}
