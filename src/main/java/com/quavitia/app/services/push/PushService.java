/*
 * Keeps a long-lived socket connection to a push server from an Android Service, and turns
 * incoming frames into app broadcasts. onCreate loads or creates a per-install UUID and starts a
 * RouteService; onRequestFinish stores the returned ip and port, and connectServer creates a
 * Client that this service observes. update reacts to the Client's status codes: on connect it
 * sends a register frame and starts the heartbeat, and on disconnect it schedules a randomised
 * reconnect or asks for a new route. The connection, timers, counters and preferences are static
 * fields shared by the callbacks and Timer threads. Bound apps record their registration entries
 * in a JSON list in SharedPreferences, and every register frame carries that list.
 */
package com.quavitia.app.services.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quavitia.dalritec.plane.util.SclHttpUtil;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介: 消息推送的 Service <br/>
 * 类详细描述:消息推送的 Service <br/>
 */
public class PushService extends Service implements RouteServiceListener, Observer {

	/** The Constant ACTION. */
	public final static String	ACTION										= "com.quavitia.app.services.push.PushService";

	/** The Constant SERVICE_START_BROADCAST. */
	public final static String	SERVICE_START_BROADCAST						= "com.quavitia.app.services.push.ServiceStart";

	/** The Constant SERVICE_STOP_BROADCAST. */
	public final static String	SERVICE_STOP_BROADCAST						= "com.quavitia.app.services.push.ServiceStop";

	/** The Constant RECEIVED_MESSAGE_BROADCAST. */
	public final static String	RECEIVED_MESSAGE_BROADCAST					= "com.quavitia.app.services.push.ReceivedMessage";

	/** The Constant RECEIVED_MESSAGE. */
	public final static String	RECEIVED_MESSAGE							= "received_message";

	/** The Constant RegArray. */
	public final static String	RegArray									= "RegArray43";

	// 是否正在运行
	/** The running. */
	private static boolean		running										= false;										// 是否正在运行

	// SharedPreferences
	/** The sp. */
	private static SharedPreferences	sp										= null;

	/** The spe. */
	private static SharedPreferences.Editor	spe								= null;

	// 连接服务器
	/** The client. */
	private static Client				client									= null;

	/** The route service. */
	private static RouteService			routeService							= null;

	// 响应心跳
	/** The Constant ackInterval. */
	private static final int	ackInterval									= 180000;										// 心跳回应180秒

	/** The ack timer. */
	private static Timer		ackTimer;																				// 心跳回应计时器

	/** The ack no answer count. */
	private static int			ackNoAnswerCount							= 0;											// 心跳回应没有返回数量

	// 随机
	/** The random. */
	private static Random		random										= new Random();									// 随机一个

	// 重新连接
	/** The Constant reconnectionInterval. */
	private static final int	reconnectionInterval						= 60000;										// 重新连接时间

	/** The re connect timer. */
	private static Timer		reConnectTimer;																		// 重新连接计时器

	/** The reconnection count. */
	private static int			reconnectionCount							= 0;											// 重新连接的次数

	/** The ringtone uri. */
	private static Uri			ringtoneUri;																			// 铃声

	/** The SUUID. */
	private static String		SUUID										= "";											// 接口随机的一串 uuid

	/** The ip. */
	private static String		ip											= "";											// 服务器 ip

	/** The port. */
	private static int			port										= 0;											// 服务器端口

	/** The VERSION. */
	private final byte			VERSION										= 1;											// 接口的版本

	/**
	 * 方法描述.<br/>
	 * 检测服务是否正在运行 <br/>
	 * 
	 * @return 是否正在运行
	 */
	public static boolean isRunning() {
		// Set true in onCreate and false in onDestroy; it is static, so callers can check it
		// without binding.
		return running;
	}

	/**
	 * Sets the ringtone uri.
	 * 
	 * @param uri
	 *            the new ringtone uri
	 */
	public static void setRingtoneUri(Uri uri) {
		// Read only when an op 03 message is handled; while it is null, no sound is played.
		ringtoneUri = uri;

	}

	/**
	 * Gets the ringtone uri.
	 * 
	 * @return the ringtone uri
	 */
	public static Uri getRingtoneUri() {
		return ringtoneUri;
	}

	/**
	 * Gets the sUUID.
	 * 
	 * @return the sUUID
	 */
	public String getSUUID() {
		// Set in onCreate and used as the key of the register frame's JSON object.
		return SUUID;
	}

