/*
 * Adapter that shows a list of name and detail pairs, one row per List_Details, using the
 * listitem_details layout. The list passed in is kept and changed in place by the add and remove
 * methods. Only the remove methods call notifyDataSetChanged, so callers must notify after adding.
 * getView reuses recycled rows through a holder stored in the view tag.
 */
package com.dalvirix.jiofi_manager.Options;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.R;

import java.util.List;

public class ListViewAdapter_Details extends BaseAdapter {
	Activity context;
	public int Type_ConnectedDevies = 1;
	public int Type_BlockedDevices = 2;
	List<List_Details> AllDetails;
    /**
     * Returned as is by getSelectedIds, so changes a caller makes to it show up in
     * getSelectedCount.
     */
    private SparseBooleanArray mSelectedItemsIds;
	LayoutInflater inflater;
	/**
	 * Keeps the given list itself rather than a copy, so later add and remove calls change the
	 * caller's list too.
	 */
	public ListViewAdapter_Details (Activity context, List<List_Details> AllDetails) {
		mSelectedItemsIds = new SparseBooleanArray();
    	this.context = context;
    	this.AllDetails = AllDetails;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (AllDetails != null) ? AllDetails.size() : 0;
    }
    @Override
    public List_Details getItem(int position) {
        // position must lie in 0..getCount()-1, or List.get throws.
        return (AllDetails != null) ? AllDetails.get(position): null;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder;
            holder = new ViewHolder();
            holder.TV_Name = v.findViewById(R.id.TV_name);
            holder.TV_Details = v.findViewById(R.id.TV_details);

        return holder;
    }

    /**
     * Appends without notifying the ListView.
     */
    public void add(List_Details detail){
    	AllDetails.add(detail);
    }
    /**
     * Inserts at index 0 so the new detail becomes the first row, shifting the others down.
     */
    public void addToFirst(List_Details detail){
    	AllDetails.add(0,detail);
    }
    public void add(List<List_Details> details){
    	AllDetails.addAll(details);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
            TextView TV_Name;
            TextView TV_Details;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // A null view means no row to recycle: inflate one and store its holder in the tag;
        // otherwise reuse the stored holder so findViewById is not repeated.
        if (view == null)
        {
        	view = vi.inflate (R.layout.listitem_details, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
            
            String Name = AllDetails.get(position).getName();
            String Detail = AllDetails.get(position).getDetail();
             
            holder.TV_Name.setText(Name);
            holder.TV_Details.setText(Detail);
          return view;
    }

    
    /**
     * Removes the first element equal to object, then notifies so the list redraws.
     */
    public void remove(List_Details object) {
    	AllDetails.remove(object);
        notifyDataSetChanged();
    }
    /**
     * Removes by index, shifting later rows up by one.
     */
    public void remove(int position) {
    	AllDetails.remove(position);
    	notifyDataSetChanged();
    }
    public List<List_Details> getAllDetails() {
    	return AllDetails;
    }
    public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}
	public SparseBooleanArray getSelectedIds() {
	    return mSelectedItemsIds;
	}
}
