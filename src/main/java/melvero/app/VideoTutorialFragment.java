/*
 * Shows a list of tutorial videos and opens a player screen for the tapped one. onCreateView loads
 * two translation dictionaries, sets the heading and builds a map from translated title to player
 * URL. It passes that map through showVideos into VideoListAdapter. Each row's click starts
 * PlayVideo with that row's URL. Both translate methods fall back to the key itself when no
 * translation exists.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melvero.app.base.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class VideoTutorialFragment extends LanguageFragment {

    /**
     * Set in onCreateView and later read by the row click listener to build the PlayVideo intent,
     * so clicks depend on onCreateView having run first.
     */
    Context context;
    HashMap<String, String> homeTranslations;
    HashMap<String, String> merchantTranslations;
    ListView videoList;
    View lineView;
    Animation lineAnimation;


    /**
     * Looks the key up in the merchant dictionary and returns the key unchanged when it is absent.
     * If the lookup throws, for example because the dictionary was never loaded, the exception is
     * caught and an empty string is returned.
     */
    public String translateMerchant(String key) {
        String result = "";
        try {
            //if key is not present in translation dictionary go with default value
            return (merchantTranslations.containsKey(key)) ? merchantTranslations.get(key) : key;
        } catch (Exception ex) {
            System.out.println("Exception in getTranslation function in login page");

        }
        return result;
    }

    public void showVideos(HashMap<String, String> videos) {
        // Each call builds a new adapter from the given map and replaces whatever list the
        // ListView showed before.
        VideoListAdapter adapter = new VideoListAdapter(videos);
        videoList.setAdapter(adapter);
    }


    public class VideoListAdapter extends BaseAdapter {
        /**
         * Entries are copied once at construction in the map's iteration order; for a HashMap that
         * order is unspecified, so rows need not follow the order the titles were put in.
         */
        private final ArrayList<Map.Entry<String, String>> items = new ArrayList<>();

        public VideoListAdapter(Map<String, String> videos) {
            items.addAll(videos.entrySet());
        }

        public Map.Entry<String, String> getEntry(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row view is reused as is, and only a null view is inflated fresh.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_adapter_item, parent, false);
            }
            final Map.Entry<String, String> entry = getEntry(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getKey());
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll1);

            // The listener is reattached on every bind, so a recycled row opens the URL of the
            // entry it currently shows, not the one it showed before.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PlayVideo.class);
                    // The player URL travels under the extra key "STRING_I_NEED", which PlayVideo
                    // must read with the same key.
                    i.putExtra("STRING_I_NEED", entry.getValue());
                    getActivity().startActivity(i);

                }
            });
            return view;
        }
    }


    public String translateHome(String key) {
        String result = "";
        try {
            //if key is not present in translation dictionary go with default value
            return (homeTranslations.containsKey(key)) ? homeTranslations.get(key) : key;
        } catch (Exception ex) {
            System.out.println("Exception in getTranslation function in login page");

        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout_ attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.download_wallet, null);
        context = getActivity();
        lineView = view.findViewById(R.id.line);
        lineAnimation = AnimationUtils.loadAnimation(context,
                R.anim.grow_from_middle);
        lineView.startAnimation(lineAnimation);

        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // Titles come from the MerchantForm page dictionary and the heading from the Home page
        // dictionary, each selected by an integer resource id.
        merchantTranslations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantForm));
        homeTranslations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));
        videoList = (ListView) view.findViewById(R.id.video_list);
        TextView label = (TextView) view.findViewById(R.id.lbl_heading);
        label.setText(translateHome("Video Tutorial"));
        // The keys are translated titles, so if both titles translate to the same text, the second
        // put replaces the first and only one row appears.
        HashMap<String, String> videos = new HashMap<>();
        videos.put(translateMerchant("Sign up process"), "http://view.vzaar.com/8648425/player");
        videos.put(translateMerchant("Using Merchant Admin Panel"), "http://view.vzaar.com/8933973/player");
        showVideos(videos);

        return view;
    }
}
