/*
 * Shows a help page in a WebView when the network is available, and otherwise shows a tappable
 * retry text with a toast. The page address carries the app's version name as its v parameter.
 * Each tap on the retry text repeats the same network check and load.
 */
package com.calvilor.independent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.independent.utils.AppUtils;
import com.dorvivio.android.font.bympzhxs.R;

public class HelpActivity extends Activity implements View.OnClickListener {
	
	private WebView mWebView;
	private TextView mTryAgain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		mWebView = (WebView) findViewById(R.id.webview);
		mTryAgain = (TextView) findViewById(R.id.try_again);
		mTryAgain.setOnClickListener(this);
		mTryAgain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Pressed colour on touch down and normal colour on release give press
					// feedback to the plain TextView.
					mTryAgain.setTextColor(getResources().getColor(
							R.color.main_usedeclaration_press));
					break;
				case MotionEvent.ACTION_UP:
					mTryAgain.setTextColor(getResources().getColor(
							R.color.main_usedeclaration_normal));
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// and retries the load.
				return false;
			}
		});

		visitWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void visitWebView() {
		if (AppUtils.isNetworkAvailable(this)) {
			mWebView.setVisibility(View.VISIBLE);
			mTryAgain.setVisibility(View.GONE);
			PackageManager pm = getPackageManager(); // 获得PackageManager对象
			// Stays "0" in the URL if the package lookup fails.
			String version = "0";
			try {
				PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0); // getPackageName()是当前应用的包名
				version = pkgInfo.versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}
			mWebView.setWebChromeClient(new WebChromeClient());
			// The help page is loaded with JavaScript enabled; both settings are applied before
			// loadUrl so they take effect for this load.
			mWebView.getSettings().setJavaScriptEnabled(true);
			String url = "http://font-help.example/yi_source_api/font/usage?v=" + version;
			mWebView.loadUrl(url);
		} else {
			// The WebView is hidden rather than left showing an error page, and the retry text
			// takes its place.
			mWebView.setVisibility(View.GONE);
			mTryAgain.setVisibility(View.VISIBLE);
			Toast.makeText(this, getResources().getString(R.string.current_no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the statistics service can measure the time spent on
		// this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View view) {
		visitWebView();
	}
}
