/*
 * An activity that shows the web page named by the launching intent's "url" extra, and closes at
 * once if the intent has no extras. A WebViewClient hands .mp4 addresses to
 * RecordingUtils.openVideo and raises a retry/cancel dialog when a load fails. A WebChromeClient
 * swaps the logo for a spinner and drives a progress bar while pages load. Back steps through the
 * WebView history, preferring cached copies, before it closes the activity, and page scripts can
 * open a video through the "WebViewer" object. The isError flag, set by the error callback, gates
 * what both dialog buttons do.
 */
package com.zalravo.blackbox.help;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

public class HompyViewer extends BaseActivity {

    /**
     * Configured once in onCreate and shown from onReceivedError; each show() builds a fresh
     * dialog from the same title, message and buttons.
     */
    private AlertDialog.Builder alert;

    // UI Components
    private WebView webview;
    private LinearLayout topPanel;
    private ImageButton logo;
    private ImageButton btn_close;
    private ProgressBar logo_progress;

    private ProgressBar progressbar;

    private String home_url;
    /**
     * Set true by onReceivedError; the retry and cancel listeners do nothing while it is false.
     */
    private boolean isError = false;

    @SuppressLint("JavascriptInterface") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null && getIntent().getExtras() != null){
            // Window features must be requested before setContentView, or Android throws.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            setContentView(R.layout.webview);

            webview = findViewById(R.id.webview1);
            topPanel = findViewById(R.id.topPanel);

            logo = findViewById(R.id.logo);
            logo.setOnClickListener(clickListener);
            btn_close = findViewById(R.id.btn_close);
            btn_close.setOnClickListener(clickListener);
            logo_progress = findViewById(R.id.logo_progress);

            progressbar = findViewById(R.id.webview_progressbar);
            alert = new AlertDialog.Builder(HompyViewer.this);
            alert.setTitle(AppUtils.getLocalizedString(getBaseContext(), R.string.error));
            alert.setPositiveButton(AppUtils.getLocalizedString(getBaseContext(), R.string.retry), reloadAlertListener);
            alert.setNegativeButton(AppUtils.getLocalizedString(getBaseContext(), R.string.cancel), cancelAlertListener);
            alert.setMessage(AppUtils.getLocalizedString(getBaseContext(), R.string.error_message_network));

            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webview.setWebChromeClient(webChromeClient);
            webview.requestFocus();
            // Page scripts reach the bridge as window.WebViewer, and only its @JavascriptInterface
            // methods are callable.
            webview.addJavascriptInterface(new AndroidBridge(), "WebViewer");

            webview.setScrollbarFadingEnabled(true);

            webview.setWebViewClient(new WebViewClient() {
                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // .mp4 links are handed to the media player instead of the WebView
                    if (".mp4".equals(url.substring(url.length() - 4, url.length()))) {
                        view.stopLoading();
                        RecordingUtils.openVideo(HompyViewer.this,
                                Uri.parse(url));
                    }

                    super.onPageStarted(view, url, favicon);
                }

                @Override public void onPageFinished(WebView view, String url) {
                    // Puts caching back to normal after a back navigation switched it to
                    // cache-first, so later page loads and reloads go to the network as usual.
                    webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    isError = true;
                    // Skips showing the dialog when the activity is already closing, since its
                    // window may be gone.
                    if (!isFinishing()) {
                        alert.show();
                    }
                }
            });

            home_url = getIntent().getExtras().getString("url");
            webview.loadUrl(home_url);
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webview.canGoBack()) {
            // Going back reuses the cached copy of the earlier page when there is one;
            // onPageFinished restores LOAD_DEFAULT afterwards.
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webview.goBack();
            return true;
        }

        // Back with no history closes the activity; every other key goes to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel after an error behaves like Back: it returns to the previous page from cache, or
     * closes the activity when there is no history.
     */
    private DialogInterface.OnClickListener cancelAlertListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            if (isError) {
                if (webview.canGoBack()) {
                    webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webview.goBack();
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Retry reloads the page that is currently loaded in the WebView.
     */
    private DialogInterface.OnClickListener reloadAlertListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            if (isError) {
                webview.reload();
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(HompyViewer.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The isShown check makes the swap happen once per load. For example, progress 10
            // shows the bar and spinner, 60 only moves the bar, and 100 hides both and brings back
            // the logo.
            if (progress > 0 && !progressbar.isShown()) {
                logo.setVisibility(View.GONE);
                logo_progress.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.VISIBLE);
            }

            if (progress == 100 ) {
                progressbar.setVisibility(View.GONE);
                logo_progress.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
            }

            progressbar.setProgress(progress);
        }
    };

    private class AndroidBridge {
        @JavascriptInterface
        public void setMovieUrl(final String url) { // must be final
            // The url is captured by the posted Runnable, so openVideo runs after this call
            // returns instead of inside it.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    RecordingUtils.openVideo(HompyViewer.this, Uri.parse(url));
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btn_close) {
                finish();
            } else if (v == logo) {
                // The spinner is visible from the first progress report until 100, so tapping the
                // logo returns to home_url only when no load is in progress.
                if (!logo_progress.isShown()) {
                    webview.loadUrl(home_url);
                }
            }
        }
    };
}
