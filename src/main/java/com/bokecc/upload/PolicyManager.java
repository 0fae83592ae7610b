package com.bokecc.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.UploadVideoConditionModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PolicyModel;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

public class PolicyManager {
    private static final String TAG = "";
    private PolicyListener policyListener;
    private int retryCount = 0;

    public void requestPolicy(final String type,final String category,final Map<String, Object> extroParas) {
        if (policyListener != null && policyListener.isUploading()) {
            ToastUtil.getInstance().showToast5("视频上传中，等下再试试");
            return;
        }
        MapUtils.removeEmptyValues(extroParas);

        ApiClient.getInstance(RpcHelper.paramFunc.get())
                .getBasicService()
                .getPolicy(type,category,extroParas)
                .enqueue(new CommonCallBack<PolicyModel>() {

                    @Override
                    public void deliverSuccess(Call<BaseModel<PolicyModel>> call, BaseModel<PolicyModel> model) {
                        if (policyListener != null && model != null && model.getDatas() != null) {
                            policyListener.onPolicyLoaded(model);
                        } else {

                            retryRequestPolicy(type,category,extroParas,"");
                            if (policyListener!=null){
                                String msg = "cresponse : mOnPolicyInterface!=null ？" + (policyListener!=null)
                                        + " response!=null ? " + (model!=null)
                                        + "  response.getDatas()!=null ? "  + (model != null && model.getDatas()!=null);
                                policyListener.onPolicyFailed(type,category,extroParas,msg);
                            }
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<PolicyModel>> call, Throwable t) {
                        retryRequestPolicy(type,category,extroParas,"");
                        if (policyListener != null) {
                            policyListener.onPolicyFailed(type,category,extroParas,"cfail:" + t.toString());
                        }
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        super.onErrorMessage(errorMessage);
                        retryRequestPolicy(type,category,extroParas,errorMessage);
                        if (policyListener != null) {
                            policyListener.onPolicyFailed(type,category,extroParas,"error:" + errorMessage);
                        }
                    }
                });
    }

    private void retryRequestPolicy(final String type,final String category,final Map<String, Object> extroParas,final String errormsg) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (retryCount < 6) {
                    AppLogger.info(TAG, "retryNum:" + retryCount);
                    requestPolicy(type,category,extroParas);
                    retryCount++;
                } else {
                    if (policyListener != null) {
                        if (TextUtils.isEmpty(errormsg)){
                            ToastUtil.getInstance().showToast5("发布失败，请重试");
                        }else{
                            ToastUtil.getInstance().showToast5("发布失败，请重试:" + errormsg);
                        }
                        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_GET_POLICY_ERROR");
                    }
                }
            }
        }, 250);

    }

    public static boolean checkBindPhone(final Activity activity) {
        if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity))&&!hasUploadPermission(activity)) {
            ToastUtil.getInstance().showToastRes(activity, R.string.txt_bandphone);
            IntentUtils.openBindPhoneNew(activity, false, -1);
            return true;
        }
        return false;
    }

    public static boolean checkUploadable(final Activity activity, final DialogInterface.OnClickListener cancelListener) {
        return checkUploadable(activity, cancelListener, null);
    }

    public static boolean checkUploadable(final Activity activity, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnClickListener okListener) {
        if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity))) {
            if (!hasUploadPermission(activity)){
                DialogFactory.createGeneral2DialogWithCheck(activity, new DialogInterface.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        IntentUtils.openBindPhoneNew(activity, false, -1);
                    }
                }, okListener, "", "请绑定手机后才能发布作品哦", false, "", "", true, false);
                return true;
            }
            if (PolicyManager.needsBindingGuide(activity)) {
                if(PolicyManager.isFirstUpload(activity)){
                    DialogFactory.createGeneral2DialogWithCheck(activity, new DialogInterface.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            IntentUtils.openBindPhoneNew(activity, false, -1);
                        }
                    }, okListener, "", "请绑定手机后才能发布作品哦", false, "", "", true, false);
                }else {
                    String tips = PolicyManager.getBindingGuideTips(activity);
                    if (TextUtils.isEmpty(tips) || tips.equals("0")) {
                        return false;
                    }
                    DialogFactory.createGeneral2DialogWithCheck(activity,
                            new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    if (null != cancelListener) {
                                        cancelListener.onClick(dialog, which);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    IntentUtils.openBindPhoneNew(activity, false, -1);
                                }
                            },
                            "", PolicyManager.getBindingGuideTips(activity), false,
                            "", "", true, false);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean needsBindingGuide(Context context) {
        UploadVideoConditionModel model = loadUploadCondition(context);
        if (model != null && model.getBinding_guide() != null) {
            return model.getBinding_guide().equals("1");
        } else {
            return false;
        }
    }

    private static String getBindingGuideTips(Context context) {
        UploadVideoConditionModel model = loadUploadCondition(context);
        if (model != null && model.getBinding_guide_tips() != null) {
            return model.getBinding_guide_tips();
        } else {
            return "";
        }
    }

    private static boolean isFirstUpload(Context context) {
        UploadVideoConditionModel model = loadUploadCondition(context);
        if (model != null && model.getIs_first_upload()!= null) {
            return model.getIs_first_upload().equals("1");
        } else {
            return false;
        }
    }

    private static UploadVideoConditionModel loadUploadCondition(Context context) {
        String uploadVideoCondition = AppPrefs.getUploadVideoCondition(context);
        if (!TextUtils.isEmpty(uploadVideoCondition)) {
            try {
                return UploadVideoConditionModel.fromJson(uploadVideoCondition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private static boolean hasUploadPermission(Context context) {
        String start = AppPrefs.getStart(context);
        try {
            if (!TextUtils.isEmpty(start)) {
                JSONObject jo = new JSONObject(start);
                if (jo.has("datas")) {
                    String upload_permission = new JSONObject(start).optJSONObject("datas").optString("upload_video_permission");
                    return upload_permission != null && upload_permission.equals("1");
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPolicyListener(PolicyListener policyListener) {
        this.policyListener = policyListener;
    }

    public interface PolicyListener {
        void onPolicyLoaded(BaseModel<PolicyModel> response);
        void onPolicyFailed(String type,String cator,Map<String, Object> extroParas,String msg);
        boolean isUploading();
    }

}
