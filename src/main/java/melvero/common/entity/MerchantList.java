/*
 * Shows the merchants that match the search filters saved in the MyPrefs shared preferences as a
 * ListView, with labels translated through a page-specific map. onCreateView first inflates the
 * list and loads translationMap. It then calls loadMerchants, which reads the filters, queries
 * MerchantDAO into mList and sets one of two adapters: MerchantAdapter builds one detailed row per
 * merchant, and EmptyAdapter shows a single no-records row. Each merchant row wires taps to a
 * detail dialog, the map screen of MainActivity, social links, e-mail and the phone dialer. Both
 * adapters read fields that loadMerchants sets, so it runs before the list draws any row.
 */
package melvero.common.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.app.base.LanguageFragment;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

public class MerchantList extends LanguageFragment {

    /**
     * Result of the last query in loadMerchants, read by both adapters for counts and rows.
     */
    private List<Merchant> mList;
    ListView list;
    /**
     * Assigned in loadMerchants before any adapter is set, so EmptyAdapter can read the stored
     * no-records text from it.
     */
    SharedPreferences sharedpreferences;
    /**
     * Maps English text to translated text for the page loaded in onCreateView; translate falls
     * back to the key itself.
     */
    HashMap<String, String> translationMap;


    /**
     * Builds one row per entry of mList; item ids are simply the positions.
     */
    private class MerchantAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Merchant getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View rowView;
            if (v == null) {
                rowView = new View(getActivity());
            }
            LayoutInflater inflater = getLayoutInflater(null);

