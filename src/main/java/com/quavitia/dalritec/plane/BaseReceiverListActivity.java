/*
 * Lists mailing addresses from ReceiverListAdapter in one of two modes, chosen by the subclass
 * through isCommitOrder. In browse mode, a tap opens the editor, a long press asks to delete, and
 * the bottom button adds an address. In order mode, a header row is added whose add button is then
 * hidden. A tap selects an address and immediately returns the adapter's selection to the caller,
 * with no validation, while a long press opens the editor. OK results from the add/edit screen
 * reload the adapter and reapply the receivers passed in the launching intent.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.adapter.ReceiverListAdapter;
import com.quavitia.dalritec.plane.bean.Receiver;

import java.util.ArrayList;

public abstract class BaseReceiverListActivity extends RootActivity {
    /**
     * All state is private, so subclasses only choose the mode.
     */
    private View listHeader;
    private ListView resultList;
    private Button addReceiver;
    private ReceiverListAdapter receiverListAdapter;
    private ArrayList<Receiver> initSelectedReceivers;
    private boolean isCommitOrder;

    /**
     * Shared by the add and edit launches; onActivityResult reloads on either.
     */
    public static final int ADD_EDIT_RECEIVER_RESULT = 60869;

    /**
     * Carries the incoming preselection, the receiver sent to the editor and the selection
     * returned to the caller.
     */
    public static final String RECEIVER_PARAMS = "receiver_params";

    @Override
    protected String getUserLogFlag() {
        return "F";
    }

    @Override
    protected void onQueryStart(String queryAction) {

    }

    @Override
    protected void onQueryError(String queryAction) {

    }

    @Override
    protected void onQueryEnd(String queryAction, String result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view setup because the title, header and adapter mode depend on it.
        isCommitOrder = isCommitOrder();

        setContentView(R.layout.plane_receiver_list_activity);

        // A missing extra gives null, so an empty list is used in its place.
        initSelectedReceivers = getIntent().getParcelableArrayListExtra(RECEIVER_PARAMS);
        if (initSelectedReceivers == null) {
            initSelectedReceivers = new ArrayList<Receiver>();
        }

        ((TextView) findViewById(R.id.headertitle)).setText(isCommitOrder ? "选择邮寄地址" : "邮寄地址列表");

        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultList = (ListView) findViewById(R.id.result_list);
        // The header occupies position 0, shifting rows by one for the item listeners.
        if (isCommitOrder) {
            listHeader = LayoutInflater.from(this).inflate(R.layout.plane_receiver_list_header_view, null);
            ((Button) listHeader.findViewById(R.id.add_receiver)).setOnClickListener(addReceiverItemClickListener);
            resultList.addHeaderView(listHeader);
            ((Button) listHeader.findViewById(R.id.add_receiver)).setVisibility(View.GONE);
        }

        resultList.setOnItemClickListener(itemClickListener);
        resultList.setOnItemLongClickListener(itemLongClickListener);

        receiverListAdapter = new ReceiverListAdapter(this, isCommitOrder);

        resultList.setAdapter(receiverListAdapter);

        resultList.setVisibility(receiverListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.delete_tip).setVisibility((isCommitOrder || receiverListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);

        // Unlike the header button, this one is labelled for adding and adds in both modes.
        addReceiver = (Button) findViewById(R.id.add_receiver);
        addReceiver.setOnClickListener(addReceiverClickListener);
        addReceiver.setText("新增");

        // Must run after the adapter is created, since it marks rows in it.
        checkSelectedReceivers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries data reloads the list and reapplies the launch-time
        // selection.
        if (requestCode == ADD_EDIT_RECEIVER_RESULT && resultCode == RESULT_OK) {
            if (data != null) {
                receiverListAdapter.updateItems();

                resultList.setVisibility(receiverListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.delete_tip).setVisibility((isCommitOrder || receiverListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);

                checkSelectedReceivers();
            }
        }
    }

    private void checkSelectedReceivers() {
        for (int i = 0; i < initSelectedReceivers.size(); i++) {
            Receiver r = initSelectedReceivers.get(i);
            receiverListAdapter.checkReceiver(r);
        }
    }

    private void toAddReceiverActivity() {
        Intent intent = new Intent(this, UserCenterEditReceiverActivity.class);
        // Uses the plain startActivityForResult, so the result returns under
        // ADD_EDIT_RECEIVER_RESULT.
        startActivityForResult(intent, ADD_EDIT_RECEIVER_RESULT);
    }

    private void toEditReceiverActivity(Receiver receiver) {
        Intent intent = new Intent(this, UserCenterEditReceiverActivity.class);
        intent.putExtra(RECEIVER_PARAMS, receiver);
        startActivityForResult(intent, ADD_EDIT_RECEIVER_RESULT);
    }

    private View.OnClickListener addReceiverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toAddReceiverActivity();
        }
    };

    private View.OnClickListener addReceiverItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toAddReceiverActivity();
        }
    };

    /**
     * Packs the adapter's current selection under RECEIVER_PARAMS with RESULT_OK, so the caller
     * reads it back with the same key.
     */
    private void setResultAndFinish() {
        Intent data = new Intent();
        data.putExtra(RECEIVER_PARAMS, receiverListAdapter.getSelectedReceivers());
        setResult(RESULT_OK, data);
        finish();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            // One tap both marks the address and finishes the screen. For example, pos 1 maps to
            // index 0, the first address, while pos 0 (the header) is skipped.
            if (isCommitOrder) {
                int actualPos = pos - 1;
                if (actualPos >= 0 && actualPos < receiverListAdapter.getCount()) {
                    Receiver receiver = receiverListAdapter.getItem(actualPos);
                    receiverListAdapter.checkReceiver(receiver);
                    setResultAndFinish();
                }
            } else {
                // No header in browse mode, so pos is the adapter index.
                Receiver receiver = receiverListAdapter.getItem(pos);
                toEditReceiverActivity(receiver);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, final int pos, long id) {
            if (isCommitOrder) {
                int actualPos = pos - 1;
                if (actualPos >= 0 && actualPos < receiverListAdapter.getCount()) {
                    Receiver receiver = receiverListAdapter.getItem(actualPos);
                    toEditReceiverActivity(receiver);
                }
            } else {
                AlertDialog dlg = new AlertDialog.Builder(BaseReceiverListActivity.this).create();
                dlg.setMessage("是否删除此邮寄地址信息？");
                dlg.setButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Receiver receiver = receiverListAdapter.getItem(pos);
                        receiverListAdapter.deleteReceiver(receiver);

                        // Removing the last address hides the list and the delete hint.
                        resultList.setVisibility(receiverListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                        findViewById(R.id.delete_tip).setVisibility((isCommitOrder || receiverListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);
                    }
                });
                dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.show();
            }
            return true;
        }
    };

    /**
     * Fixed by each subclass and read once in onCreate.
     */
    protected abstract boolean isCommitOrder();
}
