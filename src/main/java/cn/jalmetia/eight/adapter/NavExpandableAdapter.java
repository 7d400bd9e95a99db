/*
 * Backs an expandable list with a two-level tree of columns: each group is a top-level column and
 * its children are that column's second-level columns. Group and child rows are inflated once and
 * reused through a tag holder. Each child row gets its own click listener, which starts the list
 * screen for that column through InfoListActivity.columnIntent.
 */
package cn.jalmetia.eight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.ui.InfoListActivity;

import java.util.List;

/**
 * First columns as groups and their second columns as children; a child tap opens its list.
 */
public class NavExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Column> columns;

	public NavExpandableAdapter(Context context, List<Column> columns) {
		this.context = context;
		this.columns = columns;
	}

	@Override
	public int getGroupCount() {
		return columns.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Column> children = columns.get(groupPosition).getSecondColumns();
		// A column whose second-level list is null reports zero children instead of failing, so
		// such a group shows nothing beneath it.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return columns.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return columns.get(groupPosition).getSecondColumns().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the position inside the group, so the first child of every group has
		// id 0; hasStableIds returns false, so these ids are not treated as stable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_nav_group, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.nav_group_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(columns.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_nav_child, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.nav_child_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final so that the click listener built below captures the column shown on this row.
		final Column column = (Column) getChild(groupPosition, childPosition);
		holder.name.setText(column.getName());
		// The listener is replaced on every bind. When a row is recycled for another child, a tap
		// then opens the column the row now shows, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(InfoListActivity.columnIntent(context, column));
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class Holder {
		TextView name;
	}
}
