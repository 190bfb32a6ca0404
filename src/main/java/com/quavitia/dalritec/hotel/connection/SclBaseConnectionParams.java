package com.quavitia.dalritec.hotel.connection;

import android.os.Handler;

/**
 * Holds the base address, listener and handler for one SclBaseConnection call; subclasses build
 * the full address in getFullUri.
 */
public abstract class SclBaseConnectionParams {
	protected String baseUri;
	protected SclConnectionListener connectionListener;
	protected Handler handler;

	/**
	 * 获取基本的请求路径，指前缀不带请求参数的部分
	 * 
	 * @return 基本的请求路径，指前缀不带请求参数的部分
	 */
	public String getBaseUri() {
		return baseUri;
	}

	/**
	 * 设置基本的请求路径，指前缀不带请求参数的部分
	 * 
	 * @param baseUri
	 *            基本的请求路径，指前缀不带请求参数的部分
	 */
	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	public abstract String getFullUri();

	/**
	 * 获取请求的事件处理
	 * 
	 * @return 请求的事件处理
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 设置请求的事件处理
	 * 
	 * @param handler
	 *            请求的事件处理
	 */
	public void setHandler(Handler handler) {
		// Without a handler, SclBaseConnection posts no callbacks even when a listener is set.
		this.handler = handler;
	}

	/**
	 * 获取事件回调监听器
	 * 
	 * @return 事件回调监听器
	 */
	public SclConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * 设置事件回调监听器
	 * 
	 * @param queryListener
	 *            事件回调监听器
	 */
	public void setConnectionListener(SclConnectionListener queryListener) {
		this.connectionListener = queryListener;
	}

}
