/*
 * Binds a list of string-keyed maps to list rows of up to eight text columns. getView inflates one
 * of two row layouts, chosen by layoutMode, and caches the eight TextViews in a ViewHolder stored
 * as the view tag. It then copies the values under keys First to Seventh into them, plus Eight
 * when the map holds exactly eight entries.
 */
package melvero.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ColumnRowAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept by reference, not copied, so rows the caller adds to its list appear on the next
	 * getView.
	 */
	public ArrayList<HashMap> items;
	boolean enabled = true;
	/**
	 * 0 selects the column_row layout; any other value selects column_row_queue.
	 */
	int layoutMode = 0;

	public ColumnRowAdapter(Context context, ArrayList<HashMap> items,
			int layoutMode) {
		this.context = context;
		this.items = items;
		this.layoutMode = layoutMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		ViewHolder vh;

		// A new row is inflated and its eight views are found once; a recycled row gets them back
		// from its tag, which avoids findViewById on every scroll.
		if (convertView == null) {

			if (layoutMode == 0) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.column_row, parent, false);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.column_row_queue, parent, false);
			}
			vh = new ViewHolder();

			vh.txtFirst = (TextView) convertView.findViewById(R.id.index);
			vh.txtSecond = (TextView) convertView.findViewById(R.id.date);
			vh.txtThird = (TextView) convertView.findViewById(R.id.detail);
			vh.txtFourth = (TextView) convertView
					.findViewById(R.id.Invoicetotal);
			vh.txtFifth = (TextView) convertView.findViewById(R.id.park);
			vh.txtSixth = (TextView) convertView.findViewById(R.id.Quantity);
			vh.txtSeventh = (TextView) convertView.findViewById(R.id.Balance);
			vh.txtEighth = (TextView) convertView.findViewById(R.id.Eight);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HashMap fullItem = this.items.get(i);

		// Each map must hold non-null values under First to Seventh, including the spelling
		// Fiveth; a missing key gives null, and toString then throws.
		String first = fullItem.get("First").toString();

		String second = fullItem.get("Second").toString();

		String third = fullItem.get("Third").toString();

		String fourth = fullItem.get("Fourth").toString();

		String fifth = fullItem.get("Fiveth").toString();

		String sixth = fullItem.get("Sixth").toString();

		String seventh = fullItem.get("Seventh").toString();
		
		
		vh.txtFirst.setText(first);
		vh.txtSecond.setText(second);
		vh.txtThird.setText(third);
		vh.txtFourth.setText(fourth);
		vh.txtFifth.setText(fifth);
		vh.txtSixth.setText(sixth);
		vh.txtSeventh.setText(seventh);
		// the eighth column is only shown for rows that carry it
		if (fullItem.size() == 8) {
			// A recycled row may come from one that hid the column.
			vh.txtEighth.setVisibility(View.VISIBLE);
			vh.txtEighth.setText(fullItem.get("Eight").toString());
		} else
			vh.txtEighth.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder {
		TextView txtFirst;
		TextView txtSecond;
		TextView txtThird;
		TextView txtFourth;
		TextView txtFifth;
		TextView txtSixth;
		TextView txtSeventh;
		TextView txtEighth;
	}

}
