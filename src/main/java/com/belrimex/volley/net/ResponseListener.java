package com.belrimex.volley.net;

import com.android.volley.VolleyError;

/**
 * 请求回调：onResponse 收到按 Type 解析后的结果（无法解析时为 null）
 */
public interface ResponseListener<T> {
    void onErrorResponse(VolleyError error);

    void onResponse(T response);
}
