/*
 * Builds the Intent that opens PhotoPagerActivity: a Builder collects viewer options in a Bundle
 * through chained setters, and buildIntent or start attaches them and launches the page.
 */
package com.bokecc.topic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.bokecc.dance.models.Image;
import com.bokecc.topic.activity.PhotoPagerActivity;

import java.util.ArrayList;

public class PhotoPagerLauncher {

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Holds one Intent and one Bundle per instance; each setter only writes a key into the Bundle,
     * so setting the same option twice keeps the last value, and nothing reaches the Intent until
     * buildIntent runs.
     */
    public static class Builder {
        private Intent intent;
        private Bundle extras;

        public Builder() {
            this.extras = new Bundle();
            this.intent = new Intent();
        }

        public void start(@NonNull Activity activity) {
            // Launches for a result with request code 8224, so the calling activity receives the
            // outcome in onActivityResult under that code.
            activity.startActivityForResult(Builder.this.buildIntent(activity), 8224);
        }

        public Intent buildIntent(@NonNull Context context) {
            // Reuses the same Intent on every call; putExtras copies the Bundle's current entries
            // in, so setters called after building are not seen unless buildIntent runs again.
            this.intent.setClass(context, PhotoPagerActivity.class);
            this.intent.putExtras(this.extras);
            return this.intent;
        }

        public Builder setPhotos(ArrayList<Image> images) {
            this.extras.putParcelableArrayList("EXTRA_IMAGE_PHOTOS", images);
            return this;
        }

        public Builder setSelectedPhotos(ArrayList<Image> images) {
            this.extras.putParcelableArrayList("EXTRA_IMAGE_SELECTED_PHOTOS", images);
            return this;
        }

        public Builder setCurrentItem(int index) {
            this.extras.putInt("current_item", index);
            return this;
        }

        public Builder setShowDelete(boolean showDelete) {
            this.extras.putBoolean("show_delete", showDelete);
            return this;
        }

        public Builder setWebPhotos(boolean webPhotos) {
            this.extras.putBoolean("web_photos", webPhotos);
            return this;
        }

        public Builder setShowIndex(boolean showIndex) {
            this.extras.putBoolean("show_index", showIndex);
            return this;
        }

        public Builder setShowSelect(boolean showSelect) {
            this.extras.putBoolean("show_select", showSelect);
            return this;
        }

        public Builder setSelectNum(int num) {
            this.extras.putInt("select_num", num);
            return this;
        }
    }
}
