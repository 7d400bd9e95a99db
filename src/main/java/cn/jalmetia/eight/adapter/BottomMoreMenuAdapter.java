/*
 * Fills grid cells with an icon and a caption. The icon comes from a menu's resource id and the
 * caption from a parallel array of titles. Recycled cells are reused through a Holder kept as the
 * view's tag.
 */
package cn.jalmetia.eight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.TabMenu;

import java.util.ArrayList;

/**
 * Icon and title cells of the more popup.
 */
public class BottomMoreMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] titles;
	private ArrayList<TabMenu> menus;

	public BottomMoreMenuAdapter(Context context, String[] titles,
			ArrayList<TabMenu> menus) {
		this.context = context;
		this.titles = titles;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		// The count follows titles, so menus must hold at least as many entries as titles, or
		// getView fails at the first index that menus lacks.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Only a new cell runs findViewById, and its Holder is stored as the tag. A recycled
			// cell reads the Holder back and only rebinds the icon and text.
			convertView = View.inflate(context, R.layout.item_more_grid, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.more_grid_icon);
			holder.title = (TextView) convertView.findViewById(R.id.more_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.icon.setImageResource(menus.get(position).getMenuId());
		holder.title.setText(titles[position]);
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView title;
	}
}
