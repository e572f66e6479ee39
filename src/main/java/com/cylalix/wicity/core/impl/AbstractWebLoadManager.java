/*
 * Fetches a URL through the shared ResourceLoader and turns the response body into a typed result.
 * Each startManager call first reports OnStart, then hands the URL and its mode or request body to
 * the loader together with the inner OnLoadListener. When bytes arrive they are decoded to a
 * String and passed to a background AsyncTask that runs the subclass's paserJSON; the result
 * reaches OnPaserComplete on the main thread through onPostExecute. Loader errors go straight to
 * OnError, and every callback goes to the one listener set by setManagerListener.
 */
package com.cylalix.wicity.core.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public abstract class AbstractWebLoadManager<T> {

	private ResourceLoader mResourceLoader;
	protected Context mContext;
	private String mUrl;
	private String mEncoding;
	private OnWebLoadListener<T> mOnWebLoadListener;
	/**
	 * Both callbacks use mOnWebLoadListener without a null check, so setManagerListener has to run
	 * before a load ends; only startManager tests it for null.
	 */
	private OnLoadListener mOnLoadListener = new OnLoadListener() {

		@Override
		public void error(int errorCode, String description, String failingUrl,
				int id) {
			mOnWebLoadListener.OnError(description);
		}

		@Override
		public void data(byte[] data, int length, String url, int id) {
			// The length argument is not used; the whole array is decoded.
			stateOKPaser(data);
		}
	};

	public AbstractWebLoadManager(Context context, String url) {
		mUrl = url;
		mResourceLoader = ResourceLoader.getInstance(context);
		mContext = context;
		// 默认的编码格式
		mEncoding = null;
	}

	public AbstractWebLoadManager(Context context, String url, String encoding) {
		mUrl = url;
		mResourceLoader = ResourceLoader.getInstance(context);
		mContext = context;
		// 设置编码格式
		mEncoding = encoding;
	}

	public void startManager() {
		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		mResourceLoader.startLoadingResource(mUrl, ResourceLoader.LOAD_DEFAULT, mOnLoadListener);
	}

	public void startManager(int mode) {
		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		mResourceLoader.startLoadingResource(mUrl, mode, mOnLoadListener);
	}

	public void startManager(byte[] postData) {
		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		mResourceLoader.startLoadingResource(mUrl, postData, mOnLoadListener);
	}

	public void startManager(HttpEntity httpEntity) {
		if (mOnWebLoadListener != null) {
			mOnWebLoadListener.OnStart();
		}
		mResourceLoader.startLoadingResource(mUrl, httpEntity, mOnLoadListener);
	}

	public void setManagerListener(OnWebLoadListener<T> onWebLoadListener) {
		this.mOnWebLoadListener = onWebLoadListener;
	}

	public interface OnWebLoadListener<T> {
		void OnStart();

		void OnPaserComplete(T content);

		void OnError(String msg);

		void OnCancel();
	}

	private void stateOKPaser(byte[] data) {
		// A null encoding comes from the two-argument constructor and decodes with the platform
		// default charset.
		if (null == mEncoding) {
			String content = new String(data);
			startJsonPaser(content);
		} else {
			try {
				String content = new String(data, mEncoding);
				startJsonPaser(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	protected void startJsonPaser(String content) {
		new JSONPaserTask().execute(content);
	}

	protected abstract T paserJSON(String content);

	private class JSONPaserTask extends AsyncTask<String, Void, T> {

		@Override
		protected T doInBackground(String... params) {
			// Runs off the main thread, so a subclass parser must not touch views.
			return paserJSON(params[0]);
		}

		@Override
		protected void onPostExecute(T result) {
			mOnWebLoadListener.OnPaserComplete(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mOnWebLoadListener.OnCancel();
			super.onCancelled();
		}

	}

}
