/*
 * Dispatches magpie: and bridge: URLs from a WebView to registered handler objects, which are
 * stored under their JsBridgeObject value. sendBridgeMessage turns a URL into an object key and a
 * method name. It then reflectively calls the public JsBridgeInterface method with that name,
 * passing the full URL string.
 */
package com.meituan.android.hbnbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HbnbWebViewProcessor {

	protected Context mContext;
	protected WebView mWebView;
	protected final HashMap<String, Object> jsBridgeMap = new HashMap<String, Object>();

	public HbnbWebViewProcessor(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
		initWebView();
	}

	/**
	 * Runs from the constructor, before a subclass's own field initializers.
	 */
	protected void initWebView() {
	}

	/**
	 * called on hybrid api registry
	 * 
	 * @param object
	 */
	public void addJsBridgeObject(Object object) {
		if (object.getClass().isAnnotationPresent(JsBridgeObject.class)) {
			JsBridgeObject annotation = object.getClass().getAnnotation(JsBridgeObject.class);
			// A later object with the same value replaces the earlier one; unannotated objects are
			// ignored.
			jsBridgeMap.put(annotation.value(), object);
		}
	}

	public Object getJsBridgeObject(String annotationKey) {
		return jsBridgeMap.get(annotationKey);
	}

    public boolean sendBridgeMessage(String data){
		Uri dataUri = Uri.parse(data);
		if(!TextUtils.equals(dataUri.getScheme(), "magpie") && !TextUtils.equals(dataUri.getScheme(), "bridge")){
			return false;
		}
        String type = dataUri.getHost();
        String path = dataUri.getPath();
		String methodName;
		Object jsBridgeObject;

		if(type == null)return false;
		if(TextUtils.equals(dataUri.getScheme(), "bridge")  && TextUtils.equals(path, "") && type != null){
			methodName = type;
			jsBridgeObject = jsBridgeMap.get(path);
		}
		else{
			methodName = path.substring(path.indexOf("/")+1);
			jsBridgeObject = jsBridgeMap.get(type);
		}

		if(jsBridgeObject == null){
			return false;
		}
		
        for (Method method : jsBridgeObject.getClass().getMethods()) {
			if(method.isAnnotationPresent(JsBridgeInterface.class)){
				JsBridgeInterface annotation = method.getAnnotation(JsBridgeInterface.class);
                if (TextUtils.equals(annotation.value(), methodName)) {
		            try {
			            // The handler must take one String; a failed invocation is printed and the
			            // search continues.
			            method.invoke(jsBridgeObject, data);
						return true;
		  			} catch (IllegalAccessException e) {
			            e.printStackTrace();
		            }catch (InvocationTargetException e){
			            e.printStackTrace();
		            }
	            }
            }
		}
		
		return false;
	}

	public void destory() {
		jsBridgeMap.clear();
	}

}
