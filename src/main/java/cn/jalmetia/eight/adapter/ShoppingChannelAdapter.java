/*
 * Binds top-level columns to grid cells that show each column's name. Each cell gets a click
 * listener that opens the list screen for that column. A null list counts as empty.
 */
package cn.jalmetia.eight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.ui.InfoListActivity;

import java.util.List;

/**
 * Grid cells of the home screen's first columns; a tap opens the column's list.
 */
public class ShoppingChannelAdapter extends BaseAdapter {

	private Context context;
	private List<Column> columns;

	public ShoppingChannelAdapter(Context context, List<Column> columns) {
		this.context = context;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid stays empty instead of failing.
		return columns == null ? 0 : columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_channel, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.channel_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final so that the listener below captures the column at this position.
		final Column column = columns.get(position);
		holder.name.setText(column.getName());
		// Set again on every bind. A recycled cell then opens the column it now shows, not the one
		// it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(InfoListActivity.columnIntent(context, column));
			}
		});
		return convertView;
	}

	class Holder {
		TextView name;
	}
}
