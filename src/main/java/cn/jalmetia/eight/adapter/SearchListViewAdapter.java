/*
 * Binds search results to list rows that show each result's title and release date, reusing
 * recycled rows through a Holder kept as the view's tag.
 */
package cn.jalmetia.eight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.SearchInfo;

import java.util.ArrayList;

/**
 * Title and date rows of the search results.
 */
public class SearchListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SearchInfo> list;

	public SearchListViewAdapter(Context context, ArrayList<SearchInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.search_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.search_item_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions follow the list as given. The adapter keeps the caller's list and makes no
		// copy, so changing that list changes the rows.
		SearchInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		String date = info.getReleaseDate();
		// Dates come as yyyy-MM-ddTHH:mm:ss; only the day is shown.
		if (date != null && date.length() > 10) {
			// A 19-character value in the stated form is cut to its first 10 characters. Values of
			// 10 characters or fewer pass unchanged.
			date = date.substring(0, 10);
		}
		// A null date leaves the date text empty.
		holder.date.setText(date);
		return convertView;
	}

	class Holder {
		TextView title;
		TextView date;
	}
}