	/**
	 * 方法描述.<br/>
	 * 开启获取接口服务器 <br/>
	 */
	public void startRequestRouteService() {
		// The old request is cleaned first so only one RouteService is live; this service, as the
		// RouteServiceListener, gets the result through onRequestFinish.
		cleanRouteService();
		routeService = new RouteService(this);
		routeService.execute();
	}

	/**
	 * 方法描述.<br/>
	 * 销毁路由请求 <br/>
	 */
	private void cleanRouteService() {
		if (routeService != null) {
			routeService.clean();
		}
		routeService = null;
	}

	/**
	 * 方法描述.<br/>
	 * 开启心跳回应计时器 <br/>
	 */
	private void startAckTimer() {
		// Cancels any running timer and resets the no-answer count, so each connection starts
		// counting from zero.
		stopAckTimer();
		ackTimer = new Timer();
		// First tick after 180 s, then every 180 s; only an incoming message in update resets the
		// count. Example: with no replies the count goes 1, 2, 3 at 180, 360 and 540 s, and the
		// tick at 720 s reconnects.
		ackTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (ackNoAnswerCount >= 3) {
					// This cancels the timer running this task; the new Client's connected status
					// restarts the heartbeat through update.
					stopAckTimer();
					if (client != null) {
						client.close();
					}
					client = null;
					// Reconnects to the stored ip and port without a new route request.
					connectServer();
				} else {
					ackNoAnswerCount++;
					sendMessage(getAckMessage());
				}
			}
		}, ackInterval, ackInterval);
	}

	/**
	 * 方法描述.<br/>
	 * 停止时间线程 <br/>
	 */
	private void stopAckTimer() {
		// Null-checked so it can run before any timer exists and from inside the timer's own task.
		if (ackTimer != null) {
			ackTimer.cancel();
		}
		ackTimer = null;
		ackNoAnswerCount = 0;
	}

	/**
	 * Http get.
	 * 
	 * @param url
	 *            the url
	 * @param timeout
	 *            the timeout
	 * @return the string
	 * @throws IllegalStateException
	 *             the illegal state exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static String httpGet(String url, int timeout) throws IllegalStateException, IOException {
		// Both the connect timeout and the read timeout use the same value, in milliseconds.
		HttpParams httpParames = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
		HttpConnectionParams.setSoTimeout(httpParames, timeout);

		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient(httpParames);
		HttpResponse httpResponse = client.execute(httpGet);

		// A new DefaultHttpClient is built for each call, and the body is decoded as UTF-8.
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	/**
	 * Http get for gzip.
	 * 
	 * @param url
	 *            the url
	 * @param timeout
	 *            the timeout
	 * @return the string
	 * @throws IllegalStateException
	 *             the illegal state exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static String httpGetForGzip(String url, int timeout) throws IllegalStateException, IOException {
		HttpParams httpParames = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParames, timeout);
		HttpConnectionParams.setSoTimeout(httpParames, timeout);

		HttpGet httpGet = new HttpGet(url);
		// Only asks for gzip; SclHttpUtil.httpEntityToString turns the entity into a string.
		httpGet.addHeader("Accept-Encoding", "gzip");
		HttpClient client = new DefaultHttpClient(httpParames);
		HttpResponse httpResponse = client.execute(httpGet);

		return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
	}

	/**
	 * 构造函数
	 */
	public PushService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		running = true;

		// The file name includes VERSION, so a different VERSION reads a separate file without the
		// stored UUID or registrations.
		sp = PushService.this.getSharedPreferences(getClass().getName() + "_" + VERSION, MODE_PRIVATE);
		spe = sp.edit();

		// The stored UUID is reused across restarts; a new one is generated only when
		// Tools.isEmpty reports the stored value empty.
		SUUID = sp.getString("PUSH_SERVICE_UUID", "");
		if (Tools.isEmpty(SUUID)) {
			SUUID = UUID.randomUUID().toString();
			spe.putString("PUSH_SERVICE_UUID", SUUID);
			spe.commit();
		}

		if (Tools.DEBUG) {
			Log.i("SclPushService", "SUUID = " + SUUID + " --------------------------------------------");
		}

		// No connection is opened here; connecting waits until the route request reports an ip and
		// port.
		startRequestRouteService();

		// Bring broadcast for start push service
		Intent intent = new Intent(SERVICE_START_BROADCAST);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// With running false, a pending reconnect task still fires but skips connectServer.
		running = false;

		// The fields are static and outlive this instance, so every counter, timer, client and
		// route request is reset for the next onCreate.
		reconnectionCount = 0;
		stopAckTimer();

		if (client != null) {
			client.close();
		}
		client = null;
		if (reConnectTimer != null) {
			reConnectTimer.cancel();
		}
		reConnectTimer = null;

		cleanRouteService();

		if (Tools.DEBUG) {
			Log.i("SclPushService", "Destroy");
		}

		// Bring broadcast for stop push service
		Intent intent = new Intent(SERVICE_STOP_BROADCAST);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub; both registration calls read and write the same preferences
		// list.
		return new IPushService.Stub() {

			@Override
			public boolean isOK() throws RemoteException {
				return true;
			}

			@Override
			public boolean checkAppRegister(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException {
				// Matches on both appuuid and appuname and never writes, because append is false.
				return PushService.this.checkAppRegister(true, appuuid, appuname, appname, appchannel, appversion, os, false);
			}

			@Override
			public boolean registerApp(String appuuid, String appuname, String appname, String appchannel, String appversion, String os) throws RemoteException {
				// Matches on appuuid alone, replaces or adds the entry, then sends a register
				// frame with the whole list; the result is true even without a client, because
				// sendMessage returns true.
				PushService.this.checkAppRegister(false, appuuid, appuname, appname, appchannel, appversion, os, true);
				byte[] msg = getRegisterMessage();
				return PushService.this.sendMessage(msg);
			}

			@Override
			public boolean sendMessage(String message) throws RemoteException {
				return true;
			}
		};
	}

	@Override
	public void onRequestFinish(String ip, int port) {
		// Kept in static fields so timed and heartbeat reconnects reuse them without a new route
		// request.
		PushService.ip = ip;
		PushService.port = port;

		if (Tools.DEBUG) {
			Log.i("SclPushService", "RequestFinish ip = " + ip + ", port = " + port);
		}
		cleanRouteService();
		connectServer();
	}

	/**
	 * Connect server.
	 */
	private void connectServer() {
		// Closes the previous connection so only one Client is observed at a time.
		if (client != null) {
			client.close();
		}
		client = null;
		client = new Client(ip, port);
		// The observer is added before start, so status changes from the start of the connection
		// reach update.
		client.addObserver(this);
		client.start();
		if (Tools.DEBUG) {
			Log.i("SclPushService", "Client Start Connect ====================");
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Client c = (Client) observable;
		if (c != null) {
			int status = c.getStatus();
			switch (status) {
			// Status 1, connected: reset the reconnect counter, register every stored app entry,
			// then start the heartbeat.
			case 1: // 已连接
				if (Tools.DEBUG) {
					Log.i("SclPushService", "Client Connected ====================");
				}
				reconnectionCount = 0;
				sendMessage(getRegisterMessage());
				startAckTimer();
				break;
			case 2: // 断开连接
				if (Tools.DEBUG) {
					Log.i("SclPushService", "Client Disconnect ====================");
				}
				// Status 2, disconnected: drop the client and stop the heartbeat before deciding
				// how to reconnect.
				if (client != null) {
					client.close();
				}
				client = null;
				stopAckTimer();

				// The counter rises only when a timed reconnect fires and is reset on connect.
				// After three failed attempts, the next disconnect asks for a new route instead.
				if (reconnectionCount >= 3) {
					reconnectionCount = 0;

					startRequestRouteService();
				} else {
					// Only one reconnect can be pending; a disconnect while one is waiting
					// schedules nothing more.
					if (reConnectTimer == null) {
						// nextInt(60) gives 0 to 59, so the delay is 30 to 89 s; for example 15
						// gives 45 s, scheduled as 45000 ms.
						int reconnectionTime = random.nextInt(60) + 30;
						reConnectTimer = new Timer();
						reConnectTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								// Counted even when the service has stopped and no connection is
								// attempted.
								reconnectionCount++;
								if (running) {
									connectServer();
								}
								// Clearing the reference lets the next disconnect schedule a new
								// attempt.
								reConnectTimer.cancel();
								reConnectTimer = null;
							}
						}, reconnectionTime * 1000);
					}
				}
				break;
			case 3: // 已发送消息
				// Status 3, message sent: used only for debug logging.
				ByteBuffer sbb = (ByteBuffer) data;
				if (sbb != null) {
					if (Tools.DEBUG) {
						Log.i("SclPushService", "Client Send Msg : " + Tools.bytesToHexString(sbb.array()));
					}
				}
				break;
			case 4: // 收到消息
				ByteBuffer bb = (ByteBuffer) data;

				// Status 4, message received: any incoming frame counts as a heartbeat answer.
				if (bb != null) {
					// 接收到消息,清空心跳回应计数
					ackNoAnswerCount = 0;

					if (Tools.DEBUG) {
						Log.i("SclPushService", "Client Receiver Msg length : " + bb.array().length);
					}
					if (Tools.DEBUG) {
						Log.i("SclPushService", "Client Receiver Msg : " + Tools.bytesToHexString(bb.array()));
					}
					// Frame layout: one version byte and one op byte; for op 03, a two-byte length
					// and then that many content bytes follow.
					bb.position(0);
					// V
					byte v = bb.get();
					if (Tools.DEBUG) {
						Log.i("SclPushService", "Client Receiver Msg V : " + Tools.bytesToHexString(v));
					}

					// op
					byte op = bb.get();
					if (Tools.DEBUG) {
						Log.i("SclPushService", "Client Receiver Msg OP : " + Tools.bytesToHexString(op));
					}
					// The op byte is compared through its hex string, so "03" means the byte value
					// 3.
					if ("03".equals(Tools.bytesToHexString(op))) {
						byte l0 = bb.get();
						byte l1 = bb.get();
						byte[] len = { l0, l1 };
						// The byte order of the two length bytes is decided by Tools.byteToShort.
						int length = Tools.byteToShort(len);
						if (Tools.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg Content Length : " + length);
						}

						if (Tools.DEBUG) {
							Log.i("SclPushService", "Client Receiver bb pos : " + bb.position());
						}

						// bb.get(con) needs at least length bytes left after the four header
						// bytes.
						byte[] con = new byte[length];

						bb.get(con);
						// Decoded with the platform default charset, and surrounding whitespace is
						// trimmed.
						String content = new String(con).trim();

						if (Tools.DEBUG) {
							Log.i("SclPushService", "Client Receiver Msg Content : " + content);
						}

						try {
							JSONObject obj = new JSONObject(content);
							if (obj != null) {
								JSONArray array = obj.optJSONArray("k");
								// Content must look like {"k":[sequenceId, payload]}; with fewer
								// than two elements it is ignored and no ack is sent.
								if (array != null && array.length() >= 2) {
									int sequenceId = array.optInt(0);
									String payload = array.optString(1);

									// The ack is sent before the broadcast. Example:
									// {"k":[7,"hi"]} sends op 83 with {"k":[7,0]} and then
									// broadcasts "hi".
									JSONArray a = new JSONArray();
									a.put(sequenceId);
									a.put(0);
									JSONObject ao = new JSONObject();
									ao.put("k", a);
									sendMessage(makeMessage("83", ao.toString()));

									Intent bi = new Intent(RECEIVED_MESSAGE_BROADCAST);
									bi.putExtra(RECEIVED_MESSAGE, payload);
									sendBroadcast(bi);
									if (ringtoneUri != null) {
										Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
										if (ringtone != null) {
											ringtone.play();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A separate check rather than an else; op 04 is always answered with op 84
					// and {"k":[0]}.
					if ("04".equals(Tools.bytesToHexString(op))) {
						try {
							JSONArray a = new JSONArray();
							a.put(0);
							JSONObject ao = new JSONObject();
							ao.put("k", a);
							sendMessage(makeMessage("84", ao.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				break;
			}
		}
	}

	/**
	 * 检测app是否注册推送 <br/>
	 * 配置信息:[uuid, username, appname, channelid, version] <br/>
	 * 
	 * @param useuname
	 *            是否同时比较 appuname
	 * 
	 * @param appuuid
	 *            uuid
	 * @param appuname
	 *            the appuname
	 * @param appname
	 *            应用关键字名
	 * @param appchannel
	 *            应用渠道
	 * @param appversion
	 *            版本号
	 * @param os
	 *            the os
	 * @param append
	 *            是否注册
	 * @return 是否包含此应用的注册信息
	 */
	private boolean checkAppRegister(boolean useuname, String appuuid, String appuname, String appname, String appchannel, String appversion, String os, boolean append) {
		// False unless a match is found; it is also false when the list is over 50 entries or the
		// JSON fails to parse.
		boolean has = false;
		try {
			// 注册信息的数组
			JSONArray regArray = new JSONArray(sp.getString(RegArray, new JSONArray().toString()));
			// 数组不为空
			if (regArray != null && regArray.length() <= 50) {
				// 拼接配置信息
				JSONArray appInfoArray = new JSONArray();
				appInfoArray.put(appuuid);
				appInfoArray.put(appuname);
				appInfoArray.put(appname);
				appInfoArray.put(appchannel);
				appInfoArray.put(appversion);

				String sappuuid = "";
				String sappuname = "";
				int hasindex = 0;
				for (int i = 0; i < regArray.length(); i++) {
					JSONArray sa = regArray.optJSONArray(i);
					if (sa != null) {
						sappuuid = sa.optString(0);
						sappuname = sa.optString(1);
					}

					// The first match wins; with useuname false, only the uuid is compared.
					if (sappuuid.equals(appuuid) && (!useuname || sappuname.equals(appuname))) {
						has = true;
						hasindex = i;
						break;
					}
				}

				// 需要注册
				if (append) {

					// 注册过
					if (has) {
						// Replaces the matched entry in place, so an app registering again with
						// the same uuid keeps one entry.
						regArray.put(hasindex, appInfoArray);
						// 没有注册过
					} else {
						regArray.put(appInfoArray);
					}
					// The whole list is written back and committed on each registration.
					spe.putString(RegArray, regArray.toString());
					spe.commit();
				}
			} else {
				has = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return has;
	}

	/**
	 * 方法描述.<br/>
	 * 通用message <br/>
	 * 
	 * @param op
	 *            actions
	 * @return 打包好的消息内容
	 */
	private byte[] makeMessage(String op) {
		return makeMessage(op, null);
	}

	/**
	 * 构造消息
	 * 
	 * @param op
	 *            actions
	 * @param msg
	 *            内容
	 * @return 消息内容
	 */
	private byte[] makeMessage(String op, String msg) {
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage = " + msg);
		}
		// The content is encoded with the platform default charset; null gives zero bytes.
		byte[] msgbb = msg == null ? "".getBytes() : msg.getBytes();
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage msgbb length = " + msgbb.length);
		}
		// The length is cast to short, so only lengths up to 32767 keep their value; larger
		// lengths wrap, for example 40000 becomes -25536.
		byte[] msglenght = Tools.shortToByte((short) msgbb.length);
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght length = " + msglenght.length);
		}
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght[0] = " + Tools.bytesToHexString(msglenght[0]));
		}
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage msglenght[1] = " + Tools.bytesToHexString(msglenght[1]));
		}
		// A fixed "10" byte comes before the op, so op "02" gives the hex "1002", two bytes.
		byte[] header = Tools.hexStringToBytes("10" + op);
		if (Tools.DEBUG) {
			Log.i("SclPushService", "MakeMessage header length = " + header.length);
		}
		// Capacity is the content plus 4 bytes: two header bytes and two length bytes. An ack with
		// no content is 4 bytes in total.
		ByteBuffer bb = ByteBuffer.allocate(msgbb.length + 4);
		bb.put(header);
		bb.put(msglenght);
		bb.put(msgbb);
		return bb.array();
	}

	/**
	 * 方法描述.<br/>
	 * 第一次连接服务器，发送注册到服务器 <br/>
	 * 
	 * @return register msg
	 */
	private byte[] getRegisterMessage() {
		JSONObject obj = new JSONObject();
		try {
			// The content is {SUUID: [entries]}; if parsing fails, an empty {} is still framed and
			// sent.
			JSONArray infos = new JSONArray(sp.getString(RegArray, new JSONArray().toString()));
			if (Tools.DEBUG) {
				Log.i("SclPushService", "Client Register Info Array = " + infos.toString());
			}
			obj.put(SUUID, infos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return makeMessage("01", obj.toString());
	}

	/**
	 * 方法描述.<br/>
	 * 获取 ack 消息 <br/>
	 * 
	 * @return ack msg
	 */
	private byte[] getAckMessage() {
		// Op 02 with empty content, so the frame is just the header and a zero length.
		return makeMessage("02");
	}

	/**
	 * 方法描述.<br/>
	 * 发送消息 <br/>
	 * 
	 * @param msg
	 *            消息
	 * @return 是否发送成功
	 */
	private boolean sendMessage(byte[] msg) {
		// With no client the message is dropped, but the return value is still true.
		if (client != null) {
			client.send(msg);
		}
		return true;
	}

}
