package melvero.app.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Layout wrapping a Baidu map; touch events are passed on unchanged.
 */
public class MapWrapperLayout extends RelativeLayout{

	BaiduMap map;
	int offset;
    
	public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must Call this to initialize attributes
     * 
     * @param map instance of map
     * @param offset pixel offset; 50 is subtracted before it is stored
     */
    public void setup(BaiduMap map, int offset)
    {
    	this.map = map;
    	// The stored value is 50 below the argument: setup(map, 120) keeps 70, and any argument
    	// under 50 stores a negative offset.
    	this.offset = offset - 50;
    }
    
    /**
     * Events go through the normal dispatch; neither map nor offset takes part in it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	return super.dispatchTouchEvent(event);
    }
}
