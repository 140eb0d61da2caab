package melvero.app.helper;

import android.view.MotionEvent;
import android.view.View;

public class PressAlphaTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// The view is drawn at 70% opacity while pressed and restored on release or cancel.
			v.setAlpha((float) 0.7);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			v.setAlpha((float) 1);
		}
		// Returning false leaves the event to the view, so its click handling still runs.
		return false;
	}

}
