/*
 * Shows a dialog with no title, holding the merchant terms and conditions in the user's language
 * and an agree button that closes it. onCreateView first loads a map of translations for the terms
 * page. Every visible string then passes through getTranslation, which returns the translated text
 * or falls back to the English original. The long body is built paragraph by paragraph before it
 * is set on a single TextView.
 */
package my.fragment.dailog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.R;
import melvero.dataaccess.implementation.TranslationDAO;

/**
 * to show the i agree merchant terms and condition
 */
public class IAgreeMerchant extends DialogFragment {

    private LinearLayout okButton;
    private TextView tvAbout, tvMain, lblSubmitText;
    /**
     * Maps each English source string to its translation for the terms page. It stays null until
     * onCreateView fills it, so getTranslation must not run before that.
     */
    HashMap<String, String> translations;

    /**
     * to get translation value
     *
     * @param englishText
     * @return String
     */
    public String getTranslation(String englishText) {
        // Looks up the exact English sentence, so any change in wording, spacing or punctuation
        // misses the key. In that case the English text itself is returned, e.g. a sentence absent
        // from the map is shown untranslated rather than failing.
        return (translations.containsKey(englishText)) ? translations.get(englishText) : englishText;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because DialogFragment sets the returned view as the
        // dialog's content itself.
        View view = inflater.inflate(R.layout.fragment_i_agree_merchant_conditions_dialog, container, false);
        // Removes the dialog's title bar. Window features have to be requested before the dialog's
        // content view is set, which DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        okButton = (LinearLayout) view.findViewById(R.id.ButtonOk);

        // Translations are fetched per page, with the page id read from an integer resource. This
        // must happen before the first getTranslation call below.
        translations = new TranslationDAO(getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.TermsConditions));

        // tvMain receives the one-line agreement statement, and tvAbout receives the
        // multi-paragraph body.
        tvMain = (TextView) view.findViewById(R.id.tv_main_text);
        tvMain.setText(getTranslation("I agree to LEOcoin Merchants Terms and Conditions"));
        tvAbout = (TextView) view.findViewById(R.id.tv_about_text);
        // Each paragraph is translated on its own and followed by a blank line, so the translation
        // store needs one entry per English paragraph. As a result the finished text also ends
        // with a trailing blank line.
        String aboutText = "";
        aboutText += getTranslation("LEOcoin Merchants allows Merchants to advertise their business on the MelveRo site.");
        aboutText += "\n\n";
        aboutText += getTranslation("To have this opportunity they must signup as a Merchant on MelveRo.com.");
        aboutText += "\n\n";
        aboutText += getTranslation("At this point they can, if they wish, become a member of LEO. If they do also become a LEO Member they have the same rights, opportunities and obligations as an individual Member.");
        aboutText += "\n\n";
        aboutText += getTranslation("As a fully-fledged Merchant Member they can earn by recruiting new Merchants as Members of LEO.");
        aboutText += "\n\n";
        aboutText += getTranslation("Fully-fledged means they have completed the full registration and proved their identity in the process known as KYC in the LEO Member Back Office.");
        aboutText += "\n\n";
        aboutText += getTranslation("When the Merchant first applies they will enter brief details which will allow them to be found using the search facility on the MelveRo site. When they complete their KYC they will be allowed to earn through recruiting other Merchants to the programme.");
        aboutText += "\n\n";
        aboutText += getTranslation("Merchants will also be provided with POS software to allow them to conduct transactions in LEOcoin.");
        aboutText += "\n\n";
        aboutText += getTranslation("There is no fee to join as LEOcoin Merchant.");
        aboutText += "\n\n";
        aboutText += getTranslation("Fully-fledged Merchants will be provided with the same back office support system as is provided to individual Members. A personal website and an account.  There is no cost for this.");
        aboutText += "\n\n";
        aboutText += getTranslation("As with individual Members, LEO will do its best to ensure the back office support system, website and account provided performs to specification and is maintained and supported and available 24x7.");
        aboutText += "\n\n";
        aboutText += getTranslation("The Merchant can sell their offers for LEOcoin. When they sell for LEOcoin, 1% of the value of the transaction will be deducted as a fee, which is retained by LEO. Such completed transactions will be credited to their Merchants account, less the transaction fee.");
        aboutText += "\n\n";
        aboutText += getTranslation("Merchants with LEOcoin balances can exchange them for fiat currency through LEOxChange at the rate ruling at the time of the request.");
        aboutText += "\n\n";
        aboutText += getTranslation("LEO will give best efforts to ensure that the LEOcoin exchange rate used to purchase products and services at POS or when a sale order is placed is accurate and timely as regards the exchange rate quoted on the LEOxChange.");
        aboutText += "\n\n";
        aboutText += getTranslation("No warranty or guarantee is made as to the value of LEOcoin, this being a function of the supply and demand for LEOcoin conducted at the LEOxChange.");
        aboutText += "\n\n";
        aboutText += getTranslation("No commission is paid to LEO for advertising on MelveRo page.");
        aboutText += "\n\n";
        aboutText += getTranslation("LEO is not party to any commercial activity that takes place using MelveRo systems.");
        aboutText += "\n\n";
        aboutText += getTranslation("LEO does not warrant nor endorse any offers made on or promoted through the MelveRo page.");
        aboutText += "\n\n";
        // This key includes the embedded quotation marks exactly as written, and it must match the
        // stored English text character for character to be translated.
        aboutText += getTranslation("LEO requires that Merchants who choose to become Members as well behave in the same way and adopt the same standards and conform to the same\"best behaviors\"as LEO requires of their individual Members.");
        aboutText += "\n\n";
        aboutText += getTranslation("LEO requires Merchants to conform with and adhere to the terms and conditions prevailing on MelveRo site.");
        aboutText += "\n\n";
        aboutText += getTranslation("We require all Merchants to fairly represent their business and we do not warrant/guarantee/support or even vet voracity or accuracy of anything the Merchant puts up EXCEPT we will vet for inappropriate and offensive material and we will make best efforts to monitor to remove inappropriate listings.");
        aboutText += "\n\n";
        aboutText += getTranslation("We will warn and if necessary ban offending Merchants from using the site and may also use this as reason to terminate the relationship.");
        aboutText += "\n\n";
        aboutText += getTranslation("We will look at complaints from customers of the MelveRo site with bad experiences with Merchants.");
        aboutText += "\n\n";
        aboutText += getTranslation("We accept no liability if a visitor to the MelveRo site who sees and acts on an advertisement on the site are not happy with the Merchant or the offer the Merchant makes or their interaction with the Merchant.");
        aboutText += "\n\n";
        tvAbout.setText(aboutText);

        // The button label is also a lookup key, so the agree text is translated the same way as
        // the body.
        lblSubmitText = (TextView) view.findViewById(R.id.lblSubmitText);
        lblSubmitText.setText(getTranslation("I Agree"));
        // The click handler's only action is to dismiss the dialog. No result is handed back from
        // this class.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        return view;
    }
}
