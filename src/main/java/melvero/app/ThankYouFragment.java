/*
 * Shows a translated thank-you screen after registration, using the Home page translations, with
 * three text views fading in and the continue arrow sliding sideways. The share and web buttons
 * and the arrow are passed to setTouchNClick. onClick first hands the view to the superclass, then
 * matches its id. Each web button opens a fixed page through an ACTION_VIEW intent, and the arrow
 * asks MainActivity to select item 6.
 */
package melvero.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class ThankYouFragment extends LanguageFragment {
	HashMap<String,String> translations;
	Animation fadeInAnimation;
	ImageView continueButton;
	/**
	 * Returns the stored translation, or the key itself when the Home set has none.
	 */
	public String translate(String key)
	{
		if(translations.containsKey(key))
			return translations.get(key);
		else
			return key;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.thanku_page, null);
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		this.translations = 
				translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));

		// One Animation instance is started on all three text views, so they fade in on the same
		// timing.
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

		TextView thanksText = (TextView) containerView.findViewById(R.id.editText1);
		thanksText.setText(translate("Thank you, your registration has been completed."));
		thanksText.startAnimation(fadeInAnimation);
		
		TextView congratulationsText = (TextView) containerView.findViewById(R.id.editText2);
		congratulationsText.setText(translate("Congratulations!"));
		congratulationsText.startAnimation(fadeInAnimation);

		TextView programmeText =(TextView)containerView.findViewById(R.id.editText3);
		programmeText.setText(translate("Through this programme you will be able to, with our support, market your products and services to LEO Members around the world," +
				" gaining greater footfall, reducing your cost of sale, establishing a loyal customer base and beating your competition."));
		programmeText.startAnimation(fadeInAnimation);
		continueButton= (ImageView)containerView.findViewById(R.id.iv_continue);
		try{
			// Slides the continue arrow back and forth a few times
			TranslateAnimation slide= new TranslateAnimation(0, 80, 0, 0);
			// Moves the arrow 80 pixels right over 500 ms. Eight repeats give nine runs, and in
			// reverse mode runs one, three, five, seven and nine go outwards. It therefore ends at
			// the 80-pixel offset, and fill-after keeps it there.
			slide.setDuration(500);
			slide.setRepeatCount(8);
			slide.setRepeatMode(Animation.REVERSE);
			slide.setFillAfter(true);
			continueButton.startAnimation(slide);

		}catch (Exception ex){
			ex.printStackTrace();
		}

		// Each id registered here has a matching branch in onClick.
		setTouchNClick(containerView.findViewById(R.id.btnTwitter));
		setTouchNClick(containerView.findViewById(R.id.btnReddit));
		setTouchNClick(containerView.findViewById(R.id.btnFacebook));
		setTouchNClick(containerView.findViewById(R.id.lbtnWebURL));
		setTouchNClick(containerView.findViewById(R.id.btnGoogle));
		setTouchNClick(containerView.findViewById(R.id.btnYoutube));
		setTouchNClick(containerView.findViewById(R.id.iv_continue));

		return containerView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The branches are separate if statements, but a view has one id, so at most one of them
		// opens a page or navigates.
		if (v.getId() == R.id.btnTwitter) {
			Uri uri = Uri.parse("https://twitter.com/example_org");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		}
		if (v.getId() == R.id.btnReddit) 
		{
			Uri uri = Uri.parse("https://www.reddit.com/r/example_org/");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		if (v.getId() == R.id.btnFacebook) 
		{
			Uri uri = Uri.parse("https://www.facebook.com/example.org");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));	
		}
		if (v.getId() == R.id.lbtnWebURL) 
		{
			Uri uri = Uri.parse("http://www.shop.example/");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		if (v.getId() == R.id.btnGoogle)
		{
			Uri uri = Uri.parse("https://plus.google.com/000000000000000000000");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		if (v.getId() == R.id.btnYoutube)
		{
			Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));	
		}
		if (v.getId() == R.id.iv_continue) 
		{
			// The cast assumes the host is MainActivity; any exception here is only printed, and
			// the screen stays as it is.
			try{
				((MainActivity)getActivity()).selectItem(6);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
