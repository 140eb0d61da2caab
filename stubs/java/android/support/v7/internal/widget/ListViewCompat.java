/*
 * Stand-in for appcompat-v7's internal ListViewCompat (appcompat-v7 22 is not served here): a
 * plain ListView that can be inflated from XML.
 */
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
