/*
 * Shows a bundled HTML page in a WebView, with a close button that ends the activity. onCreate
 * binds the views and the click listener, and onResume loads the page.
 */
package com.dramebex.sg_lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class AboutActivity extends Activity implements View.OnClickListener {
	private final static String mAboutFile = "file:///android_asset/about.html";
	
	Button closeButton;
	WebView webView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		closeButton = this.findViewById(R.id.close_button);
		webView1 = this.findViewById(R.id.webView1);

		this.setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because the page loads in onResume, it is loaded again each time this screen comes back
		// to the foreground.
		webView1.loadUrl(mAboutFile);		
	}
	
	protected void setListeners() {
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			this.finish();
			break;
		}
	}
}
