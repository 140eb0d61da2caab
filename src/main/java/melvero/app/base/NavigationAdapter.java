/*
 * Binds navigation drawer entries to text rows and highlights one selected row. Each row shows the
 * entry's title with an icon on its left. The row at selectedIndex gets the second image, the
 * yellow background and white text. Other rows get the first image, no background and gray text.
 * selectedIndex starts at 0, so the first row is highlighted until setSelectedIndex is called.
 */
package melvero.app.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import melvero.app.R;
import melvero.dataaccess.helper.Data;

public class NavigationAdapter extends BaseAdapter {
     
    private Context context;
    private ArrayList<Data> items;
    private int selectedIndex;
 
    public NavigationAdapter(Context context, ArrayList<Data> items) {
        this.context = context;
        this.items = items;
    }
 
    public void setSelectedIndex(int id) {
        this.selectedIndex = id;
        // Rebinding every visible row makes the previously selected row drop its highlight.
        notifyDataSetChanged();
    }
 
    public Data getData(int position) {
        return items.get(position);
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        return getData(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.left_nav_item, null);
        }
         
        // The cast requires the root of left_nav_item to be a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(getData(position).getTitle1());
         
        if(position == selectedIndex){
            textView.setCompoundDrawablesWithIntrinsicBounds(getData(position).getImage2(), 0, 0, 0);
            textView.setBackgroundColor(context.getResources().getColor(R.color.main_color_yellow));
            textView.setTextColor(Color.WHITE);
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(getData(position).getImage1(), 0, 0, 0);
            // Recycled views may still carry the yellow background from an earlier selected row,
            // so it is cleared explicitly.
            textView.setBackgroundResource(0);
            textView.setTextColor(context.getResources().getColor(R.color.main_color_gray));
        }
         
        return convertView;
    }
}
