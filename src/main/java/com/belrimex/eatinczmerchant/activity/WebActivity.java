/*
 * Generic web page screen whose title and URL come from its intent. The static loader is also used
 * by other screens that inflate the same layout.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;

/**
 * 网页：extras "url"、"titleName"
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitleBack();
        setTitleName(getIntent().getStringExtra("titleName"));
        loadUrl(this, getIntent().getStringExtra("url"));
    }

    /**
     * The caller's content view must already contain wv_web, so call this after setContentView.
     */
    static void loadUrl(BaseActivity activity, String url) {
        WebView wv_web = (WebView) activity.findViewById(R.id.wv_web);
        wv_web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        wv_web.setWebViewClient(new WebViewClient());
        wv_web.loadUrl(url);
    }
}
