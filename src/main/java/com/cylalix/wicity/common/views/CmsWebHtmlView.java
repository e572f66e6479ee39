/*
 * Shows one news item in a WebView. setCmsWebHtmlView builds a detail URL and hands it to a
 * CmsWebHtmlManager, whose listener stores the parsed CmsNews, reveals the WebView and loads a
 * local asset page. The page reads the title, body, source and time back through the JavaScript
 * bridge registered as "news". A picture tap in the page becomes a SHOW_IMG message that opens an
 * ImageDialog on the UI thread. mCmsNews must be set before the bridge is used, and hasImg is
 * written by getBodyWithImg and read by the tap handler.
 */
package com.cylalix.wicity.common.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.message.MesUrl;
import com.cylalix.wicity.common.message.bean.CmsNews;
import com.cylalix.wicity.common.message.manager.CmsWebHtmlManager;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

public class CmsWebHtmlView extends FrameLayout{
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private final Handler mHandler = new Handler();
	private CmsNews mCmsNews;
	public static final String TAG = "CmsWebHtmlView";
    public static final int SHOW_IMG = 0x00010000;
    /**
     * Stays false until the page has asked for the body, so picture taps before that open nothing.
     */
    private boolean hasImg = false;

	public CmsWebHtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setBackgroundColor(getResources().getColor(R.color.wcity_normal_bg));
	}

	public CmsWebHtmlView(Context context) {
		this(context, null);
	}

	public CmsWebHtmlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The "????" placeholder receives the news id, e.g. id 123 gives
	 * ".../searchSimpleNews/123/client".
	 */
	private String newsDetail = MesUrl.sCMS+"/sh_restJson/services/jsonsupport/searchSimpleNews/????/client";
	public void setCmsWebHtmlView(String newsId){
		String detailUrl;
		// Anything starting with "http", including "https", is used as the full URL unchanged; a
		// null id throws here.
		if (!newsId.startsWith("http")) {
			detailUrl = newsDetail.replace("????", newsId);
		}else {
			detailUrl = newsId;
		}
		
		// Each call creates a new manager, and its start, parse, error and cancel events all
		// arrive at mListener.
		CmsWebHtmlManager mCmsWebHtmlManager = new CmsWebHtmlManager(getContext(), detailUrl);
		mCmsWebHtmlManager.setManagerListener(mListener);
		mCmsWebHtmlManager.startManager();
	}

	private void init(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and only its WebView is moved into this frame;
		// the WebView stays invisible until a result is parsed.
		View localView = mInflater.inflate(R.layout.common_webview, null);
		mWebView = (WebView) localView.findViewById(R.id.webView1);
		mWebView.setBackgroundColor(getResources().getColor(R.color.wcity_normal_bg));
		mWebView.setVisibility(View.INVISIBLE);
		addView(mWebView);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.wicity_spinner));
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(mProgressBar, params);
	}

	/**
	 * This runs only after mCmsNews has been set, because the bridge getters read its fields as
	 * soon as the asset page calls them.
	 */
	private void setupWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setFocusable(false);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "news");
		mWebView.loadUrl("file:///android_asset/shownews.html");
	}

	/**
	 * Posting to mHandler runs the page's initialize() script function on the thread that created
	 * this view.
	 */
	public void initialize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:initialize()");
			}
		});
	}

	/**
	 * WebView calls these methods on its own bridge thread rather than the UI thread, so
	 * showBigPic only posts a message and does no view work itself.
	 */
	class JavaScriptInterface {
		
		@android.webkit.JavascriptInterface
		public void showBigPic(int picIndex) {
			Message msg = new Message();
			// The index is boxed into obj, but the handler always opens mCmsNews.img, the single
			// image the body carries.
			msg.obj = picIndex;
			msg.what = SHOW_IMG;
			myHandler.sendMessage(msg);
		}

		@android.webkit.JavascriptInterface
		public String getTitle() {
			return mCmsNews.title;
		}

		@android.webkit.JavascriptInterface
		public String getBody() {
			return getBodyWithImg();
		}

		@android.webkit.JavascriptInterface
		public String getSource() {
			return mCmsNews.infoorgin;
		}

		@android.webkit.JavascriptInterface
		public String getTime() {
			return mCmsNews.time;
		}
	}
	
	/**
	 * Created on the thread that constructs the view, so handleMessage, and with it the dialog,
	 * runs on the UI thread.
	 */
	private Handler myHandler = new Handler(){    
        public void handleMessage(Message msg) {                  
             switch(msg.what){ 
             case SHOW_IMG:{
            	 if (hasImg)showImgDialog(mCmsNews.img);
            	 break;
             }
        }
             super.handleMessage(msg);
    }
		
		
	};

	private AbstractWebLoadManager.OnWebLoadListener<CmsNews> mListener = new AbstractWebLoadManager.OnWebLoadListener<CmsNews>() {
		public void OnStart() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// The spinner is hidden and the WebView shown even for a null result; in that case no page
		// is loaded and the view stays empty.
		public void OnPaserComplete(CmsNews result) {
			mProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (result != null) {
				mCmsNews = result;
				mHandler.post(new Runnable() {
					public void run() {
						setupWebView();
					}
				});
			}
		}

		@Override
		public void OnError(String errorMes) {
			// On error the WebView keeps its INVISIBLE state, so only the toast reports the
			// failure.
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(getContext(), errorMes, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel() {
			
		}
	};

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	
	private void showImgDialog(final String url) {
		ImageDialog imgDialog = new ImageDialog(getContext(),url); 
		imgDialog.show();
	}
	
	/**
	 * Called through the bridge's getBody; besides building the HTML it sets hasImg. With an empty
	 * img the content comes back unchanged and hasImg is false; with img "a.jpg" the result is the
	 * floated div holding src="a.jpg", followed by the content.
	 */
	public String getBodyWithImg(){
		String body = mCmsNews.content;
		if (StringUtil.isNullOrEmpty(mCmsNews.img)) {
			hasImg = false;
		}else {
			hasImg = true;
			final String imgPrefix = "<div style=\"background-image:url(res/drawable-hdpi/wicity_default_img_bg_del.png);width:145px;height:138px;float:right;clear:right;overflow:hidden;\"><img id=\"imgcontent0\"onclick=\"zoomOut(0);\" src=\"";
			final String imgLastfix = "\" style=\"display:block;width:130px;height:130px;margin-left:12px;margin-right:3px;margin-top:1px;margin-bottom:7px\" ></img><img src=\"res/drawable-hdpi/add.png\" style=\"border:none;margin-top:-30px;\"></img></div>";
			// Escaping stops a quote in the image URL from ending the src attribute early, e.g.
			// a"b becomes a&quot;b.
			body = imgPrefix + escapeAttribute(mCmsNews.img) + imgLastfix + body;
		}
		return body;
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged, e.g. x&y<z becomes x&amp;y&lt;z.
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
