/*
 * Supplies list item views for ledger rows. For each position, getView reuses or inflates the
 * single_ledger_item layout, caches its seven TextViews in a ViewHolder stored as the view's tag,
 * and writes the matching LedgerData fields into them.
 */
package my.fragment.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvero.app.R;

/**
 * Adapter to show transaction ledger Details
 */

public class LedgerListAdapter extends ArrayAdapter {

    //context, ledger data and inflater for the item layout
    private Context context;
    /**
     * This is the same list object handed to ArrayAdapter, so adding to it and then calling
     * notifyDataSetChanged updates what the list shows.
     */
    private ArrayList<LedgerData> ledgerRows;
    private LayoutInflater layoutInflater;

    /**
     * The resource id goes only to the superclass. Whenever getView needs a new view it inflates
     * single_ledger_item instead.
     */
    public LedgerListAdapter(Context context, int resource, ArrayList<LedgerData> ledgerRows) {

        super(context, resource, ledgerRows);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.ledgerRows = ledgerRows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // A recycled convertView already carries its ViewHolder tag, so findViewById runs once per
        // inflated row rather than on every bind while scrolling.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.single_ledger_item, parent, false);
            vh = new ViewHolder();
            vh.transIdView = (TextView) convertView.findViewById(R.id.single_item_Transaction_textView);
            vh.transactionDateView = (TextView) convertView.findViewById(R.id.single_item_Transaction_date_textView);
            vh.transactionDetailView = (TextView) convertView.findViewById(R.id.single_item_Transaction_Details_textView);
            vh.quantityView = (TextView) convertView.findViewById(R.id.single_item_Quantity_textView);
            vh.parkView = (TextView) convertView.findViewById(R.id.single_item_Park_textView);
            vh.receivedView = (TextView) convertView.findViewById(R.id.single_item_Received_textView);
            vh.balanceView = (TextView) convertView.findViewById(R.id.single_item_Balance_textView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LedgerData ledgerData = ledgerRows.get(position);
        // Appending an empty string turns a null field into the visible text null, e.g. a row with
        // no transaction id displays null.
        vh.transIdView.setText(ledgerData.getTransId() + "");
        vh.transactionDateView.setText(ledgerData.getTransactionDate() + "");
        vh.transactionDetailView.setText(ledgerData.getTransactionDetail() + "");
        vh.quantityView.setText(ledgerData.getQuantity() + "");
        vh.parkView.setText(ledgerData.getPark() + "");
        vh.receivedView.setText(ledgerData.getReceived() + "");
        vh.balanceView.setText(ledgerData.getBalance() + "");

        return convertView;
    }

    //contains transaction detail views
    private static class ViewHolder {

        TextView transIdView, transactionDateView, transactionDetailView,
                quantityView, parkView, receivedView, balanceView;
    }
}
