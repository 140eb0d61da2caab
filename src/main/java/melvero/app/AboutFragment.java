/*
 * Builds the About screen by loading the About page's translations into a map keyed by the English
 * text, then filling three headings and four paragraphs with text passed through translate.
 * Headings go into TextViews. Each paragraph is wrapped in a small HTML page with padding, a fixed
 * background colour and justified text, and loaded into its own WebView. A text with no
 * translation stays in English on screen.
 */
package melvero.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class AboutFragment extends LanguageFragment {
    /**
     * Filled in onCreateView before any translate call. Keys are the English texts this screen
     * uses, and values are their translations for the current language.
     */
    HashMap<String, String> translations;

    /**
     * Returns the stored translation for key, or key itself when the map has no entry. For
     * example, translate("SECURE") gives "SECURE" when the page has no translation for it. The map
     * must already be set by onCreateView, since a null map throws here.
     */
    public String translate(String key) {
        if (translations.containsKey(key)) {
            return translations.get(key);
        } else {
            return key;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.about, null);

        // The DAO is built on the hosting activity, so this must run while the fragment is
        // attached. The About page id comes from an integer resource rather than a literal.
        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.About));

        TextView heading = (TextView) theView.findViewById(R.id.lblHeading);
        heading.setText(translate("LEOcoin"));

        TextView subHeading = (TextView) theView.findViewById(R.id.lblSubHeading);
        subHeading.setText(translate("Entrepreneur's cryptocurrency of choice"));

        // Uses the same wrapper as the three descriptions below: the translated sentence sits
        // inside one justified paragraph of a padded body with a fixed background colour.
        String mainPara = "<html>" +
                "<body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" +
                translate("LEOcoin is an established digital currency that allows individuals to make fast and secure transactions through a decentralized peer-to-peer network. It's digital cash and works without the need for bank or transfer fees. Supported by a large community of established and aspiring entrepreneurs, LEOcoin has great potential for rapid growth and expansion. Based on a total Proof of Stake system, it is accessible to everyone, it's easy to use and available today.") +
                "</p></body></html>";

        WebView txtMainPara = (WebView) theView.findViewById(R.id.txtMainPara);
        // Loaded as HTML with its charset, not as a URL, so the '#' of the colour and non-ASCII
        // translations render as they are.
        txtMainPara.loadDataWithBaseURL(null, mainPara, "text/html", "UTF-8", null);

        TextView lblHeading1 = (TextView) theView.findViewById(R.id.txtHeading1);
        lblHeading1.setText(translate("PRIVATE"));

        // The three section descriptions are built up front and each is loaded under its heading.
        // PRIVATE pairs with the first, SECURE with the second and USER FRIENDLY with the third.
        String myHtmlString1 = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" +
                translate("Through the use of advanced cryptography and encryption methods, we have managed to make LEOcoin a truly private currency.") +
                "</p></body></html>";

        String myHtmlString2 = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" +
                translate("With an innovative approach to Proof-of-Stake validation method places LEOcoin among the most secure currencies out there.") +
                "</p></body></html>";

        String myHtmlString3 = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">" +
                translate("LEOcoin is a fast and simple way to transfer money globally, without the need for transaction fees, middlemen or banks.") +
                "</p></body></html>";

        // Each description WebView gets the same loading call as the main paragraph: HTML text
        // with no base URL and no history URL.
        WebView txtHeading1Description = (WebView) theView.findViewById(R.id.txtHeading1Description);
        txtHeading1Description.loadDataWithBaseURL(null, myHtmlString1, "text/html", "UTF-8", null);

        TextView lblHeading2 = (TextView) theView.findViewById(R.id.txtHeading2);
        lblHeading2.setText(translate("SECURE"));

        WebView txtHeading2Description = (WebView) theView.findViewById(R.id.txtHeading2Description);
        txtHeading2Description.loadDataWithBaseURL(null, myHtmlString2, "text/html", "UTF-8", null);

        TextView lblHeading3 = (TextView) theView.findViewById(R.id.txtHeading3);
        lblHeading3.setText(translate("USER FRIENDLY"));

        WebView txtHeading3Description = (WebView) theView.findViewById(R.id.txtHeading3Description);
        txtHeading3Description.loadDataWithBaseURL(null, myHtmlString3, "text/html", "UTF-8", null);

        return theView;
    }
}
