/*
 * An activity that shows a web page in a WebView with a title bar and a close button, driven by
 * the Intent extras webUrl, titleStr, isAddCloseListens and androidJS. onCreate binds the views,
 * reads the extras and then calls showUrl. showUrl loads the page, configures JavaScript, zoom,
 * storage and mixed content, and installs the clients. Each web link the page follows is reloaded
 * by hand with a Referer header that holds the previous URL; other schemes open their app. When
 * a callback or the close flag is given, a bridge named "androidjs" lets page scripts send JSON
 * messages that either finish the activity or go to the callback.
 */
package com.welterex.game.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCommlWebView extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "SdkCommlWebView";
	private WebView curWebView;
	private ImageView iv_close;
	private TextView titleLabel;
	private String sdk_sign;
	private String urlparams;
	private HashMap hs;
	private SDKWebViewAndroidJS androidJS;
	private LoadingLockView dialog;
	private Boolean isAddCloseListens;
	private HashMap params;
	/**
	 * Updated on each link the page follows, so it holds the last URL loaded through this
	 * activity.
	 */
	String referer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "hysdk_web", "layout"));
		init();
		// webUrl must be present, because showUrl dereferences it at once.
		String webUrl = getIntent().getStringExtra("webUrl");
		String titleStr = getIntent().getStringExtra("titleStr");
		titleLabel.setText(titleStr);
		// Both extras must be read before showUrl, since showUrl uses them to decide whether to
		// add the JavaScript bridge.
		isAddCloseListens = getIntent().getBooleanExtra("isAddCloseListens", false);
		androidJS = (SDKWebViewAndroidJS) getIntent().getSerializableExtra("androidJS");
		showUrl(webUrl);
	}

	private void init() {

		curWebView = findViewById(AppConfig.resourceId(this, "web_pay", "id"));

		iv_close = findViewById(AppConfig.resourceId(this, "iv_close", "id"));
		titleLabel = findViewById(AppConfig.resourceId(this, "titleLabel", "id"));
		iv_close.setOnClickListener(this);
	}

	private void showUrl(String url) {
		Log.d(TAG, "payView_url=" + url);// 打印支付地址
		curWebView.loadUrl(url);
		WebSettings webSettings = curWebView.getSettings();
		// 设置与Js交互的权限
		webSettings.setJavaScriptEnabled(true);
		// 设置允许JS弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		/********* web view 自适应屏幕大小 *********/

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		/********* web view 自适应屏幕大小 *********/

		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Mixed content modes exist from API 21, and compatibility mode lets an HTTPS page load
		// some HTTP subresources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			curWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		curWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d(TAG, "newProgress=" + newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		referer = url;
		curWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时中止加载
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only these five connection-level error codes swap in the bundled error_page.html
				// asset. Any other code is only logged.
				if (errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_CONNECT || errorCode == ERROR_FAILED_SSL_HANDSHAKE || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
					view.loadUrl("file:///android_asset/error_page.html");
					Log.d(TAG, "onReceivedError  used" + errorCode);
				}
				Log.d(TAG, "onReceivedError_2  used" + errorCode);
			}


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}


			// A link with another scheme than http(s) or file is handed to the app that opens it.
			// Every other link the page follows is loaded here with a Referer header naming the
			// page it came from, and returning true stops the WebView's own navigation. For example,
			// after a.html a click to b.html sends Referer a.html, and referer then becomes b.html.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("http") && !url.startsWith("file")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "no app for " + url);
					}
					return true;
				}
				HashMap<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", referer);
				view.loadUrl(url, extraHeaders);
				referer = url;
				return true;
			}
		});


		// The bridge is added only when there is a callback to forward to, or when the page may
		// close the activity.
		if (androidJS != null || isAddCloseListens) {
			addJavascriptInterface();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == AppConfig.resourceId(this, "iv_close", "id")) {
			finish();
		}

	}

	/**
	 * Builds a query string from the map with the keys sorted in natural order, each value UTF-8
	 * URL-encoded, joined by '&'. Values must be Strings. URLEncoder writes a space as '+' and a
	 * literal '+' as %2B, so the final replace changes only spaces: {b="x y", a="1"} gives
	 * a=1&b=x%20y. An empty map makes deleteCharAt throw at index -1.
	 */
	protected String queryStringWithParam(HashMap<String, Object> params) {
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		StringBuilder urlBuilder = new StringBuilder();
		for (Object key : keys) {
			String val = (String) params.get(key);
			try {
				urlBuilder.append(key).append("=").append(URLEncoder.encode(val, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		Log.d(TAG, "getSign_urlBuilder=" + urlBuilder.toString());
		return urlBuilder.toString().replaceAll("\\+", "%20");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history. Only when there is no earlier page does it fall
		// through to the activity's default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && curWebView.canGoBack()) {
			curWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message code 1 finishes the activity, and all other codes are ignored.
			if (msg.what == 1) {
				finish();
			}
		}
	};

	/**
	 * The WebView is stopped, cleared and destroyed, and the field is set to null so later code
	 * sees that it is gone. A loading dialog is dismissed if one was assigned.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (curWebView != null) {
			curWebView.stopLoading();
			curWebView.clearHistory();
			curWebView.clearCache(true);
			curWebView.removeAllViews();
			curWebView.destroyDrawingCache();
			curWebView.destroy();
			curWebView = null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void addJavascriptInterface() {
		curWebView.addJavascriptInterface(new SDKComWebViewAndroidJS(), "androidjs");// 添加Js消息接口


	}

	public class SDKComWebViewAndroidJS {
		@JavascriptInterface
		public void messages(String message) {
			try {
				JSONObject params = new JSONObject(message);
				if (AppConfig.isTest) {
					Log.d(TAG, "网页JS调用" + params.toString());
				}
				// A message without an "action" key throws JSONException and is dropped after the
				// trace is printed. With isAddCloseListens set, "GoBack" finishes the activity and
				// is not forwarded. Every other message goes to androidJS when it is set.
				String action = params.getString("action");
				if (isAddCloseListens && action.equals("GoBack")) {
					finish();
				} else if (androidJS != null) {
					androidJS.messages(params);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
