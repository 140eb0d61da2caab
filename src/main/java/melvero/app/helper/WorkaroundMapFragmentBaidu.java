/*
 * Adds a transparent, full-size layer over the Baidu map fragment's view. The layer reports each
 * press and release to a callback, then passes the touch on unchanged. setListener should be
 * called before the user touches the map.
 */
package melvero.app.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.SupportMapFragment;

public class WorkaroundMapFragmentBaidu extends SupportMapFragment {
  private TouchCallback listener;
  public void setListener(TouchCallback listener) {
    this.listener = listener;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The cast below requires the superclass view to be a ViewGroup.
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    TouchInterceptLayout frame = new TouchInterceptLayout(getActivity());
    frame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    ((ViewGroup) layout).addView(frame,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    return layout;
  }
  public interface TouchCallback {
    void onTouched();
  }
  
  public class TouchInterceptLayout extends FrameLayout{
	  
	  public TouchInterceptLayout(Context context) {
			super(context);
		}
	  
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {
		  // With no listener set, listener.onTouched() throws NullPointerException, which the
		  // catch below handles the same way.
		  try{
		  // Only ACTION_DOWN and ACTION_UP notify; moves and other actions pass straight through.
		  switch(ev.getAction()) {
		  case MotionEvent.ACTION_DOWN:
		    listener.onTouched();
		    break;
		  case MotionEvent.ACTION_UP:
		    listener.onTouched();
		    break;
		  }
		  return super.dispatchTouchEvent(ev);
		  }catch (Exception e) {
			  	// a failing callback must not block the touch event
			  	return super.dispatchTouchEvent(ev);
		  }
	  }
  }
}
