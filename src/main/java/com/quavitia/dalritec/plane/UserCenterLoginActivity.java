/*
 * Signs the user in or registers a new account with a user-center service, using one form with a
 * username field and a password field. userLogin and userRegister check the fields and build a
 * JSON body holding the device id, username and password. They pass it to startPost under the
 * action name "usercenterlogin" or "usercenterregister", and onQueryStart, onQueryError and
 * onQueryEnd branch on the same names. On success the local account list is replaced by one new
 * account and a broadcast is sent. userInfosAtUpdateLoginedUname may then offer to bind unbound
 * local records to that account before the screen is left. The loadDialog field carries the
 * loading dialog from the start callback to the error or end callback.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Account;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.model.http.UserCenterResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.LoadDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterLoginActivity extends RootNextAnimActivity {
    /**
     * Intent extra key used to receive a prefilled username, and to pass the normalised username
     * on to the forgot-password and register-result screens.
     */
    public static final String UNAME = "uname";

    private EditText uname;
    private EditText password;
    private CheckBox showPassword;

    /**
     * Set in onQueryStart, then cancelled and cleared in onQueryError or onQueryEnd; null means no
     * request dialog is recorded.
     */
    private LoadDialog loadDialog;

    @Override
    protected String getUserLogFlag() {
        return "M";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plane_user_center_login);

        ((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        uname = (EditText)findViewById(R.id.uname);
        password = (EditText)findViewById(R.id.password);
        showPassword = (CheckBox)findViewById(R.id.is_show_password);
        showPassword.setOnCheckedChangeListener(showPassCheckedChangeListener);

        // Prefill the username from the launching intent; when it is non-empty only the password
        // is missing, so focus moves there and the soft keyboard is toggled open.
        uname.setText(getIntent().getStringExtra(UNAME));

        if(!Tools.isEmpty(uname.getText().toString())){
            password.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Click handler for sign-in. It checks the username, then the password, and alerts on the
     * first empty one; the alert's button refocuses that field and reopens the keyboard. The
     * request is sent only when both fields are filled.
     */
    public void userLogin(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard before any alert or loading dialog appears.
        imm.hideSoftInputFromWindow(uname.getWindowToken(), 0);

        // The username is trimmed and lower-cased, the password only trimmed; onQueryEnd repeats
        // this normalisation when it stores the account, so the two places must stay in step.
        final String u = uname.getText().toString().trim().toLowerCase();
        final String p = password.getText().toString().trim();

        if(Tools.isEmpty(u)){
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请填写手机号码");
            dlg.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uname.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dlg.show();
        }else if( Tools.isEmpty(p)){
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请填写密码");
            dlg.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    password.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dlg.show();
        }else{
            try {
                JSONObject obj = new JSONObject();
                obj.put("deviceid", Tools.getDeviceId(this));
                obj.put("uname", u);
                obj.put("pass", p);

                // The action name must match the strings tested in the query callbacks, or the
                // response is never handled.
                startPost("usercenterlogin", null, null, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener showPassCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            password.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Put the cursor back at the end after the transformation changes, so typing continues
            // after the existing text.
            password.setSelection(password.getText().length());
        }
    };

    /**
     * Click handler for sign-up: the same flow as userLogin, with a username format check between
     * the two empty-field checks.
     */
    public void userRegister(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(uname.getWindowToken(), 0);

        final String u = uname.getText().toString().trim().toLowerCase();
        final String p = password.getText().toString().trim();

        if(Tools.isEmpty(u)){
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请填写手机号码");
            dlg.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uname.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dlg.show();
        }else if(u.length() != 11 || !Tools.isAllDigit(u) || u.charAt(0) != '1'){
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请手机号码进行注册，邮箱或字符串不能作为登录用户名");
            dlg.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uname.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dlg.show();
        }else if(Tools.isEmpty(p)){
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请填写密码");
            dlg.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    password.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dlg.show();
        }else{
            try {
                JSONObject obj = new JSONObject();
                obj.put("deviceid", Tools.getDeviceId(this));
                obj.put("uname", u);
                obj.put("pass", p);

                startPost("usercenterregister", null, null, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the forgot-password screen with the current username, normalised as for login, so that
     * screen can prefill it; nothing is validated here.
     */
    public void forgetPassword(View v){
        final String u = uname.getText().toString().trim().toLowerCase();
        Intent intent = new Intent(UserCenterLoginActivity.this, UserCenterForgetPasswordActivity.class);
        intent.putExtra(UNAME, u);
        startNextActivity(intent);
    }

    private void userInfosAtUpdateLoginedUname(final Account na, final boolean close){
        userInfosAtUpdateLoginedUname(na, close, null);
    }

    /**
     * Runs after a login or registration and checks whether the local database holds records not
     * yet bound to an account. If it does, a non-cancellable dialog asks first. "Bind" attaches
     * those records to na; either button then starts the sync service and finishes when close is
     * true, and finally runs next. With nothing to bind, the close step runs at once and next runs
     * right after it. With a null na only the close step runs, and next never does.
     */
    private void userInfosAtUpdateLoginedUname(final Account na, final boolean close, final Runnable next){
        if(na != null){
            SyncDatabaseHelper sdbh = new SyncDatabaseHelper(this);
            sdbh.open();
            // The helper is opened only for this check and closed before the dialog, and each
            // button opens its own helper, so no connection stays open while the user decides.
            final boolean has = sdbh.hasNoBindJSONBeans();
            sdbh.close();
            if(has){
                AlertDialog dlg = new AlertDialog.Builder(UserCenterLoginActivity.this).create();
                // Not cancellable, because the two buttons are the only paths that run the close
                // step and next when unbound records exist.
                dlg.setCancelable(false);
                dlg.setTitle("信息关联");
                dlg.setMessage("以防止本地数据丢失，是否需要关联本地数据?");
                dlg.setButton("关联", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyncDatabaseHelper sdbh = new SyncDatabaseHelper(UserCenterLoginActivity.this);
                        sdbh.open();
                        sdbh.bindJSONBeansToAccount(na);
                        sdbh.close();

                        if(close){
                            startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
                            finish();
                        }
                        if(next != null){
                            next.run();
                        }
                    }
                });
                dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(close){
                            startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
                            finish();
                        }
                        if(next != null){
                            next.run();
                        }
                    }
                });
                dlg.show();
            }else if(close){
                startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
                finish();
            }
            // Guarded by !has because, when records exist, next runs from the dialog buttons
            // instead; calling it here as well would run it twice.
            if(!has && next != null){
                next.run();
            }
        }else if(close){
            startService(new Intent("com.quavitia.dalritec.plane.model.SyncService"));
            finish();
        }
    }

    @Override
    protected void onQueryStart(String queryAction){
        // The login dialog's cancel action cancels the query; the registration dialog gets null,
        // so it has no cancel callback.
        if("usercenterlogin".equals(queryAction)){
            loadDialog = new LoadDialog(UserCenterLoginActivity.this, "正在登录", new Runnable() {
                @Override
                public void run() {
                    cancelQuery("usercenterlogin");
                }
            });
            loadDialog.show();
        }else if("usercenterregister".equals(queryAction)){
            loadDialog = new LoadDialog(UserCenterLoginActivity.this, "正在注册", null);
            loadDialog.show();
        }
    }

    @Override
    protected void onQueryError(String queryAction){
        if("usercenterlogin".equals(queryAction)){
            // The failure alert appears only if the loading dialog is still recorded; once it has
            // been cleared, an error for this action shows no message.
            if(loadDialog != null){
                loadDialog.cancel();
                loadDialog = null;

                AlertDialog dlg = new AlertDialog.Builder(UserCenterLoginActivity.this).create();
                dlg.setMessage("登录失败");
                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
            }
        } else if("usercenterregister".equals(queryAction)){
            if(loadDialog != null){
                loadDialog.cancel();
                loadDialog = null;

                AlertDialog dlg = new AlertDialog.Builder(UserCenterLoginActivity.this).create();
                dlg.setMessage("注册失败");
                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
            }
        }
    }

    @Override
    protected void onQueryEnd(String queryAction, final String result){
        if("usercenterlogin".equals(queryAction)){
            UserCenterResult ucresult = new UserCenterResult(result);
            // "10000" is the API code treated as success. Any other code shows the server's
            // message, or a default failure text when the message is empty.
            if("10000".equals(ucresult.getApiCode())){
                // The credentials are read again from the fields, with the same normalisation,
                // rather than taken from the request body.
                final String u = uname.getText().toString().trim().toLowerCase();
                final String p = password.getText().toString().trim();
                final Account na = new Account();
                na.setSyncflag("n");
                na.setUname(u);
                na.setPass(p);

                SyncDatabaseHelper sdbh = new SyncDatabaseHelper(UserCenterLoginActivity.this);
                sdbh.open();
                // Every account in this list is deleted before the new one, flagged "n", is
                // inserted, so afterwards the list holds only the account just signed in.
                ArrayList<Account> as = sdbh.getAccountList(false);
                for(Account sa : as){
                    sdbh.deleteJSONBean(sa);
                }
                sdbh.insertJSONBean(na);
                sdbh.close();

                // The login path sends this broadcast with no extras.
                sendBroadcast(new Intent("ReRegisterAppBroadcast"));

                // close is true here, so after the optional binding dialog the sync service starts
                // and the screen finishes.
                userInfosAtUpdateLoginedUname(na, true);
            } else{
                AlertDialog dlg = new AlertDialog.Builder(UserCenterLoginActivity.this).create();
                dlg.setMessage(Tools.isEmpty(ucresult.getMsg())  ? "登录失败" : ucresult.getMsg());
                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlg.show();
            }
            // The loading dialog is dismissed after the result is handled, whichever branch ran.
            if(loadDialog != null){
                loadDialog.cancel();
                loadDialog = null;
            }
        }else if("usercenterregister".equals(queryAction)){
            UserCenterResult ucresult = new UserCenterResult(result);
            // Registration success repeats the storage steps of login. It differs in adding the
            // ShowSearchTab extra to the broadcast, and in passing close as false with a follow-up
            // that opens the register-result screen with result true.
            if("10000".equals(ucresult.getApiCode())){
                final String u = uname.getText().toString().trim().toLowerCase();
                final String p = password.getText().toString().trim();
                final Account na = new Account();
                na.setSyncflag("n");
                na.setUname(u);
                na.setPass(p);

                SyncDatabaseHelper sdbh = new SyncDatabaseHelper(UserCenterLoginActivity.this);
                sdbh.open();
                ArrayList<Account> as = sdbh.getAccountList(false);
                for(Account sa : as){
                    sdbh.deleteJSONBean(sa);
                }

                sdbh.insertJSONBean(na);
                sdbh.close();

                Intent bi = new Intent("ReRegisterAppBroadcast");
                bi.putExtra("ReRegisterAppBroadcast.ShowSearchTab", true);
                sendBroadcast(bi);

                userInfosAtUpdateLoginedUname(na, false, new Runnable() {
                    @Override
                    public void run() {
                        Intent ri = new Intent(UserCenterLoginActivity.this, UserCenterRegisterResultActivity.class);
                        ri.putExtra(UserCenterLoginActivity.UNAME, u);
                        ri.putExtra("result", true);
                        startNextActivity(ri);

                        finish();
                        // The forward transition is applied here because this activity finishes
                        // right after starting the next one.
                        overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
                    }
                });

            } else{
                // A rejected registration shows no alert; it opens the result screen with result
                // false and the username, and closes this one.
                Intent ri = new Intent(UserCenterLoginActivity.this, UserCenterRegisterResultActivity.class);
                ri.putExtra(UserCenterLoginActivity.UNAME, uname.getText().toString().trim().toLowerCase());
                ri.putExtra("result", false);
                startNextActivity(ri);

                finish();
                overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
            }
            if(loadDialog != null){
                loadDialog.cancel();
                loadDialog = null;
            }
        }
    }
}
