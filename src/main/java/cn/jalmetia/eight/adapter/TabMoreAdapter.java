/*
 * Binds menus to list rows that show each menu's icon resource and name, reusing recycled rows
 * through a Holder kept as the view's tag.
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

import java.util.List;

/**
 * Icon and name rows of the more screen.
 */
public class TabMoreAdapter extends BaseAdapter {

	private Context context;
	private List<TabMenu> menus;

	public TabMoreAdapter(Context context, List<TabMenu> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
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
			convertView = View.inflate(context, R.layout.item_tab_more, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tab_more_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tab_more_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TabMenu menu = menus.get(position);
		// menuId has no XML annotation, so a parsed menu keeps 0 here unless code called
		// setMenuId. An id of 0 gives the icon no image.
		holder.icon.setImageResource(menu.getMenuId());
		holder.name.setText(menu.getName());
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name;
	}
}
