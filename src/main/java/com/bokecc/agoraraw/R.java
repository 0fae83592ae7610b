package com.bokecc.agoraraw;

public final class R {


    public static final class string {

        public static final int app_name = 2131820647;
        private string() {
        }
    }
}
