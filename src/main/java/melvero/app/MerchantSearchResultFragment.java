/*
 * Hosts the merchant search results: Home-page translations label the List View and Map View
 * buttons. The map button asks MainActivity for one of two screens, chosen by the saved language
 * id or the country reported by NetworkUtils. Below them, a ViewPager in the fragment's child
 * fragment manager holds a single MerchantList page. The pager also swaps which page indicator is
 * disabled.
 */
package melvero.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.MerchantList;
import melvero.dataaccess.implementation.TranslationDAO;

public class MerchantSearchResultFragment extends LanguageFragment {

    private ViewPager merchantsPager;
    HashMap<String, String> translations;
    private Button listViewButton;
    private Button mapViewButton;
    private View currentPageView;
    SharedPreferences preferences;


    private void setupPager(final View root){
        merchantsPager = (ViewPager) root.findViewById(R.id.merchantsPager);
        // The pages belong to this screen, so they live in its own fragment manager.
        MerchantPagerAdapter adapter = new MerchantPagerAdapter(getChildFragmentManager());
        merchantsPager.setAdapter(adapter);
        // Indicators are found by a tag equal to the page index as text, e.g. page 0 matches "0".
        merchantsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // re-enable the previous page indicator
                currentPageView.setEnabled(true);

                // disable the indicator of the selected page
                currentPageView = root.findViewWithTag(position + "");
                // The selected page's indicator is disabled and the previous one enabled, so
                // exactly the current page's indicator stands out.
                currentPageView.setEnabled(false);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.merchant_search_result, null);

        // Get translations for any translated text
        TranslationDAO transDao = new TranslationDAO(getActivity());
        translations = transDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));

        mapViewButton = (Button)rootView.findViewById(R.id.btnMapView);
        mapViewButton.setText(translate("Map View"));

        // On Click function for the Map View button
        mapViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An unset "langId" reads as 0. A value of 2, or the country "China", selects item
                // -15; any other case selects -14.
                preferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                int langId = preferences.getInt("langId", 0);

                if (langId == 2 || "China".equals(NetworkUtils.getCountryName(getActivity()))) {

                    ((MainActivity) getActivity()).selectItem(-15);
                } else {
                    ((MainActivity) getActivity()).selectItem(-14);
                }
            }
        });

        // Only labelled here; no click listener is attached to this button.
        listViewButton = (Button)rootView.findViewById(R.id.btnListView);
        listViewButton.setText(translate("List View"));

        setupPager(rootView);
        return rootView;
    }

    // translate the view text
    public String translate(String key){
        // Falls back to the key itself when no translation exists.
        if (translations.containsKey(key)){
            return translations.get(key);
        }
        else{
            return key;
        }
    }
    /**
     * A pager adapter holding the single merchant list page.
     */
    private class MerchantPagerAdapter extends FragmentStatePagerAdapter {

        public MerchantPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager always shows exactly one page, so only index 0 is ever requested.
            return 1;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Each request builds a fresh MerchantList; FragmentStatePagerAdapter saves and
            // restores its state when the page is recreated.
            return new MerchantList();
        }
    }

}
