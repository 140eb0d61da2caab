/*
 * Builds a static, translated information page. onCreateView loads the translation map for this
 * page from TranslationDAO and sets each heading through translate. It then wraps each description
 * in a small HTML document with the same background, padding and justified paragraph, and loads it
 * into its own WebView. translate returns the English key when no translation exists.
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

public class ProgramFragment extends LanguageFragment {

    /**
     * Filled in onCreateView; until then translate throws a NullPointerException.
     */
    HashMap<String, String> translations;

    /**
     * Unlike the login page's version, this does not catch exceptions, so a null map fails the
     * whole view creation.
     */
    public String translate(String key)
    {
        if(translations.containsKey(key))
        {
            return translations.get(key);
        }
        else
        {
            return key;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.merchant_program, null);

        TranslationDAO translationDao = new TranslationDAO(getActivity());
        // Page id read from the integer resource under its name as it stands; it picks this page's
        // rows from the translation store.
        translations = translationDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerhcnatProgram));

        ((TextView)v.findViewById(R.id.lbl1)).setText(translate("LEOcoin Merchants"));
        ((TextView)v.findViewById(R.id.lbl3)).setText(translate("Why LEOcoin Merchants?"));

        // Each description follows the same steps: opening tags, translated text, closing tags,
        // then loadDataWithBaseURL.
        WebView txtMainPara = (WebView)v.findViewById(R.id.txtMainPara);
        // The translated text is appended as is, so any tags inside a translation are rendered as
        // HTML.
        String text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("What do businesses want? More footfall, more opportunities to sell, more returning customers, lower cost of sale. With the MelveRo you can achieve all this and expand your reach to a global audience.");
        text += "</p></body></html>";
        // Loaded as HTML with its charset, not as a URL, so the '#' of the colour and non-ASCII
        // translations render as they are.
        txtMainPara.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading1)).setText(translate("FREE TO JOIN"));
        // txtDetail and text are reused for all nine descriptions, and each one is fully
        // reassigned before loading.
        WebView txtDetail= (WebView)v.findViewById(R.id.txtHeading1Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("No fee to join. No special equipment needed to get started.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading2)).setText(translate("NO ADMIN FEE"));
        txtDetail= (WebView)v.findViewById(R.id.txtHeading2Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("No administration fee for being a member of the programme. All facilities provided without cost.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading3)).setText(translate("LOW TRANSACTION FEE: ONLY 1%"));
        txtDetail= (WebView)v.findViewById(R.id.txtHeading3Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("LEO charges a 1% transaction fee. Compare that with the charge Visa, Mastercard and other payment systems make - normally 3% to 6%.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading4)).setText(translate("FAST PAYMENT"));
        // Same pattern as above, for the fourth heading and its description.
        txtDetail= (WebView)v.findViewById(R.id.txtHeading4Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("Fast payment with immediate completion. Funds are transferred straight away.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading5)).setText(translate("EXPOSURE TO A GLOBAL CUSTOMER BASE"));
        txtDetail= (WebView)v.findViewById(R.id.txtHeading5Description);
        // The member and country counts are part of the key text, so changing those figures also
        // breaks the lookup.
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("Over 200.000 LEO members from more than 150 countries prefer to buy from LEOcoin Merchants. Whether you are brick, click or both, get ahead of your competitors. Get noticed by a larger market at no cost to you.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading6)).setText(translate("PROMOTION WORLDWIDE"));
        txtDetail= (WebView)v.findViewById(R.id.txtHeading6Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("Your business featured on MelveRo.com.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading7)).setText(translate("LEO BUSINESS TRAINING AND BACK OFFICE SUPPORT PROVIDED"));
        // The seventh description repeats the same HTML wrapper.
        txtDetail= (WebView)v.findViewById(R.id.txtHeading7Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("eLearning package is included covering business subjects like making more sales and providing better customer service. Transaction history is provided for free.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading8)).setText(translate("NO MARKETING COST"));
        txtDetail= (WebView)v.findViewById(R.id.txtHeading8Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("Marketing by LEO to LEO Members who prefer to shop with LEOcoin Merchants at no cost to you.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        ((TextView)v.findViewById(R.id.txtHeading9)).setText(translate("NO CHARGEBACKS"));
        // The last of the nine descriptions; adding another needs a matching heading and WebView
        // id in merchant_program.
        txtDetail= (WebView)v.findViewById(R.id.txtHeading9Description);
        text = "<html><body style=\"background-color:#e6ecf4;padding:10px;\"><p align=\"justify\">"
                + translate("Transactions completed without recourse.");
        text += "</p></body></html>";
        txtDetail.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        // All labels and WebViews are filled before the view is returned.
        return v;
    }
}
