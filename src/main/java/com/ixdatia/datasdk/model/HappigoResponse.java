package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class HappigoResponse implements Serializable {
    public static class HappiGoGood implements Serializable {
        public String title;
        public int source;
        public String price;
        public String image;
        public String getTitle() { return title; }
        public int getSource() { return source; }
        public String getPrice() { return price; }
        public String getImage() { return image; }
    }
}
