/*
 * Detail page for one priced flight, built entirely from the raw price-check string passed in the
 * intent. onCreate parses that string once into a CheckFlightPriceResult. From it the page fills
 * in the route and date, the agency name and phones, adult and child prices, the low-ticket hint
 * and facts about the flight. The phone buttons open the dialer with a tel: URI. The booking
 * button forwards the query id and the raw string unchanged to CommitOrderActivity, then finishes
 * this page.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.FlightDetailView;
import com.quavitia.dalritec.plane.view.PriceView;
import com.umeng.analytics.MobclickAgent;

public class FlightDetailActivity extends RootNextAnimActivity {

	/**
	 * Optional boolean extra that only affects the adult discount description. It defaults to
	 * false when absent.
	 */
	public static final String PRICE_IS_LOW = "price_is_low";
	/**
	 * This key and CHECH_FLIGHT_PRICE_RESULT are also the keys of the intent sent to
	 * CommitOrderActivity, so both screens must read the same names.
	 */
	public static final String QUERYID_RESULT = "queryid_result";
	public static final String CHECH_FLIGHT_PRICE_RESULT = "check_flight_price_result";
	
	private FlightDetailView flightDetailView;
	private PriceView adultSumPrice;
	private PriceView adultTicketPrice;
	private TextView adultFeePrice;
	private TextView adultTicketPriceDisPrice;
	private PriceView childSumPrice;
	private PriceView childTicketPrice;
	private TextView childFeePrice;
	
	private TextView ticketLowTip;
	
	private String queryid;
	/**
	 * The raw string is kept next to the parsed object so booking can pass it on exactly as
	 * received.
	 */
	private String result;
	
	private CheckFlightPriceResult checkFlightPriceResult;
	
	private TextView flightOta;
	private Button flightOtaPhone;
	private TextView flightOtaTime;
	private Button flightOtaEmerPhone;
	private TextView flightDate;
	private TextView flightDepartArrive;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		queryid = getIntent().getStringExtra(QUERYID_RESULT);
		result = getIntent().getStringExtra(CHECH_FLIGHT_PRICE_RESULT);
		
		// Parsed once here, before the layout is set. Every view below and both phone listeners
		// read this same object.
		checkFlightPriceResult = new CheckFlightPriceResult(result);
		
		setContentView(R.layout.plane_flight_detail_activity);
	
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlightDetailActivity.this.finish();
			}
		});
		
		((Button)findViewById(R.id.to_commit_order)).setOnClickListener(toCommitOrderClickListener);
		
		flightDate = (TextView)findViewById(R.id.flight_date);
		flightDepartArrive = (TextView)findViewById(R.id.flight_departarrive);
		flightDate.setText(checkFlightPriceResult.getFlightDateString());
		flightDepartArrive.setText(checkFlightPriceResult.getFlightDepartArrive());
		
		flightDetailView = (FlightDetailView)findViewById(R.id.flight_detail);
		flightDetailView.setFlightDetail(checkFlightPriceResult);
		flightDetailView.setBackgroundResource(R.drawable.plane_list_selector_00000000);
		flightDetailView.showRightArrawImage(false);

		flightOta = (TextView)findViewById(R.id.flight_ota);
		flightOtaPhone = (Button)findViewById(R.id.flight_ota_phone);
		flightOtaPhone.setOnClickListener(callOtaPhoneClickListener);
		
		flightOta.setText(checkFlightPriceResult.getOtaName());
		flightOtaPhone.setText(checkFlightPriceResult.getOtaTel());

		flightOtaTime = (TextView)findViewById(R.id.flight_ota_time);
		flightOtaTime.setText(checkFlightPriceResult.getOtaTime());
		
		flightOtaEmerPhone = (Button)findViewById(R.id.flight_ota_emer_phone);
		flightOtaEmerPhone.setOnClickListener(callOtaEmerPhoneClickListener);
		flightOtaEmerPhone.setText(checkFlightPriceResult.getOtaEmerTel());
		
		// The service-time and emergency-phone rows are hidden when their value is empty. The main
		// agency phone row has no such check and stays visible.
		findViewById(R.id.flight_ota_time_root).setVisibility(Tools.isEmpty(checkFlightPriceResult.getOtaTime()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.flight_ota_emer_phone_root).setVisibility(Tools.isEmpty(checkFlightPriceResult.getOtaEmerTel()) ? View.GONE : View.VISIBLE);
		
		adultSumPrice = (PriceView)findViewById(R.id.adult_sum_price);
		// Displayed totals add the agency insurance amount to each sum price. For example, a sum
		// price of 1000 plus insurance of 20 shows 1020. The per-ticket prices below are shown
		// without insurance.
		adultSumPrice.setPrice(checkFlightPriceResult.getAdultSumPrice() + checkFlightPriceResult.getOtaInsuranceAmount());
		
		adultTicketPrice = (PriceView)findViewById(R.id.adult_ticket_price);
		// Per-ticket prices are styled in plain dark grey (0xff333333), not bold, to set them
		// apart from the totals.
		adultTicketPrice.setColor(0xff333333);
		adultTicketPrice.setTextBold(false);
		adultTicketPrice.setPrice(checkFlightPriceResult.getAdultPrice());
		
		adultFeePrice = (TextView)findViewById(R.id.adult_fee_price);
		adultFeePrice.setText(checkFlightPriceResult.getAdultFeePriceDescription());
		
		adultTicketPriceDisPrice = (TextView)findViewById(R.id.adult_ticket_price_dis);
		// The discount text depends on the PRICE_IS_LOW extra, so the same parsed result can read
		// differently depending on how the page was opened.
		adultTicketPriceDisPrice.setText(checkFlightPriceResult
				.getAdultTicketDisPriceDescription(getIntent().getBooleanExtra(PRICE_IS_LOW, false)));
		
		childSumPrice = (PriceView)findViewById(R.id.child_sum_price);
		childSumPrice.setPrice(checkFlightPriceResult.getChildSumPrice() + checkFlightPriceResult.getOtaInsuranceAmount());
		
		childTicketPrice = (PriceView)findViewById(R.id.child_ticket_price);
		childTicketPrice.setColor(0xff333333);
		childTicketPrice.setTextBold(false);
		childTicketPrice.setPrice(checkFlightPriceResult.getChildPrice());
		
		childFeePrice = (TextView)findViewById(R.id.child_fee_price);
		childFeePrice.setText(checkFlightPriceResult.getChildFeePriceDescription());
		
		ticketLowTip = (TextView)findViewById(R.id.ticket_low_tip);
		// INVISIBLE rather than GONE keeps the tip's space in the layout when tickets are not low,
		// so the rows around it do not shift.
		ticketLowTip.setVisibility(checkFlightPriceResult.isTicketLow() ? View.VISIBLE : View.INVISIBLE);
		
		((TextView)findViewById(R.id.flight_type)).setText("机型: " + checkFlightPriceResult.getFlightPlaneCode());
		((TextView)findViewById(R.id.flight_time)).setText("飞行时间: " + checkFlightPriceResult.getFlightPlaneTime());
		
		// A stop count that is empty or exactly "0" reads as no stop. Any other text, such as "1",
		// reads as yes.
		String sts = checkFlightPriceResult.getFlightStoptimes();
		((TextView)findViewById(R.id.flight_stops)).setText("经停: " + (Tools.isEmpty(sts) || "0".equals(sts) ? "否" : "是"));
		
		// The codeshare line appears only when an actual operating flight number exists; otherwise
		// its text is cleared and it is removed from the layout.
		String sfn = checkFlightPriceResult.getFlightShareFn();
		((TextView)findViewById(R.id.flight_sherafn)).setText(Tools.isEmpty(sfn) ? "" : ("实际乘坐航班: " + sfn));
		((TextView)findViewById(R.id.flight_sherafn)).setVisibility(Tools.isEmpty(sfn) ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.ota_ei)).setText(checkFlightPriceResult.getOtaEi());
	}
	
	
	/**
	 * The number is read again from the parsed result at tap time. An empty number makes the tap
	 * do nothing instead of opening the dialer with a bare tel: URI.
	 */
	private View.OnClickListener callOtaPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = checkFlightPriceResult.getOtaTel();
			if (!Tools.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+phone));
				startNextActivity(intent);
			}
		}
	};
	private View.OnClickListener callOtaEmerPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = checkFlightPriceResult.getOtaEmerTel();
			if (!Tools.isEmpty(phone)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+phone));
				startNextActivity(intent);
			}
		}
	};
	
	/**
	 * Booking passes both extras on, finishes this page and applies the forward transition. The
	 * analytics event is sent only when Tools.UMENG is true.
	 */
	private View.OnClickListener toCommitOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FlightDetailActivity.this, CommitOrderActivity.class);
			intent.putExtra(QUERYID_RESULT, queryid);
			intent.putExtra(CHECH_FLIGHT_PRICE_RESULT, result);
			startNextActivity(intent);
			finish();
			// Called after startNextActivity and finish so the open animation applies to the
			// switch from this page to the order page.
			overridePendingTransition(R.anim.plane_next_activity_open_enter, R.anim.plane_next_activity_open_exit);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(FlightDetailActivity.this, "flight_detail_booking_click");
			}
		}
	};


	/**
	 * Empty query callbacks required by the base class; this page starts no query of its own.
	 */
	@Override
	protected void onQueryStart(String action) {}
	@Override
	protected void onQueryEnd(String action, String result) {}
	@Override
	protected void onQueryError(String action) {}
	
}
