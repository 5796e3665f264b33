/*
 * Adapts a list of strings for a Spinner, drawing the closed selection with the platform's
 * simple_spinner_item layout at text size 15 and each dropdown row with
 * simple_spinner_dropdown_item at its default size. Both view methods reuse convertView when one
 * is given and take their text from items by position.
 */
package belsavo.SSCCustomer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
	ArrayList<String> items = new ArrayList<String>();
	Context context;

	public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		// Replaces the empty initial list with the caller's list, which both view methods index,
		// so position must lie within it.
		this.items = objects;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		textView.setText(items.get(position));
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		textView.setText(items.get(position));
		// The one-argument setTextSize uses scaled pixels, so 15 follows the user's font-size
		// setting.
		textView.setTextSize(15);
		return convertView;
	}
}
