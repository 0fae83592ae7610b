/*
 * Wraps one ad object from the remote SDK and reads its data through MobUtils reflection helpers,
 * not typed calls. When reflection throws, the getters fall back: an empty string for text, an
 * empty list for images, null for the material type. getOriginal gives the wrapped object to the
 * native view classes, which pass it back to remote code.
 */
package com.bokecc.dance;

import android.text.TextUtils;
import android.view.View;

import com.mobpack.internal.RemoteLoader;
import com.mobpack.internal.MobUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SkyDexFeedNetworkResponse {
    Class<?> responseClass = null;
    Object target = null;
    ListenerProxy handler = new ListenerProxy();
    ExposureCallback listener;

    public SkyDexFeedNetworkResponse(Object instance) {
        // A null instance fails here with NullPointerException, because getClass is called on it.
        responseClass = instance.getClass();
        target = instance;
    }

    public void handleClick(View view) {
        MobUtils.invokeMethod(target, "", new Class[]{}, new Object[]{});
    }

    public void reportExposure(View view) {
        try {
            // Exposure is sent only when RemoteLoader allows it for the view's context. Errors
            // from the check or the call are printed and ignored.
            boolean shouldReport = RemoteLoader.shouldReportExposure(view.getContext());
            if (shouldReport) {
                MobUtils.invokeMethod(target, "", new Class[]{}, new Object[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String getTitle() {
        return getStringField("");
    }

    public String getDescription() {
        return getStringField("");
    }

    public String getImageUrl() {
        return getStringField("");
    }

    public String getIconUrl() {
        return getStringField("");
    }

    public String getBrand() {
        return getStringField("");
    }

    public boolean isDownloadApp() {
        // Has no try block, unlike the other getters, so lookup exceptions reach the caller.
        return (boolean) MobUtils.getFieldValue(target, "");
    }

    public List<String> getImageList() {
        try {
            return (List<String>) MobUtils.getFieldValue(target, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Shared by the text getters. A lookup error or a non-String value gives "" and does not
     * propagate.
     */
    private String getStringField(String fieldName) {
        try {
            return (String) MobUtils.getFieldValue(target, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public MaterialType getMaterialType() {
        try {
            // A null target skips the lookup and falls through to null.
            if (null != target) {
                String value = (String) MobUtils.getFieldValue(target, "");
                return MaterialType.parse(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getOriginal() {
        return target;
    }


    /**
     * Passes remote callback calls to ExposureCallback by method name. A blank name or a missing
     * listener is ignored, and null is always returned.
     */
    class ListenerProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)  {
            String name = method.getName();
            if (!TextUtils.isEmpty(name) && null != listener) {
                if (name.equals(MobUtils.decode(""))) {
                    listener.onClick();
                } else if (name.equals(MobUtils.decode(""))) {
                    listener.onExposure();
                }
            }

            return null;
        }
    }

    public enum MaterialType {

        NORMAL("normal"), VIDEO("video"), HTML("html"), GIF("gif");

        private final String value;

        MaterialType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches case-insensitively against each constant's value, so "Video" gives VIDEO. A null
         * or unknown string returns null, because equalsIgnoreCase(null) is false.
         */
        public static MaterialType parse(String value) {

            for (MaterialType type : MaterialType.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }


    }

    public interface ExposureCallback {
        void onExposure();
        void onClick();
    }
}
