/*
 * Builds a translated introductory page. onCreateView inflates the layout, loads a
 * text-to-translation map for this page from TranslationDAO and sets each heading through
 * translate, which falls back to the English key when no entry exists. Four description blocks are
 * wrapped in the same HTML shell and loaded into WebViews. Five views are registered with
 * setTouchNClick. onClick first runs the base handling, then matches the clicked view's id: most
 * ids open a fixed external address through an ACTION_VIEW intent, and one calls selectItem(0) on
 * the hosting MainActivity. The map is filled in onCreateView, so translate can only run after the
 * view has been created.
 */
package melvero.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class GetStartedFragment extends LanguageFragment {


    /**
     * Keys are the English source strings and values their translations for this page only;
     * assigned in onCreateView and read by translate.
     */
    HashMap<String, String> translations;
    public GetStartedFragment() { /* Empty Constructor */ }

    /**
     * Looks the text up and returns the stored translation, or the text itself when there is none;
     * e.g. with no entry for "Get Started" the label shows "Get Started" unchanged.
     */
    public String translate(String text){
        if (translations.containsKey(text))
            return  translations.get(text);
        return text;
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs before any of the id checks below.
        super.onClick(v);

        // The checks are separate ifs rather than else-ifs, but a view has one id, so at most one
        // branch runs per click.
        if (v.getId() == R.id.btnDownloadWallet) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.wallet");
            // ACTION_VIEW with a web Uri lets the system pick an installed app that handles the
            // address, such as a browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        // Stays inside the app by switching the hosting activity's section; the cast requires the
        // fragment to be attached to MainActivity.
        if (v.getId() == R.id.btnSearchMerchant) {
            ((MainActivity) getActivity()).selectItem(0);

        }


        if (v.getId() == R.id.btnTwitter) {
            Uri uri = Uri.parse("https://twitter.com/ExampleOrg");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

        if (v.getId() == R.id.btnPinInetrest) {
            Uri uri = Uri.parse("http://www.pinterest.com/ExampleOrg/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }



        if (v.getId() == R.id.btnFacebook) {
            Uri uri = Uri.parse("https://www.facebook.com/ExampleOrg");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to resolve the root's layout
        // parameters; the fragment framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.get_started, null);



        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // The page id comes from an integer resource, so the DAO returns only the strings
        // registered for this page.
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.GetStarted));


        TextView txt;


        txt = (TextView) rootView.findViewById(R.id.lbl1);
        txt.setText(translate("Get Started"));

        txt = (TextView) rootView.findViewById(R.id.lbl3);
        txt.setText(translate("Let's get started"));


        txt = (TextView) rootView.findViewById(R.id.txtHeading1);
        txt.setText(translate("Download the wallet"));
        WebView wbview = (WebView) rootView.findViewById(R.id.txtHeading1Description);



        String description1 = "To begin, first you'll need a wallet to store your LEOcoins in.";

        // The body style gives a background colour and padding, and the paragraph is justified,
        // which a plain TextView does not offer; the same wrapper is built for each of the four
        // blocks.
        String first1="<html><body style=\"background-color:#e6ecf4;padding:10px;\">" +
                "<p align=\"justify\">";
        String last1 =  "</p></body></html>";
        String myHtmlString1 = first1+description1+last1;

        // The HTML is loaded as data with no base URL and no history URL, and is declared UTF-8 so
        // the apostrophe in the text is kept.
        wbview.loadDataWithBaseURL(null, myHtmlString1, "text/html", "UTF-8", null);


        txt = (TextView) rootView.findViewById(R.id.txtHeading2);
        txt.setText(translate("Get LEOcoins"));
        WebView wbview2 = (WebView) rootView.findViewById(R.id.txtHeading2Description);



        String description2 = "Once your wallet is created, you can get LEOcoins from www.exchange.example or " +
                "other digital currency exchanges. Once you have a 1,000 or more in your wallet, " +
                "you can get from 10% to 20% per annum as stake reward." ;

        String first2="<html><body style=\"background-color:#e6ecf4;padding:10px;\">" +
                "<p align=\"justify\">";
        String last2 =  "</p></body></html>";
        String myHtmlString2 = first2+description2+last2;

        wbview2.loadDataWithBaseURL(null, myHtmlString2, "text/html", "UTF-8", null);



        txt = (TextView) rootView.findViewById(R.id.txtHeading3);
        txt.setText(translate("Spend your LEOcoins"));
        WebView wbview3 = (WebView) rootView.findViewById(R.id.txtHeading3Description);



        String description3="Now that you've got some LEOcoins you can do some shopping at many online and " +
                "retail merchants." ;

        String first3="<html><body style=\"background-color:#e6ecf4;padding:10px;\">" +
                "<p align=\"justify\">";
        String last3 =  "</p></body></html>";
        String myHtmlString3 =  first3+description3+last3;

        wbview3.loadDataWithBaseURL(null, myHtmlString3, "text/html", "UTF-8", null);

        txt = (TextView) rootView.findViewById(R.id.txtHeading4);
        txt.setText(translate("Join the community"));
        WebView wbview4 = (WebView) rootView.findViewById(R.id.txtHeading4Description);

        wbview4.getSettings().setJavaScriptEnabled(true);


        String description4 = "Become part of the LEOcoin family by joining our growing community. " +
                "We are a dedicated, positive and friendly bunch, made " +
                "up of users, merchants and developers." ;

        String first4="<html><body style=\"background-color:#e6ecf4;padding:10px;\">" +
                "<p align=\"justify\">";
        String last4 =  "</p></body></html>";
        String myHtmlString4 = first4+description4+last4;

        wbview4.loadDataWithBaseURL(null, myHtmlString4, "text/html", "UTF-8", null);



        txt = (TextView) rootView.findViewById(R.id.txtDownloadWallet);
        txt.setText(translate("Download Wallet"));

        txt = (TextView) rootView.findViewById(R.id.txtSearchMerchant);
        txt.setText(translate("Search Merchant"));



        // Only views registered here reach onClick, so a new button needs both a registration and
        // an id branch.
        setTouchNClick(rootView.findViewById(R.id.btnDownloadWallet));
        setTouchNClick(rootView.findViewById(R.id.btnSearchMerchant));
        setTouchNClick(rootView.findViewById(R.id.btnTwitter));
        setTouchNClick(rootView.findViewById(R.id.btnFacebook));
        setTouchNClick(rootView.findViewById(R.id.btnPinInetrest));


        return rootView;
    }

}
