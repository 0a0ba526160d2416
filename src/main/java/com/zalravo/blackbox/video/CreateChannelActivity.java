/*
 * Hosts the mobile YouTube channel-creation page in a WebView and finishes with RESULT_OK once the
 * browser reaches the creation-done path named in the page's next parameter. A WebViewClient
 * checks each finished URL for that path or for an error page. On a load error it raises a network
 * dialog whose buttons retry or step back. A WebChromeClient turns JavaScript alerts into native
 * dialogs and drives the progress bar, the spinner and the reload button. The back key walks
 * history before closing, and the close button confirms before finishing with RESULT_CANCELED.
 */
package com.zalravo.blackbox.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

public class CreateChannelActivity extends BaseActivity {

	private Logger logger = new Logger(CreateChannelActivity.class);
	private WebView webView;
	private LinearLayout container;
	private ImageButton closeButton;
	private ImageButton reloadButton;
	private ProgressBar loadingSpinner;
	private ProgressBar pageProgress;

	/**
	 * Set only by onReceivedError; both network-dialog listeners do nothing unless it is true.
	 */
	private boolean pageError = false;

	/**
	 * Built once in onCreate and shown again on each load error, so every error shows the same
	 * title, message and buttons.
	 */
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Negative button of the network dialog: steps back through WebView history if there is any,
	 * otherwise finishes with no result set, which leaves the default canceled result.
	 */
	private DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (pageError) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		}
	};

	/**
	 * Positive button of the network dialog: reloads whatever page the WebView is on.
	 */
	private DialogInterface.OnClickListener reloadListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (pageError) {
				webView.reload();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, so this call has to stay ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		if (AppSettings.isAutoStartEnabled(getContext())) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_create_channel);

		webView = (WebView) findViewById(R.id.webview);
		container = (LinearLayout) findViewById(R.id.container);

		reloadButton = (ImageButton) findViewById(R.id.reload_btn);
		// Both buttons share one listener, which tells them apart by comparing the clicked view
		// with each field.
		reloadButton.setOnClickListener(clickListener);

		closeButton = (ImageButton) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(clickListener);

		loadingSpinner = (ProgressBar) findViewById(R.id.loading);
		pageProgress = (ProgressBar) findViewById(R.id.progress);

		dialogBuilder = new AlertDialog.Builder(CreateChannelActivity.this);
		dialogBuilder.setTitle(AppUtils.getLocalizedString(getBaseContext(), R.string.no_network));
		dialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getBaseContext(), R.string.retry), reloadListener);
		dialogBuilder.setNegativeButton(AppUtils.getLocalizedString(getBaseContext(), R.string.cancel), backListener);
		dialogBuilder.setMessage(AppUtils.getLocalizedString(getBaseContext(), R.string.no_network_msg));

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.getSettings().setJavaScriptEnabled(true);
		// With the app cache off and LOAD_NO_CACHE set, every load goes to the network, which is
		// why a lost connection reaches onReceivedError.
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(chromeClient);
		webView.requestFocus();
		webView.setScrollbarFadingEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				logger.error("onPageFinished url--->" + url);

				// Matching is by substring on the finished URL, so query strings or fragments
				// after these paths still match; any other URL is ignored.
				if (url.contains("youtube.com/#/oops")) {
					RecordingUtils.showToast(CreateChannelActivity.this, AppUtils.getLocalizedString(getBaseContext(), R.string.youtube_fail));
				} else if (url.contains("youtube.com/channel_creation_done")) {
					finishWithSuccess();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				logger.error("onPageStarted url--->" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pageError = true;

				// The dialog is skipped once the activity is finishing, so it is never attached to
				// a window that is going away.
				if (!isFinishing()) {
					dialogBuilder.show();
				}
			}
		});

		// The next parameter names the path that onPageFinished treats as success, so the two
		// strings must stay in step; the reload button loads this same address.
		String genPage = "http://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";
		webView.loadUrl(genPage);
	}

	/**
	 * Back walks WebView history first. Back with no history closes the screen. Other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		if ((key == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (key == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(key, event);
	}

	/**
	 * Returning true tells the WebView the alert is handled here; result.confirm() on OK is what
	 * lets the page's script continue past the alert.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			RecordingUtils.showDialog(CreateChannelActivity.this, "", message, AppUtils.getLocalizedString(getBaseContext(), R.string.ok), null, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}, null, null, false);

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {

			// The isShown check makes the show step run only once per load. For example, progress
			// 10 shows the bar and spinner and hides reload, and 100 reverses that.
			if ((progress > 0) && !pageProgress.isShown()) {
				reloadButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.VISIBLE);

				pageProgress.setVisibility(View.VISIBLE);
			}

			if (progress == 100) {
				pageProgress.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);

				reloadButton.setVisibility(View.VISIBLE);
			}

			pageProgress.setProgress(progress);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeButton) {
				showExitConfirm();
			} else if (v == reloadButton && !loadingSpinner.isShown()) {
				String genPage = "http://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";

				webView.loadUrl(genPage);
			}
		}
	};

	/**
	 * Success path: returns an empty intent with RESULT_OK to the caller.
	 */
	private void finishWithSuccess() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Only the OK handler sets RESULT_CANCELED and finishes; the second listener passed is null.
	 */
	private void showExitConfirm() {
		RecordingUtils.showDialogWithTwoButtons(CreateChannelActivity.this, "", AppUtils.getLocalizedString(getBaseContext(), R.string.leave_page_text), AppUtils.getLocalizedString(getBaseContext(), R.string.ok), AppUtils.getLocalizedString(getBaseContext(), R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, null);
	}
}
