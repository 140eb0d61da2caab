/*
 * Gives activities one call that finds a view by id, makes the activity its click handler and
 * attaches a touch listener that dims it while pressed; subclasses react by overriding onClick.
 */
package melvero.app.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import melvero.app.helper.PressAlphaTouchListener;

/**
 * The activities' base: it is the click listener of the views it registers, which also dim while
 * pressed.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * One static instance is shared by every registered view of every activity.
	 */
	public static View.OnTouchListener touchListener = new PressAlphaTouchListener();

	/**
	 * Makes this activity the view's click listener and returns the view.
	 */
	public View findClickableView(int id) {
		View view = findViewById(id);
		view.setOnClickListener(this);
		view.setOnTouchListener(touchListener);
		return view;
	}

	public void setClickListener(int id) {
		findClickableView(id);
	}

	public void registerClickListener(int id) {
		findClickableView(id);
	}

	@Override
	public void onClick(View v) {
	}
}
