/*
 * Fetches the push message list from the "getpushmessagelist" endpoint and tracks which messages
 * were already read, using a plain-text file of read ids stored under the application's database
 * path. httpMessages starts the query. onQueryCompleled merges the returned items into messages on
 * a new thread, reads the id file, clears unread on each message whose id appears there, and then
 * calls notifyDataSetChanged. readMessage appends one id per line to that same file, and no code
 * here removes ids from it, so it keeps ids across runs. Download and image completions also call
 * notifyDataSetChanged.
 */
package com.quavitia.model.huoche;

import com.quavitia.apps.bean.CenterMessage;
import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.KxApplication;
import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.query.GetMethod;
import com.quavitia.core.query.QueryResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuocheMessageCenterActModel extends KxActModel {

	
	/**
	 * Key that ties the query started in httpMessages to the isQuerying and cancelQuery checks.
	 */
	public static final String HttpMessageList_QueryAction = "HuocheMessageCenterActModel.HttpMessageList_QueryAction";
	/**
	 * The background thread in onQueryCompleled replaces this reference with a new list, so a list
	 * taken earlier from getMessages does not show later merges.
	 */
	private ArrayList<CenterMessage>messages = new ArrayList<CenterMessage>();
 
	public ArrayList<CenterMessage> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<CenterMessage> messages) {
		this.messages = messages;
	}

	
	
	//已读的取文件
	private String readidsFilePath = "";
	public static final String RreadIdsFileName = "mcmsg.kx.huoche";
	
	public HuocheMessageCenterActModel(KxApplication app) {
		super(app);
		// Directory for the read-id file, fixed when the model is constructed.
		readidsFilePath = app.getDbPath();
	}
	
	//消息已经被阅读标记
	public void readMessage(CenterMessage msg) {
		BufferedWriter readidsWriter = null;
		// The same file that onQueryCompleled reads, so an id written here marks that message as
		// read on the next merge.
		File file = new File(readidsFilePath, RreadIdsFileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file.exists()) {
			try {
				// Append mode (true) keeps the ids already written; each call adds one line and
				// never truncates the file.
				readidsWriter = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				readidsWriter = null;
				e.printStackTrace();
			}
		}
		// With a null msg, the file may still be created but nothing is written.
		if (msg != null && readidsWriter != null) {
			try {
				readidsWriter.append(msg.id);
				readidsWriter.newLine();
				readidsWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Closes the writer whenever it was opened, including after a failed append.
		if (readidsWriter != null) {
			try {
				readidsWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public KxActModel onCreate(KxActivity act) {
		return super.onCreate(act);
	}

	@Override
	protected void onDownloadCompleled(KxDownloadBean data) {
		super.onDownloadCompleled(data);
		
		notifyDataSetChanged();
	}

	@Override
	protected void onLoadImageCompleled(String url) {
		super.onLoadImageCompleled(url);
		
		notifyDataSetChanged();
	}
	
	@Override
	protected void onQueryCompleled(final QueryResult queryResult) {
		super.onQueryCompleled(queryResult);
		
		// Parsing and file reading run off the calling thread, and notifyDataSetChanged is called
		// from this new thread.
		Thread thread = new Thread(
				new Runnable() {
					public void run() {
						String code = queryResult.getApiCode();
						// For any other code, messages stays as it was and no change is notified.
						if ("10000".equals(code)) {
							Object object = queryResult.getObjectWithJsonKey("data");
							if (object != null && object instanceof JSONArray) {
								JSONArray array = (JSONArray)object;
								// Works on a copy, so messages already held are kept and new items
								// are added after them; the contains check depends on
								// CenterMessage's equals to skip duplicates.
								ArrayList<CenterMessage> as = new ArrayList<CenterMessage>(messages);
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.optJSONObject(i);
									if(obj == null)continue;
									CenterMessage msg = new CenterMessage();
									msg.setJSONObject(obj);
									
									if(as.contains(msg))continue;
									
									as.add(msg);
								}
								messages = as;
								// readids is built in the same order as messages, so an index
								// found in readids is also the matching index in messages.
								ArrayList<String> readids = new ArrayList<String>();
								for (CenterMessage msg : messages) {
									readids.add(msg.id);
								}
								BufferedReader readidsReader = null;
								File file = new File(readidsFilePath, RreadIdsFileName);
								if (!file.exists()) {
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (file.exists()) {
									try {
										readidsReader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
									} catch (FileNotFoundException e) {
										readidsReader = null;
										e.printStackTrace();
									}
								}
								if (readidsReader != null) {
									try {
										String readedid = readidsReader.readLine();
										while (readedid != null) {
											// Example: messages with ids [a, b, c] and file lines
											// "c", "x": "c" gives index 2, so messages.get(2) is
											// marked read, and "x" gives -1 and is ignored. If two
											// messages share an id, indexOf returns only the first
											// one.
											int index = readids.indexOf(readedid);
											if (index != -1) {
												// Only ever clears the flag; nothing here sets a
												// message back to unread.
												messages.get(index).unread = false;
											}
											readedid = readidsReader.readLine();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (readidsReader != null) {
									try {
										readidsReader.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								notifyDataSetChanged();
							}
						}
					}
				}
			);
		thread.start();
	}
	
	
	public void httpMessages() {
		// Skips the call while a message query is still running, so two requests never overlap.
		if (!isQuerying(HttpMessageList_QueryAction)) {
			GetMethod get = new GetMethod();
			get.setAction(HttpMessageList_QueryAction);
			get.setUrl(getFullUrl("getpushmessagelist"));
			HashMap<String,String>params = new HashMap<String, String>();
			params.put("appname", getAPPNAME());
			params.put("deviceid",getDEVICEID());
			get.setParams(params);
			startQuery(get);
		}
	}
	
	public void cancelHttpMessages() {
		if (isQuerying(HttpMessageList_QueryAction)) {
			cancelQuery(HttpMessageList_QueryAction);
		}			
	}

}
