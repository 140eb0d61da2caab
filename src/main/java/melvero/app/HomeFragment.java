/*
 * Shows a translated home page with an email sign-up field and a row of outbound links.
 * onCreateView registers eight views for clicks, loads this page's translation map, sets the
 * labels and the email hint, and hides the keyboard when the email field loses focus. Both join
 * buttons are handled the same way: the email is refused when empty or when
 * NetworkUtils.isValidEmail rejects it; otherwise it is saved under "email" in the private
 * "MyPrefs" preferences and the hosting MainActivity gets selectItem(-1). Each other registered id
 * opens a fixed external address through an ACTION_VIEW intent.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.TranslationDAO;

public class HomeFragment extends LanguageFragment {


    /**
     * Keys are English source strings and values their translations for this page; filled in
     * onCreateView before translate is first used.
     */
    HashMap<String, String> translations;
    /**
     * Assigned in onCreateView; onClick reads it, so the join buttons rely on the view already
     * existing.
     */
    EditText editText1;
    SharedPreferences preferences;

    public HomeFragment() {
        /* Empty Constructor */
    }

    /**
     * Returns the translation when the map has one, otherwise the text unchanged, so a missing
     * entry shows the English wording.
     */
    public String translate(String text){
        if (translations.containsKey(text))
            return  translations.get(text);
        return text;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // btn2 and btn1 run the same steps: empty check, email check, save, then switch section.
        if (v.getId() == R.id.btn2) {

            // matches("") is true only for an empty string, so input of just spaces passes here
            // and is left to the email check.
            if (editText1.getText().toString().matches("")){
                // setError shows an inline error on the field, and the return stops before
                // anything is stored.
                editText1.setError( translate("Can not leave blank" ));
                return;
            }

            if (!NetworkUtils.isValidEmail(editText1.getText().toString())){
                editText1.setError(translate("Wrong email address" ));
                return;
            }

            // "MyPrefs" is the same file the invoice screen reads its "token" from and writes
            // "orderid" to, so this key lives beside theirs.
            preferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("email", editText1.getText().toString());
            // commit writes synchronously, so the email is stored before selectItem switches the
            // screen.
            editor.commit();
            ((MainActivity) getActivity()).selectItem(-1);
        }

        if (v.getId() == R.id.btn1) {

            if (editText1.getText().toString().matches("")){
                editText1.setError( translate("Can not leave blank" ));
                return;
            }

            if (!NetworkUtils.isValidEmail(editText1.getText().toString())){
                editText1.setError(translate("Wrong email address" ));
                return;
            }

            preferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("email", editText1.getText().toString());
            editor.commit();
            ((MainActivity) getActivity()).selectItem(-1);




        }
        if (v.getId() == R.id.btnTwitter) {
            Uri uri = Uri.parse("https://twitter.com/ExampleOrg");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }



        if (v.getId() == R.id.btnReddit) {

            Uri uri = Uri.parse("https://www.reddit.com/r/ExampleOrg/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }


        if (v.getId() == R.id.btnFacebook) {
            Uri uri = Uri.parse("https://www.facebook.com/ExampleOrg");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

        if (v.getId() == R.id.lbtnWebURL) {

            Uri uri = Uri.parse("http://merchants.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }





        if (v.getId() == R.id.btnGoogle) {

            Uri uri = Uri.parse("https://plus.google.com/000000000000000000000");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

        if (v.getId() == R.id.btnYoutube) {

            Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        View rootView = inflater.inflate(R.layout.home, null);


        // Only views registered here reach onClick; an id branch there without a registration
        // never runs.
        setTouchNClick(rootView.findViewById(R.id.btn1));
        setTouchNClick(rootView.findViewById(R.id.btn2));
        setTouchNClick(rootView.findViewById(R.id.btnTwitter));
        setTouchNClick(rootView.findViewById(R.id.btnReddit));
        setTouchNClick(rootView.findViewById(R.id.btnFacebook));
        setTouchNClick(rootView.findViewById(R.id.lbtnWebURL));
        setTouchNClick(rootView.findViewById(R.id.btnGoogle));
        setTouchNClick(rootView.findViewById(R.id.btnYoutube));

        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // The integer resource picks which page's translations the DAO returns.
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));


        TextView txt;

        txt = (TextView) rootView.findViewById(R.id.textView1);
        txt.setText(translate("WANT ACCESS TO THE GLOBAL"));

        txt = (TextView) rootView.findViewById(R.id.textView11);
        txt.setText(translate("LEO MEMBER BASE?"));

        editText1 = (EditText) rootView.findViewById(R.id.editText1);
        editText1.setHint(translate("Enter email address"));

        // When the field loses focus the base class hideKeyboard is called with it, so the
        // keyboard closes when the user moves away from the field.
        editText1.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    hideKeyboard(view);
                }
            }
        });




        // Only btn2 gets a translated caption here; btn1 keeps the text from its layout.
        Button btn = (Button) rootView.findViewById(R.id.btn2);
        btn.setText(translate("JOIN NOW"));


        return rootView;
    }


}
