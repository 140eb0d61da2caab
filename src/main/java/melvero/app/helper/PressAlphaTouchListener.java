/*
 * Dims a pressed view to 70% opacity and restores full opacity on release or cancel.
 */
package melvero.app.helper;

import android.view.MotionEvent;
import android.view.View;

public class PressAlphaTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.setAlpha(0.7f);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			v.setAlpha(1f);
		}
		// Not consuming the event lets the view's own touch handling, such as clicks, still run.
		return false;
	}

}
