/*
 * Renders popup list rows from PopupItem entries. When hasCheckBoxes is set from the mustLogin
 * constructor argument, every row but the last shows a checkbox reflecting its choised flag. In
 * that mode the last row shows a delete confirm button instead of its text. Otherwise each row
 * shows just its text. Rows are recycled through a ViewHolder tag, so getView resets backgrounds
 * and visibility before applying the mode.
 */
package com.vallenix.artist.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.elissa.R;

import java.util.ArrayList;

/**
 * Adapter used for items in popups.
 */
public class PopupItemsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<PopupItem> itemsList;
	/**
	 * Taken from the mustLogin constructor argument; switches on the checkbox rows and the delete
	 * row.
	 */
	private boolean hasCheckBoxes = false;
	private Activity activity;

	/**
	 * Constructor: 	
	 * @param context:The context of the caller
	 */
	public PopupItemsListAdapter(Context context, Activity activity, boolean mustLogin) {
		this.context= context;
		this.activity = activity;
		this.hasCheckBoxes = mustLogin;
		mInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Replaces the list without notifying; the caller must refresh the list for the change to
	 * show.
	 */
	public void setList(ArrayList<PopupItem> theList){
		itemsList = theList;
	}

	@Override
	public int getCount() {
		return itemsList != null ? itemsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
        if (convertView == null) {
            
            convertView = mInflater.inflate(R.layout.popup_row, null);
            
            holder = new ViewHolder();
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
            holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
            holder.confirmButton = (TextView) convertView.findViewById(R.id.confirm_button);
            
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        holder.actionText.setText(itemsList.get(position).itemText);
        // Clears any background a recycled row may have carried.
        holder.actionText.setBackgroundDrawable(null);
		
		// Hides the optional views first so a recycled row never keeps a checkbox or button from a
		// previous position.
		holder.confirmButton.setVisibility(View.GONE);
		holder.checkBox.setVisibility(View.GONE);
		holder.actionText.setVisibility(View.VISIBLE);
		
        // Example: with 4 items, positions 0 to 2 show checkboxes and position 3 becomes the
        // delete button.
        if (hasCheckBoxes && position < getCount()-1) {
        	holder.checkBox.setVisibility(View.VISIBLE);
        	if (itemsList.get(position).choised)
        		holder.checkBox.setBackgroundResource(R.drawable.checkbox_on);
        	else
        		holder.checkBox.setBackgroundResource(R.drawable.checkbox_off);
		}
        
        if (hasCheckBoxes && position == getCount()-1) {
        	holder.actionText.setVisibility(View.GONE);
        	holder.confirmButton.setVisibility(View.VISIBLE);
        	holder.confirmButton.setText(context.getString(R.string.delete));
		}
		
        return convertView;
    }
	
	static class ViewHolder {
		TextView actionText;
		ImageView checkBox;
		TextView confirmButton;
	}
	
	
	/**
	 * A popup row's text and its choised flag, which getView reads to pick the checkbox image.
	 */
	public static class PopupItem {
		public String itemText;
		public boolean choised = false;
		public PopupItem(String itemText) {
			super();
			this.itemText = itemText;
		}
	}
	

}
