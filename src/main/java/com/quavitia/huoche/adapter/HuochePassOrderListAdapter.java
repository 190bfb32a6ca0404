/*
 * Adapter for the passengers of one order. It numbers each passenger from 1 and shows the name,
 * the card type and the number. A refund amount is shown when a ticket matching that passenger is
 * marked refunded. setPassList supplies both the passenger list and the ticket list. Each list is
 * replaced only when the new one is non-null, and a redraw is always triggered.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.model.huoche.bean.HuocheOrderTicket;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class HuochePassOrderListAdapter extends BaseAdapter{
        
    private Context mContext;
    private List<HuochePassenger> mList;
    private LayoutInflater mInflater;
    /**
     * Tickets are matched to passengers by name and document number, not by position.
     */
    private ArrayList<HuocheOrderTicket> mTicketList;


	public HuochePassOrderListAdapter(Context context) {
		this.mContext = context;
		this.mList = new ArrayList<HuochePassenger>();
		this.mTicketList = new ArrayList<HuocheOrderTicket>();
		mInflater = LayoutInflater.from(mContext);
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
            convertView = mInflater.inflate(R.layout.adapter_huoche_pass_orderlsit, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mName = (TextView) convertView.findViewById(R.id.pass_name);
            mViewHolder.mNumber = (TextView) convertView.findViewById(R.id.pass_card);
            mViewHolder.mRefundfee = (TextView) convertView.findViewById(R.id.refundfee_cost);
            mViewHolder.mRefundfeeLayout = (LinearLayout) convertView.findViewById(R.id.layout_refundfee);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // If the passenger at this position is null, the name and number views are hidden for the
        // row.
        if (mList != null && mList.size() > 0) {
            HuochePassenger pass = mList.get(position);
            if (pass != null) {
                mViewHolder.mName.setVisibility(View.VISIBLE);
                mViewHolder.mNumber.setVisibility(View.VISIBLE);
                // The number starts at 1. Example: position 0 gives "1." followed by the name.
                mViewHolder.mName.setText((position + 1) + "." + pass.getName());
                mViewHolder.mNumber.setText(pass.getCardtypeString() + "  " +pass.getNumber());
                // Each ticket is checked in order. A ticket with a different name or number, or a
                // matching ticket that is not refunded, hides the refund layout. If the ticket
                // list is empty, the layout keeps its current visibility.
                if (mTicketList != null && mTicketList.size() > 0) {
					for (int i = 0; i < mTicketList.size(); i++) {
						if (pass.getName().equals(mTicketList.get(i).getName())
								&& pass.getNumber().equals(
										mTicketList.get(i).getNo())) {
							// A value of 1 marks the ticket as refunded.
							if (mTicketList.get(i).getRefunded() == 1) {
								mViewHolder.mRefundfeeLayout
										.setVisibility(View.VISIBLE);
								mViewHolder.mRefundfee.setText("退款金额："
										+ " ￥ " + mTicketList.get(i)
										.getRefundfee());
								// Returning here ends the loop, so later tickets that do not match
								// cannot hide the refund amount again.
								return convertView;	// 已退款的乘客显示退款金额
							} else {
								mViewHolder.mRefundfeeLayout
										.setVisibility(View.GONE);
							}
						} else {
                            mViewHolder.mRefundfeeLayout.setVisibility(View.GONE);
                        }
					}
				}
            } else {
            	mViewHolder.mName.setVisibility(View.GONE);
                mViewHolder.mNumber.setVisibility(View.GONE);
            }
            
        }
        return convertView;
    }
    
    /**
     * The current list is kept when the argument is null. The call still redraws the list.
     */
    public void setPassList(List<HuochePassenger> mPassenList, ArrayList<HuocheOrderTicket> ticketList) {
        if (mPassenList != null && mList != null) {
            this.mList = mPassenList;
        }
        if (ticketList != null && mTicketList != null) {
            this.mTicketList = ticketList;
        }
        this.notifyDataSetChanged();
    }
    
    static class ViewHolder {
        TextView mName;
        TextView mNumber;
        TextView mRefundfee;
        LinearLayout mRefundfeeLayout;
    }
}
