// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
}
