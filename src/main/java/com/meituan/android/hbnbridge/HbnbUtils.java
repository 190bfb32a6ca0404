/*
 * Helpers for a WebView bridge. A request URL carries a JSON object in its params query value.
 * parseCallbackStr and parseErrorCallbackStr pull the callback or errback name out of it through
 * parseParam and parseParamsObject, and executeJsCommand later calls that name in the page on the
 * UI thread. The remaining helpers show toasts, close streams quietly, test lists for emptiness
 * and copy the system proxy into an Apache HttpClient.
 */
package com.meituan.android.hbnbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 *
 * Hybrid utils
 *
 */
public final class HbnbUtils {
	
	private HbnbUtils(){};
	
	/**
	 * 解析url带的参数
	 * @param url 当前url
	 * @param param 相关参数，params
	 * @return  params  后带的参数
	 */
	public static String parseParam(final String url,final String param){
		Uri uri = Uri.parse(url);
		return  Uri.decode(uri.getQueryParameter(param));
	}
	
	/**
	 * Returns null for null input, malformed JSON, or valid JSON that is not an object, so callers
	 * need only one null check.
	 */
	private static JsonObject parseParamsObject(final String params) {
		if (params == null) {
			return null;
		}
		try {
			JsonElement element = new JsonParser().parse(params);
			return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (JsonParseException e) {
			return null;
		}
	}
	
	/**
	 * 获取字符串的callback
	 * @param  url 要分析的url
	 * @return 返回的callback字符,没有返回null;
	 * 
	*/
	public static String parseCallbackStr(final String url) {

		final String params = parseParam(url, "params");
		JsonObject jsonObject = parseParamsObject(params);
		if (jsonObject != null 
				&& jsonObject.has("callback")) {
			return jsonObject.get("callback").getAsString();
		}
		return null;
	}
	
	/**
	 * 获取回调错误字符串
	 * @param url 请求的url，包含params参数
	 * @return 返回Errback,没有返回null;
	 * 
	 */
	public static String parseErrorCallbackStr(final String url){
		final String params = parseParam(url, "params");

		JsonObject jsonObject = parseParamsObject(params);
		if (jsonObject != null 
				&& jsonObject.has("errback")) {
			return jsonObject.get("errback").getAsString();
		}
		return null;
	}
	
	
	/**
	 * 执行js回调命令
	 *  
	 */
	public static void executeJsCommand(final Activity activity,final WebView webView,final String callback){
		// The name is escaped so it cannot end the quoted window['...'] lookup; if the page has no
		// such function the command does nothing.
		final String name = escapeJsString(callback);
		final String javascriptCommand = String.format("javascript:if(typeof window['%s'] === 'function') window['%s']();", name,name);
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Checked when the task runs, since the activity may finish between posting
					// and running; load errors are dropped.
					if (webView != null && !activity.isFinishing()) {
						try {
							webView.loadUrl(javascriptCommand);
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}
	
	/**
	 * 执行js回调命令(传递参数options)
	 * 
	 */
	public static void executeJsCommand(final Activity activity,final WebView webView,final String callback,final String jsonData){
		final String name = escapeJsString(callback);
		// jsonData is inserted unescaped as the call argument, so it must already be valid script
		// text such as serialized JSON.
		final String javascriptCommand = String.format("javascript:if(typeof window['%s'] === 'function') window['%s'](%s);",name, name, jsonData);
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (webView != null && !activity.isFinishing()) {
						try {
							webView.loadUrl(javascriptCommand);
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}
	
	/**
	 * 显示吐司
	 * @param context 上下文
	 * @param content 吐司内容
	 * @param longtime 显示长时间，默认2秒
	 */
	public static void showToast(final Context context,Object content,boolean longtime){
		if (context == null)return;
		String _content = String.valueOf(content);
		// An Integer is treated as a string resource id, read back through its decimal text;
		// anything else, including null, is shown as String.valueOf renders it.
		if (content instanceof Integer){
			int msgId = Integer.parseInt(_content);
			_content = context.getString(msgId);
		}
		Toast toast = Toast.makeText(context, _content, longtime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * show default
	 * @see HbnbUtils#showToast(Context, Object, boolean)
	 * @param context 
	 * @param msgid
	 */
	public static void showToast(final Context context,Object msgid){
		showToast(context,msgid,false);
	}
	
	public static void close(Closeable c){
		try {
			if (c != null){
				c.close();
			}
		} catch (IOException e) {
		
		}
	}
	
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '$' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	public static <T> boolean isEmpty(List<T> list){
		// A null list counts as empty.
		return list == null || list.isEmpty();
	}
	
	public static void setProxy(HttpClient httpClient) {
		String proxyHost = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		try {
			// With no system proxy host, any earlier DEFAULT_PROXY is removed; otherwise the host
			// and default port are set as an http proxy. Exceptions are swallowed.
			if (proxyHost == null) {
				httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			} else {
				HttpHost httpHost = new HttpHost(proxyHost, port, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
		} catch (Exception e) {

		}
	}

}
