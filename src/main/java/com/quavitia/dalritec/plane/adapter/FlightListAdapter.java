/*
 * Backs the flight result list. Items are copied from Tools.LastFlightListResult, sorted by price
 * or by departure time in either direction, and can be narrowed by departure time band and by the
 * value of getCoCode. updateItems reloads the full result, clears the filter flag and rebuilds the
 * labels of the time bands present. filter recomputes from the full result rather than the current
 * items, commits only a non-empty outcome, and remembers the choices so that restoreLastFilters
 * can reapply them. Each row holds a flight view and an OTA panel, and expandFlightOtas leaves at
 * most one flight expanded.
 */
package com.quavitia.dalritec.plane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Flight;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.quavitia.dalritec.plane.view.FlightListItemView;
import com.quavitia.dalritec.plane.view.FlightOtaItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlightListAdapter extends BaseAdapter
{
	private Context context;
	private SclDownloadImageHelper downloadImageHelper;
	private LayoutInflater lif;
	private ArrayList<Flight> items;
	// 0:价格由低至高; 1:价格由高至低; 2:起飞时间最早; 3:起飞时间最晚
	private int sortType = 0;
	/**
	 * Holds the labels from plane_filter_time_items for bands that contain at least one flight,
	 * kept in band order. Only updateItems rebuilds it.
	 */
	private ArrayList<String> hasDepartTimes = new ArrayList<String>();
	private boolean usedFilter = false;
	/**
	 * Holds copies of the last filter choices that produced a non-empty result; cleanFilters
	 * clears them.
	 */
	private ArrayList<String> lastFilterTimes = new ArrayList<String>();
	private ArrayList<String> lastFilterCos = new ArrayList<String>();

	public ArrayList<String> getLastFilterTimes()
	{
		return lastFilterTimes;
	}

	public ArrayList<String> getLastFilterCos()
	{
		return lastFilterCos;
	}

	public FlightListAdapter(Context context)
	{
		this.context = context;
		downloadImageHelper = new SclDownloadImageHelper(context);
		lif = LayoutInflater.from(context);
		items = new ArrayList<Flight>();

		updateItems();
	}

	public int getSortType()
	{
		return sortType;
	}

	public boolean isUsedFilter()
	{
		return usedFilter;
	}

	public void cleanFilters()
	{
		usedFilter = false;
		lastFilterTimes.clear();
		lastFilterCos.clear();
	}

	/**
	 * Copies are passed because filter clears lastFilterTimes and lastFilterCos before adding the
	 * selected values. Passing the fields themselves would empty them before they were copied
	 * back.
	 */
	public void restoreLastFilters()
	{
		ArrayList<String> tmpT = new ArrayList<String>();
		tmpT.addAll(lastFilterTimes);
		ArrayList<String> tmpC = new ArrayList<String>();
		tmpC.addAll(lastFilterCos);
		filter(tmpT, tmpC);
	}

	public void updateItems()
	{
		usedFilter = false;

		items.clear();
		// Without a stored result the list stays empty.
		if(null != Tools.LastFlightListResult)
			items.addAll(Tools.LastFlightListResult.getFlightList());

		sort(sortType);

		// 加载航班时间标签
		hasDepartTimes.clear();
		ArrayList<Flight> tmp = new ArrayList<Flight>();
		tmp.addAll(items);
		Collections.sort(tmp, new Comparator<Flight>()
		{

			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return Tools.getIntegerDate(lhs.getSTime()) - Tools.getIntegerDate(rhs.getSTime());
			}
		});

		String[] departTimesLabels = context.getResources().getStringArray(R.array.plane_filter_time_items);
		boolean[] has = new boolean[4];
		for (Flight f : items)
		{
			int dt = Tools.getIntegerDate(f.getSTime());
			// The bands are (0,600], (600,1200], (1200,1800] and (1800,2400) plus the value 0. For
			// example, 600 falls in the first band and 601 in the second, and any other value
			// marks no band.
			if((dt > 0 && dt <= 600))
				has[0] = true;
			else if((dt > 600 && dt <= 1200))
				has[1] = true;
			else if((dt > 1200 && dt <= 1800))
				has[2] = true;
			else if((dt > 1800 && dt < 2400) || dt == 0)
				has[3] = true;
		}
		// Walking has in index order keeps the labels in band order, and contains stops a repeated
		// label string from being added twice.
		for (int i = 0; i < has.length; i++)
		{
			String departTimesLabel = departTimesLabels[i];
			if(has[i] && !hasDepartTimes.contains(departTimesLabel))
				hasDepartTimes.add(departTimesLabel);
		}
	}

	/**
	 * 0:价格由低至高; 1:价格由高至低; 2:起飞时间最早; 3:起飞时间最晚
	 */
	public void sort(int type)
	{
		// A value outside 0 to 3 is stored but leaves the order unchanged.
		sortType = type;
		if(sortType == 0)
			priceSortASC();
		else if(sortType == 1)
			priceSortDESC();
		else if(sortType == 2)
			departTimeSortASC();
		else if(sortType == 3)
			departTimeSortDESC();
	}

	/**
	 * This toggles only between the two price orders. From a time order, for example 2, the same
	 * time order is simply reapplied.
	 */
	public void changePriceSort()
	{
		if(sortType == 0)
			sortType = 1;
		else if(sortType == 1)
			sortType = 0;

		sort(sortType);
	}

	/**
	 * This toggles only between the two time orders. From a price order, the current order is
	 * simply reapplied.
	 */
	public void changeDepartTimeSort()
	{
		if(sortType == 2)
			sortType = 3;
		else if(sortType == 3)
			sortType = 2;

		sort(sortType);
	}

	private void priceSortASC()
	{
		Collections.sort(items, new Comparator<Flight>()
		{
			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return lhs.getPrice() - rhs.getPrice();
			}
		});
		notifyDataSetChanged();
	}

	private void priceSortDESC()
	{
		Collections.sort(items, new Comparator<Flight>()
		{
			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return rhs.getPrice() - lhs.getPrice();
			}
		});
		notifyDataSetChanged();
	}

	private void departTimeSortASC()
	{
		Collections.sort(items, new Comparator<Flight>()
		{
			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return Tools.getIntegerDate(lhs.getSTime()) - Tools.getIntegerDate(rhs.getSTime());
			}
		});
		notifyDataSetChanged();
	}

	private void departTimeSortDESC()
	{
		Collections.sort(items, new Comparator<Flight>()
		{
			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return Tools.getIntegerDate(rhs.getSTime()) - Tools.getIntegerDate(lhs.getSTime());
			}
		});
		notifyDataSetChanged();
	}

	// 过滤
	private ArrayList<Flight> filterOper(ArrayList<String> selectedFilterTimes, ArrayList<String> selectedFilterCos)
	{
		// An empty list is returned when either argument is null.
		ArrayList<Flight> tmpDest = new ArrayList<Flight>();

		if(null != selectedFilterTimes && null != selectedFilterCos)
		{
			ArrayList<Flight> tmpSource = new ArrayList<Flight>();
			// Filtering always starts from the full stored result, so filters do not stack on
			// earlier ones.
			tmpSource.addAll(Tools.LastFlightListResult.getFlightList());

			String[] departTimesLabels = context.getResources().getStringArray(R.array.plane_filter_time_items);
			ArrayList<String> dts = new ArrayList<String>();
			for (String s : departTimesLabels)
				dts.add(s);
			ArrayList<Integer> timeInterval = new ArrayList<Integer>();
			for (String ft : selectedFilterTimes)
			{
				// A selected label is matched to its band by its position in the label array, and
				// a label that is not found adds no interval.
				int index = dts.indexOf(ft);
				switch(index)
				{
				case 0:
					timeInterval.add(0);
					timeInterval.add(600);
					break;
				case 1:
					timeInterval.add(600);
					timeInterval.add(1200);
					break;
				case 2:
					timeInterval.add(1200);
					timeInterval.add(1800);
					break;
				case 3:
					timeInterval.add(1800);
					timeInterval.add(2400);
					break;
				}
			}

			// timeInterval holds start and end pairs; for example, choosing bands 0 and 2 gives
			// [0,600,1200,1800].
			ArrayList<Flight> tmpMid = new ArrayList<Flight>();
			if(timeInterval.size() > 0)
			{
				for (Flight f : tmpSource)
				{
					int dt = Tools.getIntegerDate(f.getSTime());
					for (int i = 0; i < timeInterval.size(); i += 2)
					{
						int ts = timeInterval.get(i);
						int te = timeInterval.get(i + 1);
						// This applies the same band rule as updateItems: the start is exclusive,
						// the end is inclusive, and a time of 0 counts in the last band.
						if((dt > ts && dt <= te) || (dt == 0 && te == 2400))
							tmpMid.add(f);

					}
				}
			}else
				tmpMid.addAll(tmpSource);

			// An empty selection means no restriction on that criterion, here and in the time step
			// above.
			if(selectedFilterCos.size() > 0)
			{
				for (Flight f : tmpMid)
				{
					if(selectedFilterCos.contains(f.getCoCode()))
						tmpDest.add(f);
				}
			}else
				tmpDest.addAll(tmpMid);
		}

		return tmpDest;
	}

	public boolean checkFilter(final ArrayList<String> selectedFilterTimes, final ArrayList<String> selectedFilterCos)
	{
		// Lets the caller test a choice before applying it, without changing any state.
		return filterOper(selectedFilterTimes, selectedFilterCos).size() > 0;
	}

	public void filter(final ArrayList<String> selectedFilterTimes, final ArrayList<String> selectedFilterCos)
	{
		if(null != selectedFilterTimes && null != selectedFilterCos)
		{
			ArrayList<Flight> tmpDest = filterOper(selectedFilterTimes, selectedFilterCos);
			// An empty result is discarded, and the items, sort order and remembered filters stay
			// as they were.
			if(tmpDest.size() > 0)
			{

				// If nothing is selected in either list, usedFilter is cleared even though the
				// full list is still applied.
				usedFilter = selectedFilterTimes.size() > 0 || selectedFilterCos.size() > 0;
				// Collapses the OTA panels of the outgoing flights so none stays marked as
				// expanded.
				for (Flight f : items)
				{
					if(f.isExpandOta())
						f.setExpandOta(false);
				}
				items.clear();
				items.addAll(tmpDest);
				// The new items get the current sort order, which also notifies the view.
				sort(sortType);

				lastFilterTimes.clear();
				lastFilterCos.clear();
				lastFilterTimes.addAll(selectedFilterTimes);
				lastFilterCos.addAll(selectedFilterCos);
			}
		}
	}

	public ArrayList<String> getHasDepartTimes()
	{
		return hasDepartTimes;
	}

	public int getLowestPrice()
	{
		// Returns 0 for an empty list. A copy is sorted, so the displayed order is untouched.
		int p = 0;
		if(items.size() > 0)
		{
			ArrayList<Flight> fs = new ArrayList<Flight>();
			fs.addAll(items);
			Collections.sort(fs, new Comparator<Flight>()
			{
				@Override
				public int compare(Flight lhs, Flight rhs)
				{
					return lhs.getPrice() - rhs.getPrice();
				}
			});
			p = fs.get(0).getPrice();
		}
		return p;
	}

	public int expandFlightOtas(Flight flight, boolean expand)
	{
		// Every flight is collapsed first, so passing null or expand=false collapses all of them
		// and returns 0.
		int pos = 0;
		for (int i = 0; i < items.size(); i++)
			items.get(i).setExpandOta(false);

		if(null != flight && expand)
		{
			pos = items.indexOf(flight);
			Flight ff = items.get(pos);
			// A flight without OTAs stays collapsed, but its position is still returned.
			ff.setExpandOta(ff.hasOtas() ? true : false);
		}

		notifyDataSetChanged();

		return pos;
	}

	public int getFlightPosition(Flight flight)
	{
		// Returns -1 for null or for a flight that is not in the list.
		return null != flight ? items.indexOf(flight) : -1;
	}

	/**
	 * The listeners must be set before rows are inflated, because getView attaches them only when
	 * it creates a new row.
	 */
	private View.OnClickListener flightClickListener;

	public void setFlightClickListener(View.OnClickListener listener)
	{
		flightClickListener = listener;
	}

	private View.OnLongClickListener flightLongClickListener;

	public void setFlightLongClickListener(View.OnLongClickListener listener)
	{
		flightLongClickListener = listener;
	}

	private View.OnClickListener otaClickListener;

	public void setOtaClickListener(View.OnClickListener listener)
	{
		otaClickListener = listener;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Flight getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Views views = null;
		if(null == convertView)
		{
			views = new Views();
			convertView = lif.inflate(R.layout.plane_flight_list_item_view, null);
			convertView.setTag(views);

			views.flightItemView = (FlightListItemView)convertView.findViewById(R.id.flight_item);
			// The listeners are attached once per inflated row, so a recycled row keeps the ones
			// it was created with.
			views.flightItemView.setOnClickListener(flightClickListener);
			views.flightItemView.setOnLongClickListener(flightLongClickListener);
			views.otasroot = (RelativeLayout)convertView.findViewById(R.id.flight_item_otas_root);
			views.flightOtaItemView = (FlightOtaItemView)convertView.findViewById(R.id.flight_item_otas);
			views.flightOtaItemView.setOtaClickListener(otaClickListener);
		}else
			views = (Views)convertView.getTag();

		Flight flight = items.get(position);
		// Icons are loaded through the single downloadImageHelper created in the constructor.
		flight.loadIcon(context, downloadImageHelper);

		views.flightItemView.setFlight(flight);
		views.flightOtaItemView.setOtas(flight.getOtas());
		// GONE rather than INVISIBLE, so a collapsed row takes no space for the OTA panel.
		views.otasroot.setVisibility(flight.isExpandOta() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public static class Views
	{
		public FlightListItemView flightItemView;
		public FlightOtaItemView flightOtaItemView;
		public RelativeLayout otasroot;
	}

}
