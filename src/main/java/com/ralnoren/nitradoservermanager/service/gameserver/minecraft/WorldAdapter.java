/*
 * Feeds an ExpandableListView with worlds grouped under headers. headerList fixes the group order,
 * and each header is a key into worldList, whose list supplies that group's children. Both
 * collections are the caller's own references. Group rows show the header with an up or down
 * arrow. Child rows show a world's name and game, plus its size and timestamp when the size is
 * nonzero.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.common.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.ralnoren.api.services.gameservers.minecraft.World;

public class WorldAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private ArrayList<Integer> headerList;
	private HashMap<Integer, ArrayList<World>> worldList;

	public WorldAdapter(Context context, ArrayList<Integer> headerList, HashMap<Integer, ArrayList<World>> worldList) {
		this.context = context;
		this.headerList = headerList;
		this.worldList = worldList;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupCount() {
		return headerList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every header in headerList must map to a list in worldList. For a missing key, get()
		// returns null and this call throws.
		return worldList.get(headerList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headerList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return worldList.get(headerList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	/**
	 * The timestamp is taken as seconds and scaled to milliseconds, so 1000 becomes 1,000,000 ms
	 * after the epoch, before the shared formatter renders it.
	 */
	public static String formatTimestamp(long timestamp) {
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		calendar.setTimeInMillis(timestamp * 1000);
		return Utils.formatDateTime(calendar);
	}

	public static String readableFileSize(long size) {
		// log10 has no real value for zero or negative sizes, so those return a bare "0" with no
		// unit.
		if (size <= 0) return "0";
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		// The base-1024 logarithm picks the unit. For 1536, log10(1536)/log10(1024) ≈ 1.06
		// truncates to 1, and 1536 / 1024 = 1.5 prints as "1.5 KB". For 500 the group is 0, giving
		// "500 B". The five units cover groups 0 to 4, so sizes below 1024^5.
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Integer header = (Integer) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_servicelist_group, null);
		}
		TextView groupText = convertView.findViewById(R.id.groupText);
		ImageView expandedImage = convertView.findViewById(R.id.expandedImage);
		// header unboxes to int, so setText treats it as a string resource ID rather than printing
		// the number. Headers must therefore be valid resource IDs.
		groupText.setText(header);

		if (isExpanded)
			expandedImage.setImageResource(R.drawable.ic_up);
		else
			expandedImage.setImageResource(R.drawable.ic_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_minecraft_world, parent, false);
		}

		TextView worldText = convertView.findViewById(R.id.worldText);
		TextView gameText = convertView.findViewById(R.id.gameText);
		TextView sizeText = convertView.findViewById(R.id.sizeText);
		TextView timestampText = convertView.findViewById(R.id.timestampText);

		World world = (World) getChild(groupPosition, childPosition);
		worldText.setText(world.getWorld());
		gameText.setText(world.getGame());

		// A size of 0 hides both size and timestamp. Otherwise both are set back to VISIBLE,
		// because a recycled row may have been hidden before.
		if (world.getSize() != 0) {
			sizeText.setText(readableFileSize(world.getSize()));
			timestampText.setText(formatTimestamp(world.getTimestamp()));
			sizeText.setVisibility(View.VISIBLE);
			timestampText.setVisibility(View.VISIBLE);
		} else {
			sizeText.setVisibility(View.GONE);
			timestampText.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
