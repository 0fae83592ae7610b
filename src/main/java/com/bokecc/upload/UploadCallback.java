package com.bokecc.upload;

public abstract interface UploadCallback {

    public abstract void onSuccess();

    public abstract void onProgress(int progress);

    /**
     * 上传失败，返回错误信息
     *
     * @param errorMsg  错误信息
     * @param errorCode 错误code
     */
    public abstract void onFailure(String errorMsg, int errorCode);
}
