/*
 * Shows an existing order on top of the order-detail screen it inherits, whose onCreate must first
 * set up order and the views used here. From the order's status text it then picks one action
 * line. The line can rebook the same route, call the Ota number, or open OtaEiActivity; an unpaid
 * order gets a payment-time tip instead. The three listeners carry out those actions using the
 * shared order.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.quavitia.dalritec.plane.bean.Receiver;
import com.quavitia.dalritec.plane.util.Tools;

public class UserCenterOrderDetailActivity extends CommitOrderDetailActivity {

    public static final String BroadcastReSearch = "UserCenterOrderDetailActivity.BroadcastReSearch";
    /**
     * The extra keys are built from the action name, e.g. BroadcastReSearch + ".Depart".
     */
    public static final String BroadcastReSearchDepart = BroadcastReSearch + ".Depart";
    public static final String BroadcastReSearchArrive = BroadcastReSearch + ".Arrive";

    @Override
    protected String getUserLogFlag() {
        return "R";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // These fields come from the parent activity, so this must run after super.onCreate.
        passengersView.updatePassengers(order.getPassengers(), true);
        orderTip.setVisibility(View.GONE);
        orderStatus.setVisibility(View.VISIBLE);
        orderOta.setVisibility(View.VISIBLE);
        orderOperatorRoot.setVisibility(View.VISIBLE);
        // Statuses are matched by substring in this order and the first match wins, so branch
        // order matters; any status that matches nothing falls back to the Ota phone line.
        if(order.getOrderstatus().contains("取消")){
            orderOperator.setText(Html.fromHtml("重新预订<font color=\"#0b6ac4\">"+order.getFlightDepart()+"到"+order.getFlightArrive()+"</font>的机票"));
            orderOperator.setOnClickListener(reSearchClickListener);
        }else if(order.getOrderstatus().contains("异常")){
            orderOperator.setText(Html.fromHtml("联系"+order.getOtaname()+"客服电话<font color=\"#0b6ac4\"> "+order.getOtatel()+"</font>"));
            orderOperator.setOnClickListener(callOtaClickListener);
        }else if(order.getOrderstatus().contains("等待支付")){
            orderTip.setText("机票价格变动频繁，请在30分钟内完成支付，以免机票售完或价格发生变化。");
            orderTip.setVisibility(View.VISIBLE);
            // An unpaid order shows the tip and hides the whole action row, so no listener is
            // reachable.
            orderOperatorRoot.setVisibility(View.GONE);
        }else if(order.getOrderstatus().contains("支付成功")){
            orderOperator.setText("退改签服务("+order.getOtaname()+"提供支持)");
            orderOperator.setOnClickListener(otaEiClickListener);
        }else if(order.getOrderstatus().contains("等待出票")){
            orderOperator.setText(Html.fromHtml("联系"+order.getOtaname()+"客服电话<font color=\"#0b6ac4\"> "+order.getOtatel()+"</font>"));
            orderOperator.setOnClickListener(callOtaClickListener);
        }else if(order.getOrderstatus().contains("已出票")){
            orderOperator.setText("退改签服务("+order.getOtaname()+"提供支持)");
            orderOperator.setOnClickListener(otaEiClickListener);

            Receiver receiver = order.getReceiver();
            receiverId.setText(receiver == null ? "" : "单号 " + receiver.getPostid());
            // With no receiver the text is empty and the line hidden; the line is also hidden when
            // the post id is empty.
            receiverId.setVisibility(receiver != null && !Tools.isEmpty(receiver.getPostid()) ? View.VISIBLE : View.GONE);
        }else if(order.getOrderstatus().contains("退款")){
            orderOperator.setText(Html.fromHtml("重新预订<font color=\"#0b6ac4\">"+order.getFlightDepart()+"到"+order.getFlightArrive()+"</font>的机票"));
            orderOperator.setOnClickListener(reSearchClickListener);
        }else{
            orderOperator.setText(Html.fromHtml("联系"+order.getOtaname()+"客服电话<font color=\"#0b6ac4\"> "+order.getOtatel()+"</font>"));
            orderOperator.setOnClickListener(callOtaClickListener);
        }
    }

    private View.OnClickListener reSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the departure and arrival to whatever listens for BroadcastReSearch, then
            // closes this screen.
            Intent bi = new Intent(BroadcastReSearch);
            bi.putExtra(BroadcastReSearchDepart, order.getFlightDepart());
            bi.putExtra(BroadcastReSearchArrive, order.getFlightArrive());
            sendBroadcast(bi);
            finish();
        }
    };

    private View.OnClickListener callOtaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Opens the dialer for the Ota number through ACTION_VIEW on a tel: URI; a
                // SecurityException is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+order.getOtatel()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startNextActivity(intent);
            }catch(SecurityException se){
                se.printStackTrace();
            }
        }
    };

    private View.OnClickListener otaEiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenterOrderDetailActivity.this, OtaEiActivity.class);
            // Passes the whole order to OtaEiActivity under the "order_params" key.
            intent.putExtra("order_params", order);
            startNextActivity(intent);
        }
    };

}