            // Each call inflates a fresh merchant_block_new row, so every text and listener below
            // is set anew for the merchant at this position.
            rowView = inflater.inflate(R.layout.merchant_block_new, null);
            // Final so the click listeners below capture the merchant of this row.
            final Merchant merchant = getItem(position);
            LinearLayout callLayout = (LinearLayout) rowView.findViewById(R.id.ll_phone);
            LinearLayout emailLayout = (LinearLayout) rowView.findViewById(R.id.ll_email);
            final TextView email = (TextView) rowView.findViewById(R.id.tv_email);
            final TextView phone = (TextView) rowView.findViewById(R.id.tv_phone);
            TextView mapLabel = (TextView) rowView.findViewById(R.id.tv_map);
            mapLabel.setText(translate("View on map"));
            LinearLayout mapButton = (LinearLayout) rowView.findViewById(R.id.btn_map);
            LinearLayout merchantBox = (LinearLayout) rowView.findViewById(R.id.merchant_box);
            // Tapping the row body opens the detail dialog. The address joins location and
            // country, e.g. location "12 Harbour Rd" and country "Malta" give "12 Harbour Rd,
            // Malta".
            merchantBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String address = merchant.getLocation() + ", " + merchant.getCountryName();
                    CustomDialogDetail customDialogDetail = new CustomDialogDetail(getActivity(),
                            merchant.getBusinessName(), address, merchant.getBusinessDescription(), merchant.getPictureURL()
                    );
                    // A transparent window background leaves only the dialog layout's own drawing
                    // visible.
                    customDialogDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customDialogDetail.show();
                }
            });
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map screen receives the coordinates, name and e-mail under these bundle
                    // keys; the value -15 is passed unchanged to MainActivity.openMapView together
                    // with the bundle.
                    Bundle bundle = new Bundle();
                    bundle.putDouble("my_lat", merchant.getLatitude());
                    bundle.putDouble("my_long", merchant.getLongitude());
                    bundle.putString("BusinessName",merchant.getBusinessName());
                    bundle.putString("BusinessEmail",merchant.getEmail());
                    sharedpreferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    ((MainActivity) getActivity()).openMapView(-15, bundle);
                }
            });

            // The phone and e-mail tabs share one slot: each tap hides the other text, so after a
            // tap only one of the two is shown.
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    email.setVisibility(View.GONE);
                    phone.setVisibility(View.VISIBLE);
                }
            });

            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phone.setVisibility(View.GONE);
                    email.setVisibility(View.VISIBLE);
                }
            });

            final LinearLayout fb = (LinearLayout) rowView.findViewById(R.id.btn_facebook);
            // A social button stays only when its URL is longer than five characters; otherwise it
            // is hidden and gets no listener. The same rule repeats for Twitter and LinkedIn
            // below.
            if (merchant.getFacebookURL() != "" && merchant.getFacebookURL().length() > 5) {
                // The URL goes through NetworkUtils.withScheme once, when the row is built, and a
                // tap opens it with ACTION_VIEW.
                final String url = NetworkUtils.withScheme(merchant.getFacebookURL());
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                });
            } else {
                fb.setVisibility(View.GONE);
            }

            final LinearLayout twitter = (LinearLayout) rowView.findViewById(R.id.btn_twitter);
            if (merchant.getTwitterURL() != "" && merchant.getTwitterURL().length() > 5) {
                final String url = NetworkUtils.withScheme(merchant.getTwitterURL());
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                });
            } else {
                twitter.setVisibility(View.GONE);
            }

            final LinearLayout linkedIn = (LinearLayout) rowView.findViewById(R.id.btn_linkedin);
            if (merchant.getLinkedinURL() != "" && merchant.getLinkedinURL().length() > 5) {
                final String url = NetworkUtils.withScheme(merchant.getLinkedinURL());
                linkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                });
            } else {
                linkedIn.setVisibility(View.GONE);
            }

            TextView businessName = ((TextView) rowView.findViewById(R.id.lblBusinessName));
            businessName.setText(merchant.getBusinessName());

            TextView descriptionTxt = ((TextView) rowView.findViewById(R.id.lbldescription));
            descriptionTxt.setText(merchant.getBusinessDescription());

            TextView businessCategory = ((TextView) rowView.findViewById(R.id.lblKeywords));
            businessCategory.setText(merchant.getBusinessCategoryName());

            // This is the same tv_email view the e-mail tab reveals; tapping it opens a mail
            // chooser addressed to the merchant, with fixed subject and body text.
            TextView customerEmail = (TextView) rowView.findViewById(R.id.tv_email);
            customerEmail.setText(merchant.getEmail());
            customerEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", merchant.getEmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            });

            TextView customerPhone = (TextView) rowView.findViewById(R.id.tv_phone);
            customerPhone.setText(merchant.getMobileNumber());
            customerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Uri number = Uri.parse("tel:" + merchant.getMobileNumber());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });

            // With an empty picture URL the image loader is skipped, and the row keeps the
            // layout's own image.
            if (merchant.getPictureURL().length() > 0) {
                final ImageView img = (ImageView) rowView.findViewById(R.id.img1);
                // The loader's shared instance is given a default configuration here, in every row
                // that has a picture.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                imageLoader.init(config);
                // While loading, the row shows progress_anim; an empty URI or a failed load shows
                // img_r4. Loaded images are cached in memory and on disk, and
                // resetViewBeforeLoading clears any image left from an earlier load.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.progress_anim)
                        .showImageForEmptyUri(R.drawable.img_r4)
                        .showImageOnFail(R.drawable.img_r4)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                imageLoader.displayImage(merchant.getPictureURL(), img, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure img_r4 is also set explicitly; any exception thrown
                                // while fetching the drawable is printed and ignored.
                                try {
                                    img.setImageDrawable(getResources().getDrawable(R.drawable.img_r4));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }
                        }
                );
            }
            return rowView;
        }

    }

    /**
     * Used for an empty result: it always reports one row, and that row's view ignores the
     * position and shows the no-records message.
     */
    private class EmptyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Merchant getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View rowView;
            if (v == null) {
                rowView = new View(getActivity());
            }
            LayoutInflater inflater = getLayoutInflater(null);
            rowView = inflater.inflate(R.layout.empty_view, null);
            TextView noRecordView = (TextView) rowView.findViewById(R.id.txtNoRecordFound);
            // The message comes from the Norecordsfound preference and defaults to the translated
            // English text. The chosen text is passed through translate again, and the leading
            // newline pushes it down one line.
            noRecordView.setText("\n" + translate(sharedpreferences.getString("Norecordsfound", translate("No records found"))));
            return rowView;
        }

    }

    /**
     * Runs after list and translationMap are set, since it assigns an adapter to list and the
     * adapters call translate.
     */
    private void loadMerchants() {
        sharedpreferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        MerchantDAO mDao = new MerchantDAO(getActivity().getApplicationContext());
        // Missing filters default to empty strings and are passed to the DAO as they are.
        String businessname = sharedpreferences.getString("businessnamesearch", "");
        String businesscategory = sharedpreferences.getString("businesscategorysearch", "");
        String location = sharedpreferences.getString("locationsearch", "");
        String email = "";
        // On screen 18 the search is by business e-mail instead of location
        if (MainActivity.currentFragmentId == 18) {
            email = sharedpreferences.getString("businessemail", "");
            // Location is cleared, so on that screen only name, category and e-mail are sent.
            location = "";
        }
        try {
            // Any category text containing the word Category, e.g. "Category" itself, counts as no
            // category filter.
            if (businesscategory.contains("Category") || businesscategory == "Category")
                businesscategory = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A non-empty result gets MerchantAdapter and an empty one gets EmptyAdapter, so the list
        // always shows at least one row.
        mList = mDao.getAllMerchantsBy(businessname, businesscategory, location, email);
        if (mList.size() > 0) {
            list.setAdapter(new MerchantAdapter());
        } else {
            list.setAdapter(new EmptyAdapter());
        }
    }

    /**
     * Returns the mapped translation when the map has the key, and the text itself otherwise. If
     * the lookup throws, e.g. while translationMap is still null, the empty string is returned
     * instead.
     */
    public String translate(String text) {
        String translation = "";
        try {
            translation = (translationMap.containsKey(text)) ? translationMap.get(text) : text;
        } catch (Exception ex) {

        }
        return translation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.pager_list, null);
        TranslationDAO dao = new TranslationDAO(getActivity());
        // Translations are loaded for the page whose id is the Cart integer resource. This happens
        // before loadMerchants, because row labels and the empty message go through translate.
        translationMap = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Cart));
        loadMerchants();
        return list;
    }


}
