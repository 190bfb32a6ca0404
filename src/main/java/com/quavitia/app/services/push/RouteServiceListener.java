package com.quavitia.app.services.push;

/**
 * 简介: 获取接口监听器 <br/>
 * 类详细描述:获取接口监听器 <br/>
 */
interface RouteServiceListener {

	/**
	 * 方法描述.<br/>
	 * 获取接口完成 <br/>
	 * 
	 * @param ip
	 *            ip
	 * @param port
	 *            端口
	 */
	void onRequestFinish(String ip, int port);
}
