// Stand-in for the Allcam surveillance SDK's ApiCallback: the answer to an SDK request.
package com.allcam.surveillance;

public interface ApiCallback<T> {
    void onResponse(boolean isSuc, int errCode, T result);
}
