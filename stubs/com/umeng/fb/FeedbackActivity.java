// Stand-in for the Umeng feedback SDK: a plain feedback form (a text field, and a name field when
// the app defines the id "feedback_name" for its listener to fill and read). "Send" keeps the
// message, with the remarks, in the SharedPreferences file "umeng_feedback" (there is no feedback
// server) and closes the form.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	static final String PREFS = "umeng_feedback";
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Feedback");
		title.setTextSize(20);
		root.addView(title);
		int nameId = getResources().getIdentifier("feedback_name", "id", getPackageName());
		if (nameId != 0) {
			EditText name = new EditText(this);
			name.setId(nameId);
			name.setHint("Name");
			root.addView(name);
		}
		content = new EditText(this);
		content.setHint("Your feedback");
		content.setMinLines(4);
		root.addView(content);
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		root.addView(send);
		setContentView(root);
		if (UMFeedbackService.listener != null) {
			UMFeedbackService.listener.onResetFB(this, UMFeedbackService.contactMap, UMFeedbackService.remarkMap);
		}
	}

	private void send() {
		String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "Please write your feedback", Toast.LENGTH_SHORT).show();
			return;
		}
		if (UMFeedbackService.listener != null) {
			UMFeedbackService.listener.onSubmitFB(this);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		JSONObject message = new JSONObject();
		try {
			message.put("content", text);
			message.put("remark", new JSONObject(UMFeedbackService.remarkMap));
		} catch (Exception e) {
			// JSONObject.put with a string key and value does not fail
		}
		prefs.edit().putString(String.valueOf(System.currentTimeMillis()), message.toString()).apply();
		Toast.makeText(this, "Sent", Toast.LENGTH_SHORT).show();
		finish();
	}
}
