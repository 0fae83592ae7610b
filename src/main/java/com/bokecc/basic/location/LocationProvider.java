/*
 * Wraps an AMap location client that runs one request per restartLocation call. Each non-null
 * result reaches the listener, which copies a successful fix's address and coordinates into the
 * shared GlobalApplication.mLocationData, or records only the error code on failure. It then
 * passes the code to the registered LocationCallback and stops the client. A successful fix while
 * teamId is non-empty also sends a team location update. teamId is cleared only when that request
 * succeeds.
 */
package com.bokecc.basic.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.app.GlobalApplication;

/**
 * 高德定位
 */
public class LocationProvider {
    /**
     * 客户端
     */
    private AMapLocationClient locationClient = null;
    /**
     * 参数
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    /**
     * A non-empty value makes each successful fix send UpdateTeamLocation for it. The success
     * handler resets it through GlobalApplication.mLocationProviderGD, so a failed request leaves
     * it set and the next fix sends it again.
     */
    public String teamId = "";

    /**
     * 上下文
     */
    Context context;

    public LocationProvider(Context context) {
        this.context = context;
        // The client is built here, so restartLocation can be called as soon as the constructor
        // returns.
        initLocationClient();
    }

    /**
     * 初始化定位
     */
    private void initLocationClient() {
        // Address lookup must stay on, otherwise the city, province and street getters copied in
        // the listener have nothing to return.
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setLocationCacheEnable(false);
        locationOption.setOnceLocationLatest(false);
        locationOption.setSensorEnable(false);
        locationOption.setWifiScan(true);
        // Each setter has its own try, so a Throwable from one still lets the other option and the
        // client setup run.
        try {
            //定位间隔为1分钟
            locationOption.setInterval(60 * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            //设置网络请求超时时间
            locationOption.setHttpTimeOut(30 * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The client gets the application context, not the context passed in, so it holds no
        // reference to a caller's Activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * The listener stops the client after every non-null result, so another fix needs another call
     * here. Stopping before starting makes a call during a running request restart it with the
     * current options.
     */
    public void restartLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 停止定位
        locationClient.stopLocation();
        // 开始定位
        locationClient.startLocation();
    }

    /**
     * 定位结果回调
     */
    private LocationCallback callback;

    /**
     * Only one callback is held; setting a new one replaces the earlier one.
     */
    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void clearLocationCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // A null result skips everything, including stopLocation, so the client keeps running
            // on its interval.
            if (aMapLocation != null) {
                try {
                    AppLogger.debug("定位成功：" + aMapLocation.toString());

                    // Error code 0 means success. The shared object is created on first use and
                    // then overwritten field by field.
                    if (aMapLocation.getErrorCode() == 0) {
                        if (GlobalApplication.mLocationData == null) {
                            GlobalApplication.mLocationData = new LocationData();
                        }
                        GlobalApplication.mLocationData.errorcode = 0;
                        GlobalApplication.mLocationData.city = aMapLocation.getCity();
                        GlobalApplication.mLocationData.addr = aMapLocation.getProvince();
                        GlobalApplication.mLocationData.lat = aMapLocation.getLatitude();
                        GlobalApplication.mLocationData.lon = aMapLocation.getLongitude();
                        GlobalApplication.mLocationData.district = aMapLocation.getDistrict();
                        GlobalApplication.mLocationData.street = aMapLocation.getStreet();
                        GlobalApplication.mLocationData.aoiname = aMapLocation.getAoiName();
                        GlobalApplication.mLocationData.poiname = aMapLocation.getPoiName();
                        GlobalApplication.mLocationData.address = aMapLocation.getAddress();
                        GlobalApplication.mLocationData.country = aMapLocation.getCountry();
                        GlobalApplication.mLocationData.road = aMapLocation.getRoad();
                        GlobalApplication.mLocationData.city_code = aMapLocation.getCityCode();
                        GlobalApplication.mLocationData.street_num = aMapLocation.getStreetNum();

                        if (!TextUtils.isEmpty(teamId)) {
                            // No DisposableManager is passed; the failure handler is empty, so
                            // teamId stays non-empty for a retry on a later fix.
                            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().UpdateTeamLocation(teamId), new SimpleResponseCallback<String>() {
                                @Override
                                public void onSuccess(String message, ResponseCallback.ResponseInfo json) throws Exception {
                                    GlobalApplication.mLocationProviderGD.teamId = "";
                                }

                                @Override
                                public void onFailure(String message, int code) throws Exception {
                                }
                            });
                        }
                    } else {
                        // Only errorcode changes here, so a failed fix after a good one leaves the
                        // old coordinates in place with a non-zero errorcode.
                        if (GlobalApplication.mLocationData == null) {
                            GlobalApplication.mLocationData = new LocationData();
                        }
                        GlobalApplication.mLocationData.errorcode = aMapLocation.getErrorCode();
                    }
                    if (callback != null) {
                        // The callback gets the raw AMap error code for both branches, so 0 means
                        // the shared data was just refreshed.
                        callback.onLocationResult(aMapLocation.getErrorCode());
                    }
                } catch (Exception e) {
                    // Exceptions are caught, so the stop below still runs after a failure in the
                    // copy or the request.
                    e.printStackTrace();
                }
                if (locationClient != null) {
                    Log.i("LocationProvider", "mLocationClient.stop()");
                    locationClient.stopLocation();
                }
            }
        }
    };

    /**
     * Receives the AMap error code of each non-null location result; 0 means success.
     */
    public interface LocationCallback {
        void onLocationResult(int resultCode);
    }
}
