/*
 * Adapter for the train order list. It starts with an empty list that setOrderList replaces. Each
 * row shows the order id, the travel time, the train name, the route, the price and the state.
 * payListener reads a HuocheOrder from the tapped view's tag and passes it to the registered
 * OnPayOrderListener when both are present.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.model.huoche.bean.HuocheOrder;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HuocheOrderListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HuocheOrder> mList;
    private LayoutInflater inflater;
    private OnPayOrderListener mOnPayOrderListener;

    public HuocheOrderListAdapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<HuocheOrder>();
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnPayOrderClickListener(OnPayOrderListener listener) {
        mOnPayOrderListener = listener;
    }

    /**
     * Ignores views whose tag is null and taps that come before a listener is set.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            HuocheOrder order = (HuocheOrder) view.getTag();
            if (order != null) {
                if (mOnPayOrderListener != null) {
                    mOnPayOrderListener.payOrder(order);
                }
            }
        }
    };

    /**
     * Callback that receives the order behind a pay tap.
     */
    public interface OnPayOrderListener {
        void payOrder(HuocheOrder order);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_huoche_order_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mOrderId = (TextView) convertView.findViewById(R.id.order_id);
            mViewHolder.mOrderTime = (TextView) convertView.findViewById(R.id.order_date);
            mViewHolder.mOrderName = (TextView) convertView.findViewById(R.id.checi_name);
            mViewHolder.mOrderStation = (TextView) convertView.findViewById(R.id.arrive_depart);
            mViewHolder.mOrderPrice = (TextView) convertView.findViewById(R.id.order_price);
            mViewHolder.mOrderState = (TextView) convertView.findViewById(R.id.order_state);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        if ((mList != null) && (mList.size() > 0)) {
            HuocheOrder order = mList.get(position);
            if (order != null) {
                mViewHolder.mOrderId.setText("订单号：" + order.getOrderID());
                // The text depends on which parts are present. Date and time give "date  time开", a
                // date alone is shown bare, and a time alone keeps the leading spaces. If both are
                // empty, no branch runs and the view keeps its current text.
                if (!Tools.isEmpty(order.getFromDate()) && !Tools.isEmpty(order.getDepartTime())) {
                    mViewHolder.mOrderTime.setText("乘车时间：" + order.getFromDate() + "  " + order.getDepartTime() + "开");
                } else if (!Tools.isEmpty(order.getFromDate()) && Tools.isEmpty(order.getDepartTime())) {
                    mViewHolder.mOrderTime.setText("乘车时间：" + order.getFromDate());
                } else if (Tools.isEmpty(order.getFromDate()) && !Tools.isEmpty(order.getDepartTime())) {
                    mViewHolder.mOrderTime.setText("乘车时间：  " + order.getDepartTime() + "开");
                }
                mViewHolder.mOrderName.setText(order.getName());
                mViewHolder.mOrderStation.setText("行程：" + order.getDepart() + "--" + order.getArrive());
                // The price is appended after the ￥ sign exactly as the getter returns it, with no
                // formatting.
                mViewHolder.mOrderPrice.setText("￥" + order.getPrice());
                mViewHolder.mOrderState.setText(order.getState());
            }
        }
        return convertView;
    }

    /**
     * A null list keeps the current orders. notifyDataSetChanged still runs in either case.
     */
    public void setOrderList(List<HuocheOrder> list) {
        if ((list != null) && (mList != null)) {
            this.mList = list;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Row holder kept as the tag of the inflated view.
     */
    static class ViewHolder {
        TextView mOrderId;
        TextView mOrderTime;
        TextView mOrderName;
        TextView mOrderStation;
        TextView mOrderPrice;
        TextView mOrderState;
    }
}
