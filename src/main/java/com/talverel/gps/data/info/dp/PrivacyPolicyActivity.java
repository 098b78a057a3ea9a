/*
 * Shows the privacy policy page from EUGeneralHelper.privacy_policy_url in a zoomable WebView. A
 * loading dialog covers the page until the WebView reports full progress.
 * EUGeneralHelper.is_show_open_ad is cleared when the screen is built and set back to true when
 * the back button closes it.
 */
package com.talverel.gps.data.info.dp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    /**
     * Kept so DismissLoadingDialog can reach the dialog created in ShowLoadingDialog.
     */
    private Dialog loading_dialog;
    private TextView loading_dialog_message;
    protected WebView privacy_web_view;
    String dialog_message = "Fetching Privacy & Policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView inside SetView, because window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_policy);

        EUGeneralHelper.is_show_open_ad = false;

        // Shown before loading starts so it covers the whole fetch; onPageFinished or onDestroy
        // removes it.
        ShowLoadingDialog(dialog_message);

        privacy_web_view = findViewById(R.id.privacy_web_view);

        privacy_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true also drops disk-cached files, so the policy is fetched fresh on each visit.
        privacy_web_view.clearCache(true);
        // Together with overview mode on the next line, the page is zoomed out to fit the screen
        // width.
        privacy_web_view.getSettings().setUseWideViewPort(true);
        privacy_web_view.getSettings().setLoadWithOverviewMode(true);
        privacy_web_view.getSettings().setSupportZoom(true);
        privacy_web_view.getSettings().setBuiltInZoomControls(true);
        privacy_web_view.loadUrl(EUGeneralHelper.privacy_policy_url);
    }

    private void ShowLoadingDialog(String loading_message) {
        loading_dialog = new Dialog(this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);

        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);

        loading_dialog_message.setText(loading_message);

        loading_dialog.show();
    }

    /**
     * Does nothing when the dialog was never made or is already hidden, so onPageFinished and
     * onDestroy can both call it.
     */
    private void DismissLoadingDialog() {
        if (loading_dialog != null)
            if (loading_dialog.isShowing())
                loading_dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity if
        // it closes mid-load.
        DismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        // Restores the flag cleared in SetView; passing 0, 0 to overridePendingTransition closes
        // the screen with no animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true stops the system from
            // handing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Keeps the dialog up when onPageFinished fires before progress reaches 100.
            if (privacy_web_view.getProgress() == 100) {
                DismissLoadingDialog();
            }
        }
    }
}
