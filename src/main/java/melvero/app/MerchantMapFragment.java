/*
 * Shows merchants on a Baidu map with clustering, a tap-to-open details panel and centring on the
 * device location. onCreateView reads the search criteria from the fragment arguments or the
 * "MyPrefs" preferences and wires the map, the cluster manager and the marker click handler. It
 * then centres on the best known location and loads the merchants from MerchantDAO into the
 * cluster manager. Tapping a marker queries the database again and fills the panel through
 * showMerchantDetails. The fragment is itself a LocationListener: updates it registers recentre
 * the map until onDestroy removes them. A nonzero myLatitude, passed in the arguments, switches
 * the query used and the zoom levels chosen.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.MapWrapperLayout;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import mapapi.clusterutil.clustering.ClusterItem;
import mapapi.clusterutil.clustering.ClusterManager;

public class MerchantMapFragment extends LanguageFragment implements BaiduMap.OnMapLoadedCallback, LocationListener {

    MapView mMapView = null;
    BaiduMap mBaiduMap;
    /**
     * Last status requested from the map; each centring step replaces it before animating.
     */
    MapStatus mMapStatus;

    SharedPreferences mPrefs;
    String businessName;
    String businessCategory;
    String location, businessEmail;
    /**
     * Filled from the "my_lat" and "my_long" arguments; 0.0 is treated as "no coordinates passed"
     * throughout.
     */
    double myLatitude;
    double myLongitude = 0.0;
    LocationListener mLocationListener;
    LocationManager mLocationManager;
    Location mLocation;
    HashMap<String, String> searchTranslations, homeTranslations;

    // Random scale range used to spread merchants that share coordinates
    double minScaleFactor = 0.999999;
    /**
     * The factor falls in [0.999999, 1.0000025), because Math.random() is below 1. For a latitude
     * of 30.0 the result lies between 29.99997 and 30.000075, a shift of a few metres at most.
     */
    double maxScaleFactor = 1.0000025;

    // Latitude and Longitude offsets to reposition map to middle based on search criteria
    Double latitudeOffset = 0.00575;
    /**
     * Added to every centring target except centerOnLocation; e.g. a centre of (30.0, 120.0)
     * becomes (30.00575, 120.00668).
     */
    Double longitudeOffset = 0.00668;

    // When set, the map is centred on the coordinates of the last loaded merchant
    boolean centerOnMerchants = true;

    // 30 mins location refresh rate
    int locationRefreshInterval = 1000 * 60 * 30;

    MapWrapperLayout mapWrapper;
    LinearLayout infoLayout;
    View rootView;

    /**
     * Holds every merchant item and, as the map's status-change listener, reclusters them as the
     * camera moves.
     */
    private ClusterManager<MerchantMarker> clusterManager;

    private Button listViewButton;
    private Button mapViewButton;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 59 dp at density 1.5 gives
     * 88.5 + 0.5 = 89 px.
     */
    public static int dpToPx(Context cxt, float dp){
        float scale = cxt.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Baidu SDK must be initialised before a layout that contains a MapView is inflated.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        rootView = inflater.inflate( R.layout.fragment_merchant_search_map_view2, container, false );
        mMapView = (MapView) rootView.findViewById(R.id.bmapView);

        // Get translations for any translated text
        TranslationDAO transDao = new TranslationDAO(getActivity());
        searchTranslations = transDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantSearch));
        homeTranslations = transDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));

        mBaiduMap = mMapView.getMap();
        // onMapLoaded runs once the map has finished loading and sets the zoom then.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

        mapWrapper = (MapWrapperLayout)rootView.findViewById(R.id.map_relative_layout);
        mapWrapper.setup(mBaiduMap, dpToPx(getActivity().getApplicationContext(), 59f));

        infoLayout = (LinearLayout)rootView.findViewById(R.id.info_layout);

        clusterManager = new ClusterManager<MerchantMarker>(getActivity().getApplicationContext(), mBaiduMap);
        // Without this registration the clusters would not be recomputed on pan or zoom.
        mBaiduMap.setOnMapStatusChangeListener(clusterManager);
        // The custom renderer supplies the single-merchant icon and the more-than-seven cluster
        // threshold.
        clusterManager.setRenderer(new ClusterMarkerRenderer(getActivity(), mBaiduMap, clusterManager));

        ImageView gotoMyLocBtn = (ImageView) rootView.findViewById(R.id.current_loc);
        gotoMyLocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCurrentLocation();
            }
        });

        // Returns false, so the tap is not reported as consumed by this handler.
        mBaiduMap.setOnMarkerClickListener( new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                String tappedName = null;

               // Markers with an extra-info bundle carry a MerchantMarker under "INFO" and supply
               // both name and email; other markers supply only their title. In that case the
               // businessEmail field keeps whatever value it already held.
               if(marker.getExtraInfo() != null) {
                   Bundle extra = marker.getExtraInfo();
                    MerchantMarker item  = (MerchantMarker) extra.get("INFO");
                   tappedName = item.getBusinessName();
                    businessEmail = item.getEmail();

                } else {
                   if(marker != null)
                    tappedName = marker.getTitle();
               }
               // Display merchant details
                List<Merchant> lstMerchants;
                MerchantDAO dataAccess = new MerchantDAO(getActivity());
                // Category and location are passed empty, so only the name and email narrow the
                // lookup; the first match is the one shown.
                lstMerchants = dataAccess.getAllMerchantsBy(tappedName, "", "", businessEmail);

                // No match, e.g. with an email left from an earlier tap, opens no panel.
                if (!lstMerchants.isEmpty()) {
                    infoLayout.setVisibility(View.VISIBLE);
                    showMerchantDetails(lstMerchants.get(0));
                }
                return false;
            }
        });
        // The business name comes from the arguments when it is present there and from
        // "businessnamesearch" otherwise. Category and location are always read from preferences,
        // with "" when the key is unset.
        mPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if(getArguments() != null) {
             // Bundle.getDouble returns 0.0 for a missing key, so arguments without "my_lat" leave
             // the fragment in search mode.
             myLatitude = getArguments().getDouble("my_lat");
             myLongitude = getArguments().getDouble("my_long");
             businessEmail = getArguments().getString("BusinessEmail");

            if( getArguments().getString("BusinessName") != null) 
                businessName = getArguments().getString("BusinessName");
            else
                businessName = mPrefs.getString("businessnamesearch", "");

        } else
            businessName = mPrefs.getString("businessnamesearch", "");
        businessCategory = mPrefs.getString("businesscategorysearch", "");
        location = mPrefs.getString("locationsearch", "");

        //Display List View/Map View buttons
        listViewButton = (Button)rootView.findViewById(R.id.btnListView);
        listViewButton.setText(translate("List View"));
        // Navigation is delegated to the host, so this fragment must be attached to a MainActivity
        // or the cast fails.
        listViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectItem(-6);
            }
        });

        mapViewButton = (Button)rootView.findViewById(R.id.btnMapView);
        mapViewButton.setText(translate("Map View"));

        // Get the best available location and center the map on it
        centerOnBestLocation();

        // Load merchants on the map
        loadMerchantMarkers();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // This fragment's own registration goes first. mLocationListener is only assigned after
        // the current-location button is tapped; the catch absorbs the failure while it is null.
        try {
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) { }
        // The Baidu MapView must be told of the fragment's destruction so it can release its
        // resources.
        mMapView.onDestroy();
        super.onDestroy();
    }
 
    @Override
    public void onDetach()
    {
        try {
            // The catch also covers a null mLocationManager, which happens when onCreateView never
            // reached the location setup.
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) { }
        super.onDetach();
    } 
    
    /**
     * Only a zoom level is set here: 10 when coordinates were passed and 6 otherwise. This happens
     * whenever loading completes, which can be after the centring done in onCreateView.
     */
    @Override
    public void onMapLoaded() {
        if(myLatitude != 0) {
            mMapStatus = new MapStatus.Builder().zoom(10.0f).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        } else {
            mMapStatus = new MapStatus.Builder().zoom(6.0f).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }
    }

    private void loadMerchantMarkers() {

         // Load merchant data
        double latitude = 0.0;
        double longitude = 0.0;
        List<Merchant> lstMerchants;

        // Load merchant data
        MerchantDAO dataAccess = new MerchantDAO(getActivity());

        // A null category throws inside the try and is only logged, leaving the value unchanged.
        try {
            // Ignore the category placeholder text
            if (businessCategory.contains("Category") || businessCategory == "Category") {
                businessCategory = "";
            }

        } catch (Exception nullex) { nullex.printStackTrace(); }

        // A nonzero myLatitude selects getMerchantForMap with the passed email. Otherwise the
        // name, category and location act as search filters and the email is blank.
        if(myLatitude != 0.0) {
            // Coordinates were passed in; load the merchants for the map
            lstMerchants = dataAccess.getMerchantForMap(businessName, businessCategory, location, businessEmail);
        } else {
            // Business name, businessCategory, location as Search values, businessEmail should be blank
            lstMerchants = dataAccess.getAllMerchantsBy(businessName, businessCategory, location, "");
        }

        // Place a pin for each merchant
        // Loop through collection to find duplicates using coordinates
        List<LatLng> latlngList = new ArrayList<LatLng>();

        // Every position is collected first, so the check below can see duplicates anywhere in the
        // result, including later entries.
        for (Merchant merchant : lstMerchants) {
            latlngList.add(new LatLng(merchant.getLatitude(), merchant.getLongitude()));
        }

        for (Merchant merchant : lstMerchants) {
            MerchantMarker offsetItem;

            LatLng position = new LatLng(merchant.getLatitude(), merchant.getLongitude());

            // indexOf and lastIndexOf differ exactly when the position occurs at least twice in
            // the list, compared by LatLng.equals. Every copy is then scaled, the first included,
            // and latitude and longitude each draw their own random factor. E.g. three merchants
            // at one point get three nearby, distinct positions, while a merchant at a unique
            // point keeps its exact coordinates.
            if (latlngList.indexOf(position) != latlngList.lastIndexOf(position)) {
                // Scale the coordinates slightly so merchants sharing a position stay apart
                offsetItem =
                        new MerchantMarker(merchant.getLatitude() * (Math.random() * (maxScaleFactor - minScaleFactor) + minScaleFactor),
                                         merchant.getLongitude() * (Math.random() * (maxScaleFactor - minScaleFactor) + minScaleFactor),

                                         merchant.getBusinessName(),
                                         merchant.getBusinessCategoryName(),
                                         merchant.getEmail(),
                                         merchant.getMobileNumber(),
                                         merchant.getBusinessDescription(),
                                         merchant.getFacebookURL(),
                                         merchant.getTwitterURL(),
                                         merchant.getLinkedinURL(),
                                         merchant.getPictureURL(),
                                         merchant.getLocation(),
                                         merchant.getCityName(),
                                         merchant.getCountryName());

            } else {
                offsetItem =
                        new MerchantMarker(merchant.getLatitude(),
                                merchant.getLongitude(),
                                merchant.getBusinessName(),
                                merchant.getBusinessCategoryName(),
                                merchant.getEmail(),
                                merchant.getMobileNumber(),
                                merchant.getBusinessDescription(),
                                merchant.getFacebookURL(),
                                merchant.getTwitterURL(),
                                merchant.getLinkedinURL(),
                                merchant.getPictureURL(),
                                merchant.getLocation(),
                                merchant.getCityName(),
                                merchant.getCountryName());
            }

            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(offsetItem.getPosition());
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_marker));

            Bundle infoBundle = new Bundle();
            infoBundle.putSerializable("INFO", offsetItem);
            markerOptions.extraInfo(infoBundle);

            // Placement and drawing are left to the cluster manager and its renderer; the item's
            // position is the possibly scaled one.
            clusterManager.addItem(offsetItem);

            // The unscaled coordinates are used. After the loop latitude and longitude hold the
            // last merchant's values, or stay 0.0 when the list is empty, which targets (0.00575,
            // 0.00668).
            if (centerOnMerchants) {
                latitude = merchant.getLatitude();
                longitude = merchant.getLongitude();
            }
        }

        // With passed coordinates the map zooms out to level 4 around the last merchant. In search
        // mode it recentres at level 10 only when a location or category filter is set, so a
        // name-only search keeps the view chosen by centerOnBestLocation.
        if(myLatitude != 0.0) {
            // Zoom to level 4
            mMapStatus = new MapStatus.Builder().target(new LatLng(latitude + latitudeOffset, longitude + longitudeOffset)).zoom(4).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        } else {
            // A location or category was searched for
            if(!"".equals(location) || !businessCategory.equals("")) {
                mMapStatus = new MapStatus.Builder().target(new LatLng(latitude + latitudeOffset, longitude + longitudeOffset)).zoom(10).build();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
            }
        }
    }

    /**
     * Cluster item describing a merchant on the map
     */
    public class MerchantMarker implements Serializable, ClusterItem {
        /**
         * Set once at construction, so it keeps the possibly scaled coordinates; getPosition hands
         * it to the cluster manager.
         */
        private final LatLng mPosition;
        public String businessName;
        public String businessCategory;
        public String email;
        public String mobileNumber;
        public String description;
        public String facebookUrl;
        public String twitterUrl;
        public String linkedinUrl;
        public String pictureUrl;
        public String address;
        public String cityName;
        public String countryName;

        /**
         * The name parameter fills businessName, and the caller passes the merchant's location
         * string as address.
         */
        public MerchantMarker(double latitude, double longitude, String name, String businessCategory, String email,
                           String mobileNumber, String description, String facebookUrl, String twitterUrl,
                           String linkedinUrl, String pictureUrl, String address, String cityName, String countryName) {
            mPosition = new LatLng(latitude, longitude);

            this.businessName = name;
            this.businessCategory = businessCategory;
            this.email = email;
            this.mobileNumber = mobileNumber;
            this.description = description;
            this.facebookUrl = facebookUrl;
            this.twitterUrl = twitterUrl;
            this.linkedinUrl = linkedinUrl;
            this.pictureUrl = pictureUrl;
            this.address = address;
            this.cityName = cityName;
            this.countryName = countryName;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getEmail(){return email;}

        /**
         * A new descriptor is built from the resource on each call; the renderer sets its own
         * cached icon on single-merchant markers.
         */
        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

    }


    /**
     * A fix that arrives after the location updates requested with this fragment as listener.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Receives updates registered by centerOnBestLocation (30-minute interval) and by
        // requestCurrentLocation (no interval), since both pass this fragment. Each fix recentres
        // the map at zoom 15.
        centerOnLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /**
     * Unlike the other centring paths, this one adds no latitude or longitude offset and uses a
     * closer zoom.
     */
    private void centerOnLocation(Location location) {
        // Center and zoom to location
        mMapStatus = new MapStatus.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }

    /**
     * The network fix is preferred and GPS is the fallback. Each lookup has its own try, so a
     * missing permission or provider just leaves the location null. When both are empty, network
     * updates are registered and both lookups are tried once more.
     */
    private void centerOnBestLocation() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Use the last known location
        Location location = null;
        try { location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) { }
        if (location == null) {
            try { location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); } catch (Exception ex) { }
        }

        // Last known location null? Start listening (probably the 1st time it's polled)
        if (location == null) {
            // Request updates every 30 minutes with no minimum distance
            try { mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationRefreshInterval, 0, this); } catch (Exception ex) {  }

            try { location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) { }
            if (location == null) {
                try { location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); } catch (Exception ex) { }
            }
        }

        // Worked cases: no passed coordinates and a fix gives the fix; both passed values nonzero
        // gives them; only one nonzero gives the fix, if any. With a passed latitude, a zero
        // longitude and no fix, the map is left unchanged. Every target gets the offsets and zoom
        // 8.
        if(location != null && myLatitude == 0.0 && myLongitude == 0.0) {
                mMapStatus = new MapStatus.Builder().target(new LatLng(location.getLatitude() + latitudeOffset, location.getLongitude() + longitudeOffset)).zoom(8).build();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        } else if(myLatitude != 0.0 && myLongitude != 0.0) {
            mMapStatus = new MapStatus.Builder().target(new LatLng(myLatitude + latitudeOffset, myLongitude + longitudeOffset)).zoom(8).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        } else if (location != null) {
            // Center and zoom to location
            mMapStatus = new MapStatus.Builder().target(new LatLng(location.getLatitude() + latitudeOffset, location.getLongitude() + longitudeOffset)).zoom(8).build();
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }
    }

    /**
     * Request to get the current location information
     */
    private void requestCurrentLocation() {
        // Only SecurityException is caught, so a missing location permission ends the attempt
        // without any message.
        try
        {
            // Acquire a reference to the system Location Manager
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // prefer network provider
            if(mLocation == null) {
                // mLocation is kept between taps, so once a fix is stored every later tap
                // recentres on that same fix.
                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Only if it is null, then we can get location based on the GPS information
            if(mLocation==null) {
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Last known location null? Start listening (probably the 1st time it's polled)
            if(mLocation == null) {
                // Requesting based on time=0 & distance=0 incase last updates time not suitable and redundant
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(mLocation == null) {
                    // Try the GPS location
                    mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

            }

            // Define a listener that responds to location updates
            mLocationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by the network location provider.
                    centerOnLocation(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
                };

            // When no fix is available yet, the tap changes nothing; a later update recentres the
            // map through onLocationChanged.
            if(mLocation !=  null) {
                centerOnLocation(mLocation);
            }

        }
        catch(SecurityException e)
        {
        }

    }

    /**
     * All views are looked up in rootView on each call, and every listener is set again, so the
     * panel reflects only the merchant passed in.
     */
    public void showMerchantDetails(final Merchant merchant) {

        TextView lblMerchantName = (TextView) rootView.findViewById(R.id.txtBusinessName);
        TextView lblMerchantCategory = (TextView) rootView.findViewById(R.id.txtBCategory);
        TextView lblMerchantEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        final ImageView imageProfile = (ImageView) rootView.findViewById(R.id.imageView);

        Button btnFacebook = (Button) rootView.findViewById(R.id.fb_link);
        Button btnTwitter = (Button) rootView.findViewById(R.id.twitter_link);
        Button btnLinkedIn = (Button) rootView.findViewById(R.id.linkedin_link);

        ImageView btnClose = (ImageView) rootView.findViewById(R.id.btn_close_window);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                infoLayout.setVisibility( View.GONE );
            }
        });

        // Each button is shown or hidden anew, as the panel may have held another merchant.
        if (merchant.getFacebookURL() == null || merchant.getFacebookURL().length() == 0) {
            btnFacebook.setVisibility(View.GONE);
        } else {
            btnFacebook.setVisibility(View.VISIBLE);
        }

        // The URL is read when tapped. Links of 1 to 4 characters show the button, but a tap does
        // nothing.
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Open facebook link
                if (merchant.getFacebookURL() == null || merchant.getFacebookURL().length() < 5)
                    return;

                // The link is passed through NetworkUtils.withScheme before being parsed as the
                // intent's URI.
                String url = NetworkUtils.withScheme(merchant.getFacebookURL());

                Intent iFacebook = new Intent(Intent.ACTION_VIEW);
                iFacebook.setData(Uri.parse(url));
                startActivity(iFacebook);

            }
        });

        // Clearing first stops a short or missing link from keeping the previous merchant's click
        // handler.
        btnTwitter.setOnClickListener(null);
        if (merchant.getTwitterURL() == null || merchant.getTwitterURL().length() == 0) {
            btnTwitter.setVisibility(View.GONE);
        } else {
            btnTwitter.setVisibility(View.VISIBLE);
        }

        // The link is computed once here. The button stays visible for 1 to 4 characters but then
        // has no handler.
        if (merchant.getTwitterURL() != null && merchant.getTwitterURL().length() >= 5) {
            final String twitterLink = NetworkUtils.withScheme(merchant.getTwitterURL());

            btnTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent iTwitter = new Intent(Intent.ACTION_VIEW);
                    iTwitter.setData(Uri.parse(twitterLink));
                    startActivity(iTwitter);

                }
            });
        }

        // Cleared for the same reason as the Twitter button; a visible LinkedIn button gets a
        // handler only for links of five or more characters.
        btnLinkedIn.setOnClickListener(null);
        if (merchant.getLinkedinURL() != null && merchant.getLinkedinURL().length() != 0) {
            btnLinkedIn.setVisibility(View.VISIBLE);
            if (merchant.getLinkedinURL().length() >= 5) {
                final String linkedinLink = NetworkUtils.withScheme(merchant.getLinkedinURL());

                btnLinkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent iLinkedIn = new Intent(Intent.ACTION_VIEW);
                        iLinkedIn.setData(Uri.parse(linkedinLink));
                        startActivity(iLinkedIn);

                    }
                });
            }
        } else {
            btnLinkedIn.setVisibility(View.GONE);
        }


        // Get details and packaging up for popup
        lblMerchantName.setText(merchant.getBusinessName());
        // The labels are reused: the category view shows the location, and the email view shows
        // city and country joined by a comma, e.g. "Paris,France".
        lblMerchantCategory.setText(merchant.getLocation());
        lblMerchantEmail.setText(merchant.getCityName() + "," + merchant.getCountryName());
        if (merchant.getPictureURL().length() > 0) {
            try {
                // The singleton is initialised on every call; Universal Image Loader keeps its
                // first configuration and ignores later init calls.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);

                // A loading animation shows while fetching, and the default profile replaces an
                // empty URI or a failed load. Results are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.progress_anim)
                        .showImageForEmptyUri(R.drawable.default_profile)
                        .showImageOnFail(R.drawable.default_profile)
                        .resetViewBeforeLoading(true).cacheInMemory(true)
                        .cacheOnDisk(true).build();

                try
                {
                    imageLoader.displayImage( merchant.getPictureURL(), imageProfile, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled( String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingComplete( String arg0, View arg1, Bitmap arg2) {
                        }

                        @Override
                        public void onLoadingFailed( String arg0, View arg1, FailReason arg2) {
                            try
                            {
                                // getResources throws when the fragment is no longer attached as
                                // the load fails; the catch only logs that.
                                imageProfile.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
                            }
                            catch (Exception exc)
                            {
                                exc.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingStarted( String arg0, View arg1) {
                        }
                    });
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        } else {
            imageProfile.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
        }
    }

    // translate the view text
    public String translate(String key){
        // Only homeTranslations is consulted; a missing key comes back unchanged, e.g. "List View"
        // when no translation is stored.
        if (homeTranslations.containsKey(key)){
            return homeTranslations.get(key);
        }
        else{
            return key;
        }
    }
}
