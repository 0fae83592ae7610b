package com.bokecc.dance;

import android.text.TextUtils;
import android.view.View;

import com.mobpack.internal.h;
import com.mobpack.internal.m;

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
        responseClass = instance.getClass();
        target = instance;
    }

    public void reportClick(View view) {
        m.a(target, "", new Class[]{}, new Object[]{});
    }

    public void reportExposure(View view) {
        try {
            boolean shouldReport = h.a(view.getContext());
            if (shouldReport) {
                m.a(target, "", new Class[]{}, new Object[]{});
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

    public boolean isVideoAd() {
        return (boolean) m.a(target, "");
    }

    public List<String> getImageList() {
        try {
            return (List<String>) m.a(target, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    private String getStringField(String fieldName) {
        try {
            return (String) m.a(target, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public MaterialType getMaterialType() {
        try {
            if (null != target) {
                String value = (String) m.a(target, "");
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


    class ListenerProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)  {
            String name = method.getName();
            if (!TextUtils.isEmpty(name) && null != listener) {
                if (name.equals(m.a(""))) {
                    listener.onClick();
                } else if (name.equals(m.a(""))) {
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
