// Stand-in for the QQ (Tencent open) SDK's IUiListener (that SDK is not served by any registry):
// the outcome of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
