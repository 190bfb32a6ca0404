/*
 * Lists passengers from PassengerListAdapter in one of two modes, chosen by the subclass through
 * isCommitOrder. In browse mode, a tap opens the editor, a long press asks to delete, and the
 * bottom button opens the add screen. In order mode, a header row offers adding and shifts row
 * positions by one. A tap there toggles a passenger only after birthday and age checks against the
 * flight date. The bottom button returns the selection once it has at most nine passengers and
 * includes an adult. Editor results come back through onActivityResult, which reloads the adapter
 * and reapplies the preselection from the launching intent.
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
import com.quavitia.dalritec.plane.adapter.PassengerListAdapter;
import com.quavitia.dalritec.plane.bean.Passenger;
import com.quavitia.dalritec.plane.model.SyncDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

public abstract class BasePassengerListActivity extends RootActivity {
    /**
     * Inflated only in order mode, so it stays null in browse mode.
     */
    protected View listHeader;
    protected ListView resultList;
    protected Button addPassenger;
    protected PassengerListAdapter passengerListAdapter;
    /**
     * Passengers handed in by the caller; they are passed to the adapter's checkPassenger after
     * the first load and after every reload.
     */
    protected ArrayList<Passenger> initSelectedPassengers;
    /**
     * Departure date handed to Passenger.checkPassengerAge; never empty after onCreate.
     */
    protected String flightDepartDate;
    /**
     * Read once from the abstract isCommitOrder; the title, header, button text, adapter mode and
     * every listener branch on it.
     */
    protected boolean isCommitOrder;

    /**
     * One request code serves both the add and the edit launches, so onActivityResult cannot tell
     * them apart and reloads in either case.
     */
    public static final int ADD_EDIT_PASSENGER_RESULT = 41869;

    /**
     * The same key carries the incoming preselection, the passenger sent to the editor and the
     * selection returned to the caller.
     */
    public static final String PASSENGER_PARAMS = "passenger_params";
    public static final String FLIGHT_DEPART_TIME_PARAMS = "flight_depart_time_params";

    @Override
    protected String getUserLogFlag() {
        return "D";
    }

    /**
     * No work is done on query start, error or end.
     */
    @Override
    protected void onQueryStart(String queryAction) {

    }

    @Override
    protected void onQueryError(String queryAction) {

    }

    @Override
    protected void onQueryEnd(String queryAction, String result) {

    }

    /**
     * The order matters: the mode is read first, the preselection is applied after the adapter
     * exists, and button visibility is computed last because it depends on how many passengers are
     * selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCommitOrder = isCommitOrder();

        setContentView(R.layout.plane_passenger_list_activity);

        // getParcelableArrayListExtra returns null when the extra is absent; an empty list lets
        // checkSelectedPassengers loop without a null check.
        initSelectedPassengers = getIntent().getParcelableArrayListExtra(PASSENGER_PARAMS);
        if (initSelectedPassengers == null) {
            initSelectedPassengers = new ArrayList<Passenger>();
        }

        flightDepartDate = getIntent().getStringExtra(FLIGHT_DEPART_TIME_PARAMS);
        // A missing or empty date is replaced with a fixed default, so the age check always
        // receives a value.
        flightDepartDate = Tools.isEmpty(flightDepartDate) ? "1900-1-1" : flightDepartDate;

        ((TextView) findViewById(R.id.headertitle)).setText(isCommitOrder ? "选择乘机人" : "乘机人列表");

        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultList = (ListView) findViewById(R.id.result_list);
        // The header sits at position 0, so in this mode both item listeners subtract one from pos
        // to get the adapter index.
        if (isCommitOrder) {
            listHeader = LayoutInflater.from(this).inflate(R.layout.plane_passenger_list_header_view, null);
            ((Button) listHeader.findViewById(R.id.add_passenger)).setOnClickListener(addPassengerItemClickListener);
            resultList.addHeaderView(listHeader);
        }

        resultList.setOnItemClickListener(itemClickListener);
        resultList.setOnItemLongClickListener(itemLongClickListener);

        passengerListAdapter = new PassengerListAdapter(this, isCommitOrder);

        resultList.setAdapter(passengerListAdapter);

        // INVISIBLE hides an empty list but keeps its space. The delete hint appears only in
        // browse mode with at least one row. The same two lines are repeated after every reload
        // and deletion.
        resultList.setVisibility(passengerListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.delete_tip).setVisibility((isCommitOrder || passengerListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);

        // In order mode this button confirms the selection; in browse mode it adds a passenger.
        // The listener branches the same way.
        addPassenger = (Button) findViewById(R.id.add_passenger);
        addPassenger.setOnClickListener(addPassengerClickListener);
        addPassenger.setText(isCommitOrder ? "完成" : "新增");

        checkSelectedPassengers();
        checkAddPassengerVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries data triggers a reload; a cancelled edit leaves the list
        // and the selection as they are.
        if (requestCode == ADD_EDIT_PASSENGER_RESULT && resultCode == RESULT_OK) {
            if (data != null) {
                passengerListAdapter.updateItems();

                resultList.setVisibility(passengerListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.delete_tip).setVisibility((isCommitOrder || passengerListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);

                // This reapplies only the launch-time list, so selections made by tapping before
                // the editor opened are not part of this step.
                checkSelectedPassengers();
                checkAddPassengerVisibility();
            }
        }
    }

    /**
     * In order mode, with fewer than two passengers the button stays hidden, because a tap on the
     * only row returns the result itself. Otherwise it appears once at least one passenger is
     * selected. For example, three rows and none selected gives INVISIBLE, and one selected gives
     * VISIBLE. In browse mode it is always shown.
     */
    private void checkAddPassengerVisibility() {
        if (isCommitOrder) {
            if (passengerListAdapter.getCount() < 2) {
                addPassenger.setVisibility(View.INVISIBLE);
            } else {
                addPassenger.setVisibility((passengerListAdapter.getSelectedPassengers().size() > 0) ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            addPassenger.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a non-empty selection that passes the size and adult rule. An empty
     * selection gets the at-least-one-adult message, and any other failure gets the combined limit
     * message; both dialogs only dismiss.
     */
    private boolean checkPassengerList() {
        boolean validPassengerList = false;
        ArrayList<Passenger> passengerList = passengerListAdapter.getSelectedPassengers();
        if (passengerList.size() <= 0) {
            final AlertDialog dlg = new AlertDialog.Builder(BasePassengerListActivity.this).create();
            dlg.setMessage("至少要选择1位成人(12岁以上)");
            dlg.setButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dlg.show();
        } else if (checkPassengerList(passengerList)) {
            validPassengerList = true;
        } else {
            AlertDialog dlg = new AlertDialog.Builder(BasePassengerListActivity.this).create();
            dlg.setMessage("最多只能选择9位乘机人，并且要有1位成人(12岁以上)");
            dlg.setButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dlg.show();
        }
        return validPassengerList;
    }

    /**
     * Outside order mode this returns false without checking anything. In order mode an empty
     * string from checkPassengerAge means valid, and any other text is shown to the user as the
     * error.
     */
    protected boolean checkPassengerAge(Passenger passenger) {
        boolean validPassengerList = false;
        if (isCommitOrder) {
            String ageException = passenger.checkPassengerAge(flightDepartDate);
            if (Tools.isEmpty(ageException)) {
                validPassengerList = true;
            } else {
                AlertDialog dlg = new AlertDialog.Builder(BasePassengerListActivity.this).create();
                dlg.setMessage(ageException);
                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dlg.show();
            }
        }
        return validPassengerList;
    }

    /**
     * Marks each launch-time passenger through the adapter, which decides how it matches rows.
     */
    private void checkSelectedPassengers() {
        for (int i = 0; i < initSelectedPassengers.size(); i++) {
            Passenger p = initSelectedPassengers.get(i);
            passengerListAdapter.checkPassenger(p);
        }
    }

    /**
     * The result arrives in onActivityResult under ADD_EDIT_PASSENGER_RESULT.
     */
    private void toAddPassengerActivity() {
        Intent intent = new Intent(this, UserCenterEditPassengerActivity.class);
        startNextActivityForResult(intent, ADD_EDIT_PASSENGER_RESULT);
    }

    private void toEditPassengerActivity(Passenger passenger) {
        Intent intent = new Intent(this, UserCenterEditPassengerActivity.class);
        intent.putExtra(PASSENGER_PARAMS, passenger);
        startNextActivityForResult(intent, ADD_EDIT_PASSENGER_RESULT);
    }

    // 成人/儿童校验
    private boolean checkPassengerList(ArrayList<Passenger> passengerList) {
        // The size limit is tested first, then the list is scanned for any adult. One adult with
        // three children passes; ten adults fail; two children fail; null fails.
        if (passengerList != null && passengerList.size() <= 9) {
            for (Passenger p : passengerList) {
                if (p.isAdult()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On a failed check the dialog is shown and the screen stays open. On success the selection is
     * returned as RESULT_OK under PASSENGER_PARAMS.
     */
    private View.OnClickListener addPassengerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCommitOrder) {
                if (checkPassengerList()) {
                    ArrayList<Passenger> passengerList = passengerListAdapter.getSelectedPassengers();
                    Intent data = new Intent();
                    data.putExtra(PASSENGER_PARAMS, passengerList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                toAddPassengerActivity();
            }
        }
    };

    /**
     * The header button exists only in order mode and always opens the add screen.
     */
    private View.OnClickListener addPassengerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toAddPassengerActivity();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // A pos of 0 is the header and gives an index of -1, which the range check skips. A
        // passenger without a usable birthday gets the set-birthday dialog instead of being
        // toggled.
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            if (isCommitOrder) {
                int actualPos = pos - 1;
                if (actualPos >= 0 && actualPos < passengerListAdapter.getCount()) {
                    final Passenger passenger = passengerListAdapter.getItem(actualPos);
                    if (passenger.isBirthdayEffective()) {
                        if (checkPassengerAge(passenger)) {
                            passengerListAdapter.checkPassenger(passenger);
                            checkAddPassengerVisibility();

                            // Shortcut when the list holds exactly one passenger and it is now
                            // selected: validate and return at once, since the bottom button stays
                            // hidden with fewer than two rows. If validation fails, for example
                            // when the only passenger is a child, the second checkPassenger call
                            // toggles it back.
                            int allSize = passengerListAdapter.getCount();
                            ArrayList<Passenger> passengerList = passengerListAdapter.getSelectedPassengers();
                            if (allSize == 1 && passengerList.size() > 0) {
                                if (checkPassengerList()) {
                                    Intent data = new Intent();
                                    data.putExtra(PASSENGER_PARAMS, passengerList);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    passengerListAdapter.checkPassenger(passenger);
                                    checkAddPassengerVisibility();
                                }
                            }
                        }
                    } else {
                        final AlertDialog dlg = new AlertDialog.Builder(BasePassengerListActivity.this).create();
                        dlg.setMessage("请为" + passenger.getName() + "设置生日");
                        dlg.setButton("设置生日", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The birthday is cleared and the passenger is saved through
                                // SyncDatabaseHelper before the editor opens, so the stored copy
                                // reflects the change even if the edit is cancelled.
                                passenger.setSyncflag("m");
                                // 生日设置为空
                                passenger.setBirthday("");

                                // 更新我的账户
                                SyncDatabaseHelper syncDatabaseHelper = new SyncDatabaseHelper(BasePassengerListActivity.this);
                                // The helper is opened before the update and closed right after; a
                                // new helper is created on each tap.
                                syncDatabaseHelper.open();
                                syncDatabaseHelper.updateJSONBean(passenger);
                                syncDatabaseHelper.close();

                                // 设置生日
                                toEditPassengerActivity(passenger);
                            }
                        });
                        dlg.show();
                    }
                }
            } else {
                // Browse mode has no header, so pos is already the adapter index.
                Passenger passenger = passengerListAdapter.getItem(pos);
                toEditPassengerActivity(passenger);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, final int pos, long id) {
            if (isCommitOrder) {
                int actualPos = pos - 1;
                if (actualPos >= 0 && actualPos < passengerListAdapter.getCount()) {
                    Passenger passenger = passengerListAdapter.getItem(actualPos);
                    toEditPassengerActivity(passenger);
                }
            } else {
                AlertDialog dlg = new AlertDialog.Builder(BasePassengerListActivity.this).create();
                dlg.setMessage("是否删除此乘机人信息？");
                dlg.setButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pos is final so this later callback can use it; the row is looked up
                        // only when deletion is confirmed.
                        Passenger passenger = passengerListAdapter.getItem(pos);
                        passengerListAdapter.deletePassenger(passenger);

                        // Deleting the last passenger hides the list and the delete hint.
                        resultList.setVisibility(passengerListAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                        findViewById(R.id.delete_tip).setVisibility((isCommitOrder || passengerListAdapter.getCount() <= 0) ? View.GONE : View.VISIBLE);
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
     * Subclasses fix the mode; it is read once, at the start of onCreate.
     */
    protected abstract boolean isCommitOrder();
}
