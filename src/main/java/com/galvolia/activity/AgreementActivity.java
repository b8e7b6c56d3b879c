/*
 * Shows an agreement page in a WebView. Which page is shown depends on the activity type passed in
 * the launching intent. initData picks a path under the backend base URL and loads it.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.config.Config;
import com.galvolia.utils.Constants;

public class AgreementActivity extends BaseActivity
{
    private WebView webView1;
    private String htmlUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void setContentView()
    {
        setContentView(R.layout.agreement_activity, true, false);
    }

    @Override
    protected void initView()
    {
        setTitleBarText("协议");
        hideTitleRightButton();

        webView1 = (WebView) findViewById(R.id.webView1);
    }

    @Override
    protected void initData()
    {
        // Which agreement to show comes from the "activity_type" intent extra. The pages are the
        // backend's (Config.url).
        int activity_type = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
        // Each of the two known activity types has its own fixed HTML page path, appended to
        // Config.url.
        switch (activity_type) {
            case Constants.ActivityType.PUBLISH_TASK:
                htmlUrl = Config.url + "Html/fbxy.html";
                break;
            case Constants.ActivityType.TURNAROUND_ACTIVITY:
                htmlUrl = Config.url + "Html/tgxy.html";
                break;
        }
        webView1.loadUrl(htmlUrl);
    }

}
