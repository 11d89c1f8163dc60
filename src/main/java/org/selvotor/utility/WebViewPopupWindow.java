/*
 * Two windows work as a pair. The backdrop is shown first across the whole screen, then the page
 * window at the bottom. The page window's dismiss listener takes the backdrop down with it, so
 * every way of closing the page closes both.
 */
package org.selvotor.utility;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import tw.com.draveria.R;

/**
 * Shows a page in a pop-up at the bottom of the screen over a translucent backdrop, as soon as it
 * is constructed. The content view holds the WebView (id webview) and may hold a close button (id
 * btn_cancel); a tap on the close button, on the backdrop or outside the pop-up closes both windows.
 */
public class WebViewPopupWindow extends PopupWindow
{
	private final PopupWindow mAlphaPopupWindow;

	public WebViewPopupWindow(View anchor, View contentView, View alphaView, String url)
	{
		// The width matches the screen and the height wraps the page; the window is focusable, so
		// it takes input focus while shown.
		super(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		// Full-screen backdrop, shown first so the page window sits above it
		mAlphaPopupWindow = new PopupWindow(alphaView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAlphaPopupWindow.showAtLocation(anchor, Gravity.FILL, 0, 0);

		WebView webView = (WebView) contentView.findViewById(R.id.webview);
		// Links open inside the pop-up rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		View.OnClickListener closeListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Dismissing this window triggers the dismiss listener below, which also removes
				// the backdrop.
				dismiss();
			}
		};
		View closeButton = contentView.findViewById(R.id.btn_cancel);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(closeListener);
		}
		alphaView.setOnClickListener(closeListener);
		setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				mAlphaPopupWindow.dismiss();
			}
		});

		// A background together with outside-touchable lets a touch outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation);
		// Shown last, after the animation style and listeners are set, since the style applies
		// from the next show onward.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
