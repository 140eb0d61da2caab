/*
 * A navigation-drawer activity that swaps the screen in content_frame according to the drawer
 * entry picked or an id passed in, and logs merchants out. The drawer list comes from
 * buildMenuItems, whose entries depend on whether "MyPrefs" holds a "token". A click goes through
 * selectItem to showFragment, which maps the position to a fragment id and clears the back stack
 * before adding the new screen. The title bar reads the name of the top back-stack entry. Static
 * fields share the current screen, listing mode and the resumed instance, and LogoutTask posts the
 * token and clears preferences when the server reports no error.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import melvero.app.base.BaseActivity;
import melvero.app.base.NavigationAdapter;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.MerchantUpdatingService;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.helper.Data;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LoginFragment.LoginListener {

    /**
     * Id of the screen last chosen in showFragment; static, so every instance shares it.
     * handleBack and onResume read it; openMapView sets it to -14.
     */
    public static int currentFragmentId = 0;
    private View selectedTab;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavigationAdapter menuAdapter;
    /**
     * Text for the Home page, keyed by English text, loaded in onCreate and read by translate.
     */
    HashMap<String, String> translations;
    /**
     * When true, onResume sends a return to Update Profile (id 9) back to Home.
     */
    static boolean refreshOnResume = true;
    /** The MainActivity between onResume and onPause, if any; the refresh service reloads its home. */
    public static MainActivity shownActivity;
    /**
     * Set while My Listing (id 18) is shown; stops id -14 from opening the map; onResume clears
     * it.
     */
    static boolean listingMode = false;
    /**
     * Read by showFragment to decide whether positions are shifted; assigned in buildMenuItems, in
     * onCreate and in some branches of showFragment.
     */
    SharedPreferences prefs;
    /**
     * Builds the drawer toggle and then the menu list; prefs is first assigned here, through
     * setupMenuList and buildMenuItems.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Opening or closing the drawer refreshes the title, which shows "Menu" while the drawer
        // is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_file_new, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                updateTitle();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                updateTitle();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.closeDrawers();
        setupMenuList();
    }

    /**
     * The order here must match the id mapping in showFragment. Logged out there are eight entries
     * at positions 0 to 7; logged in there are twenty, with Download Wallet at 5 and Logout at 19.
     */
    private ArrayList<Data> buildMenuItems() {
        ArrayList<Data> menu = new ArrayList<Data>();

        menu.add(new Data(translate("Home"), R.drawable.ic_nav1, R.drawable.ic_nav1_sel));
        menu.add(new Data(translate("About LEOcoin"), R.drawable.ic_nav6, R.drawable.ic_nav6_sel));
        menu.add(new Data(translate("Merchant Program"), R.drawable.ic_about_merchant, R.drawable.ic_about_merchant_sel));
        menu.add(new Data(translate("Get Started"), R.drawable.ic_get_started, R.drawable.ic_get_started_sel));
        // Not passed through translate, so it shows this text as written.
        menu.add(new Data("Video Tutorial", R.drawable.ic_play, R.drawable.ic_play_sel));

        prefs= getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Signup and Login entries appear only without a token; the block below appears only with
        // one.
        if(!prefs.contains("token")) {
            menu.add(new Data(translate("Merchant Signup"), R.drawable.ic_merchant_search, R.drawable.ic_merchant_search_sel));
            menu.add(new Data(translate("Merchant Login"), R.drawable.ic_login, R.drawable.ic_login_sel));
        }
        menu.add(new Data(translate("Download Wallet"), R.drawable.ic_download_app, R.drawable.ic_download_app_sel));
        if(prefs.contains("token")){
            menu.add(new Data(translate("Update Profile"), R.drawable.update_profile, R.drawable.update_profile_sel));
            menu.add(new Data(translate("Change Password"), R.drawable.change_password, R.drawable.change_password_sel));
            menu.add(new Data(translate("POS"), R.drawable.ic_pos, R.drawable.ic_pos_sel));
            menu.add(new Data(translate("Invoice history"), R.drawable.ic_invoicehistory, R.drawable.ic_invoicehistory_sel));
            menu.add(new Data(translate("Attach Wallet"), R.drawable.ic_wallet, R.drawable.ic_wallet_sel));
            menu.add(new Data(translate("LEOcoin Account Statement"), R.drawable.ic_pos, R.drawable.ic_pos_sel));
            menu.add(new Data(translate("Transfer to your Wallet"), R.drawable.ic_wallet, R.drawable.ic_wallet_sel));
            menu.add(new Data(translate("LEOcoin Transfer Queue"), R.drawable.ic_my_list, R.drawable.ic_my_list_sel));
            menu.add(new Data(translate("Activate Free LEO Membership"), R.drawable.ic_membership, R.drawable.ic_membership_sel));
            menu.add(new Data(translate("My Listing"), R.drawable.ic_my_list, R.drawable.ic_my_list_sel));
            menu.add(new Data(translate("Support"), R.drawable.ic_support, R.drawable.ic_support_sel));
            menu.add(new Data(translate("Start Trading"), R.drawable.ic_exchange, R.drawable.ic_exchange));
            menu.add(new Data(translate("Download LC Wallet"), R.drawable.ic_leocoin, R.drawable.ic_leocoin));
            menu.add(new Data(translate("Logout"), R.drawable.logout, R.drawable.logout_sel));
        }

        return menu;
    }

    /**
     * Titles follow back-stack changes, since each transaction is named with its title.
     */
    private void setupBackStack() {
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        updateTitle();
                    }
                });
        // Runs before initDrawer, so prefs is still unset; for position 0 the && in showFragment
        // stops before prefs is read, and menuAdapter is null, so no entry is highlighted.
        selectItem(0);
    }

    /**
     * With the drawer closed and an empty back stack, the title is left as it was.
     */
    private void updateTitle() {
        // update the title bar if drawer is open/close
        if (drawerLayout.isDrawerOpen(drawerList)) {

            getActionBar().setTitle(translate("Menu"));
        } else {
            // The top entry's name is the title given to addToBackStack, so the bar names the
            // screen on top.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                String title = getSupportFragmentManager()
                        .getBackStackEntryAt(
                                getSupportFragmentManager()
                                        .getBackStackEntryCount() - 1).getName();
                getActionBar().setTitle(title);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }
    }



    /**
     * Adds the map above the current screen rather than clearing the stack, so Back (two entries)
     * pops back to the screen below.
     */
    public Fragment openMapView(int fragmentId, Bundle args) {
        MainActivity.currentFragmentId = -14;
        String title = translate("Map View");
        Fragment fragment = new MerchantMapFragment();
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.hori_enter, R.anim.hori_exit,
                        R.anim.hori_popupenter, R.anim.hori_popupexit)
                .add(R.id.content_frame, fragment)
                .addToBackStack(title)
                .commit();

        return fragment;
    }



    /**
     * Falls back to the English key when no translation is loaded, e.g. "Video Tutorial".
     */
    public String translate(String english) {
        return translations.containsKey(english) ? translations.get(english) : english;
    }

    /**
     * Rebuilds the drawer from the current preferences; called again after login state changes,
     * such as after a logout or on ids -3 and -12.
     */
    public void setupMenuList() {
        drawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<Data> menuItems = buildMenuItems();
        menuAdapter = new NavigationAdapter(this, menuItems);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                drawerLayout.closeDrawers();
                selectItem(position);
            }
        });
    }

    /**
     * Drawer positions pass straight through; the shift for the logged-in menu happens in
     * showFragment.
     */
    public void selectItem(int position) {
        // update the main content by replacing fragments
        showFragment(position, 0);
    }

    /**
     * selectedAreaId is not read here. Ids 0 and up come from drawer positions, and negative ids
     * come from callers for screens that are not in the menu.
     */
    public void showFragment(int fragmentId, long selectedAreaId) {
        // when logged in, menu positions are shifted to match the fragment ids
        if(fragmentId>3&&prefs.contains("token")){
            fragmentId++;
        }
        if(fragmentId>5&&prefs.contains("token")){
            fragmentId+=2;
        }
        // The tab bar is hidden for every screen except id -2, which shows it again.
        findViewById(R.id.vTabs1).setVisibility(View.GONE);
        String title = null;
        Fragment fragment = null;
        // -4 also opens search, but with the slide-down animation chosen below.
        if (fragmentId == 0 || fragmentId == -4) {
            currentFragmentId = 0;
            title = translate("");
            fragment = new MerchantSearchFragment();
            fragment.setArguments(null);
        }
            else if (fragmentId == -1) {
            currentFragmentId = -1;
            title = translate("Merchant Signup");
            fragment = new MerchantSignUpFragment();

        }
            else if (fragmentId == -2) {
            currentFragmentId = -2;
            title = "Demo Restaurant";

            // No fragment is built, so the content is left in place; only the tabs appear, with
            // tab11 marked as selected.
            findViewById(R.id.vTabs1).setVisibility(View.VISIBLE);
            selectedTab.setEnabled(true);
            selectedTab = findViewById(R.id.tab11);
            selectedTab.setEnabled(false);

        }
        // This starts a second chain, so ids already handled above (0, -4, -1, -2) also pass
        // through it but match nothing here.
        if (fragmentId == -3) {
            currentFragmentId = -3;
            title = translate("Update Profile");
            fragment = new UpdateProfileFragment();
            fragment.setArguments(null);
            setupMenuList();
        }else if (fragmentId == -6) {
            currentFragmentId = -6;
            title = translate("Search Result");
            fragment = new MerchantSearchResultFragment();

        }
        else if (fragmentId == 1) {
            currentFragmentId = 1;
            title = translate("About LEOcoin");
            fragment = new AboutFragment();

        }
         else if(fragmentId == 2) {
            currentFragmentId = 2;
            title = translate("Merchant Program");
            fragment = new ProgramFragment();

        }
          else if (fragmentId == 3) {
            currentFragmentId = 3;
            title = translate("Get Started");
            fragment = new GetStartedFragment();

        }
          else if (fragmentId == 4) {
            currentFragmentId = 4;
            title = translate("Video Tutorial");
            fragment = new VideoTutorialFragment();

        }
         else if (fragmentId == 5 && !prefs.contains("token")) {
            // Logged out, position 5 is the Merchant Signup entry.
            currentFragmentId = 5;
            title = translate("Merchant SignUp");
            fragment = new HomeFragment();

        }
          else if (fragmentId == 5 && prefs.contains("token")) {
            // Logged in, id 5 is only reached from position 4, Video Tutorial.
            currentFragmentId = 5;
            title = translate("Video Tutorial");
            fragment = new VideoTutorialFragment();

        }
        else if (fragmentId == 6 && !prefs.contains("token")) {
            currentFragmentId = 6;
            title = translate("Login");
            fragment = new LoginFragment();

        }
         else if (fragmentId == 7) {
            // Logged out, position 7 lands here; logged in, Download Wallet (position 5) arrives
            // as 8.
            currentFragmentId = 7;
            title = "Download Wallet";
            fragment = new GetStartedFragment();

        }
          else if (fragmentId == 8) {
            currentFragmentId = 8;
            title = "Download Wallet";
            fragment = new GetStartedFragment();

        }

        else if (fragmentId == 9) {
            currentFragmentId = 9;
            title = translate("Update Profile");
            fragment = new UpdateProfileFragment();

        }
         else if (fragmentId == 10) {
            currentFragmentId = 10;
            title = translate("Change Password");
            fragment = new ChangePasswordFragment();

        }

        else if (fragmentId == 11) {
            // POS needs a currency. A currencyId of 0 (also the default when unset) or -1 opens
            // Update Profile with a null title instead, and currentFragmentId is left as it was.
            Context context=getApplicationContext();
            prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            if(prefs.getInt("currencyId", 0) == 0 || prefs.getInt("currencyId", 0) == -1 ) {
                Toast.makeText(MainActivity.this, translate("Please set your currency to proceed further."), Toast.LENGTH_LONG).show();
                fragment = new UpdateProfileFragment();
                fragment.setArguments(null);
                setupMenuList();
            }else{
            currentFragmentId = 11;
            title = translate("Customer Information");
            fragment = new CustomerInfoFragment();

        }}
         else if (fragmentId == 12) {
            currentFragmentId = 12;
            title = translate("Invoice History");
            fragment = new InvoiceHistoryFragment();

        }

        else if (fragmentId == 13) {
            currentFragmentId = 13;
            title = translate("Attach Wallet");
            fragment = new AttachWalletFragment();

        }
        else if (fragmentId == 14) {
            currentFragmentId = 14;
            title = translate("LEOcoin Account Statement");
            fragment = new MerchantLedgerFragment();

        }
        else if (fragmentId == 15) {
            // Only the stored string "true" lets the transfer screens open; any other value opens
            // Attach Wallet with a toast.
            if(prefs.getString("walletStatus","").equals("true")) {
                currentFragmentId = 15;
                title = translate("Transfer to your Wallet");
                fragment = new TransferFragment();
            }else{
                title = translate("Attach Wallet");
                fragment = new AttachWalletFragment();
                currentFragmentId = 15;
                Toast.makeText(getApplicationContext(), translate("Your Wallet verification is required"), Toast.LENGTH_SHORT).show();
            }

        }
        else if (fragmentId == 16) {
            if(prefs.getString("walletStatus","").equals("true")) {
                currentFragmentId = 16;
                title = translate("LEOcoin Transfer Queue");
                fragment = new TransferQueueFragment();
            }else{
                title = translate("Attach Wallet");
                fragment = new AttachWalletFragment();
                currentFragmentId = 16;
                Toast.makeText(getApplicationContext(), translate("Your Wallet verification is required"), Toast.LENGTH_SHORT).show();
            }

        }
        else if (fragmentId == 17) {
            // Without a network, fragment stays null, so the current screen stays.
            if(NetworkUtils.isNetworkAvailable(this)) {
                currentFragmentId = 17;
                title = translate("Activate Free LEO Membership");
                fragment = new SupportFragment();}
             else{
                Toast.makeText(getApplicationContext(),translate("No Internet Connection"),Toast.LENGTH_SHORT).show();
            }
        }
        else if (fragmentId == 18) {
            currentFragmentId = 18;
            // Rewrites businessemail with its own value and stores the text the result screen
            // shows when there are no results, before opening the search-result screen in listing
            // mode.
            listingMode = true;
            title = translate("My Listing");
            prefs= getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("businessemail", prefs.getString("businessemail",""));
            editor.putString("Norecordsfound", "Your listing has not been approved yet. Please make sure you have submitted all mandatory information in the Update Profile section. Upon submission of required information the approval process might take up to 48 hours.");
            editor.commit();
            fragment= new MerchantSearchResultFragment();

        }
        else if (fragmentId == 19) {
            if(NetworkUtils.isNetworkAvailable(this)) {
                currentFragmentId = 19;
                title = translate("Support");
                fragment = new SupportFragment();
                // Set to 0 so that Home is the highlighted drawer entry.
                fragmentId=0;
            }
            else{
                Toast.makeText(getApplicationContext(),translate("No Internet Connection"),Toast.LENGTH_SHORT).show();
                fragmentId=0;
            }
        }
        else if(fragmentId ==20){
            currentFragmentId = 20;
            // Opens the link outside the app; no fragment is built, so the current content stays.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.exchange.example"));
            startActivity(i);

        }
        else if(fragmentId ==21){
            currentFragmentId = 21;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.merchants.example/"));
            startActivity(i);

        }
        else if (fragmentId == 22) {

            // The logout request runs in LogoutTask, which goes back to Home once the server
            // reports no error; Home is highlighted at once.
            currentFragmentId = 3;
            String url =getString(R.string.webservice_url)+getString(R.string.service_user_logout);
            prefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String auth = prefs.getString("token", null);
            new LogoutTask().execute(url,auth);
            fragmentId=0;

        }
        else if (fragmentId == -12){
            currentFragmentId = -12;
            title = translate("Thanks");
            fragment = new ThankYouFragment();

            // The drawer is rebuilt here so that it follows the current preferences.
            setupMenuList();
        }
        else if (fragmentId == -14){
            // Does nothing while My Listing is active.
            if(!listingMode) {
                currentFragmentId = -14;
                title = translate("Map View");
                fragment = new MerchantMapFragment();
            }
        }
        else if (fragmentId == -15){
            currentFragmentId = -15;
            title = translate("Map View");
            fragment = new MerchantMapFragment();
        }
        // shift the fragment id back to the menu position
        if(fragmentId>4&&prefs.contains("token")){
            // Undoes the shift above so the id matches the drawer position again: id 9 becomes 8,
            // then 6. Id 5 becomes 4; ids set to 0 and negative ids are unchanged.
            fragmentId--;
        }
        if(fragmentId>5&&prefs.contains("token")){
            fragmentId-=2;
        }

        // update the main content by replacing fragments
        if (fragment != null) {
            // Emptying the stack first leaves the new screen as the only entry, so Back from it
            // goes to handleBack.
            while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            // Only id -4 keeps its value through both shifts and gets the vertical slide.
            if(fragmentId==-4) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_down, R.anim.slide_up,
                                R.anim.slide_pop_up, R.anim.slide_pop_down)
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(title).commit();
            }else{
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.hori_enter, R.anim.hori_exit,
                                R.anim.hori_popupenter, R.anim.hori_popupexit)
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(title).commit();
            }



            // update selected item in menu
            if (menuAdapter != null && fragmentId>=0) {
                // Negative ids have no drawer entry, so the highlight is left unchanged.
                menuAdapter.setSelectedIndex(fragmentId);
            }
        }

    }


    /**
     * Back on any screen but Home returns to Home; Back on Home closes the activity.
     */
    public void handleBack() {
        if (currentFragmentId != 0) {
            currentFragmentId = 0;
            selectItem(0);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The chosen tab is disabled to mark it as selected, and the one before is enabled again.
        if(v.getId() == R.id.tab11 || v.getId()==R.id.tab21 || v.getId()==R.id.tab31){
            selectedTab.setEnabled(true);
            selectedTab = v;
            selectedTab.setEnabled(false);

        }
    }

    /**
     * The log-in screen has already stored the token, rebuilt the drawer and opened Update Profile
     * by the time it calls this, so nothing is left to do here.
     */
    @Override
    public void onAuthenticated(boolean success) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle icon in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the update service, which reloads Home through shownActivity.
        startService(new Intent(getBaseContext(), MerchantUpdatingService.class));

        /* Translation Code start */
        translations = new TranslationDAO(this).getTranslationByPageId(getResources().getInteger(R.integer.Home));
        /* Translation Code End */
        selectedTab = findClickableView(R.id.tab11);
        findClickableView(R.id.tab21);
        findClickableView(R.id.tab31);
        // translations and selectedTab must be set first, because selectItem(0) here calls
        // translate and branch -2 uses selectedTab.
        setupBackStack();
        initDrawer();
        // Runs after initDrawer has assigned prefs. A missing "FragmentId" reads as 0, so Home is
        // shown again; any exception is dropped.
        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                selectItem(extras.getInt("FragmentId"));
            }

        }
        catch(Exception e){

        }
        prefs= getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With more than one entry, for instance a map added by openMapView, Back pops it;
            // otherwise handleBack decides.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                handleBack();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // the action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Only the default case exists; every other item goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shownActivity = this;
        listingMode = false;
        // Coming back to Update Profile returns to Home while refreshOnResume is true.
        if(currentFragmentId==9 && refreshOnResume){
            selectItem(0);
        }

    }

    @Override
    protected void onPause() {
        // Clears the field only while it still points at this instance, so a reference set by
        // another instance stays.
        if (shownActivity == this) shownActivity = null;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Dropping the support library's saved fragment state means a recreated activity does not
        // restore old fragments; onCreate builds the content again.
        outState.remove("android:support:fragments");

    }
    /**
     * Shared with LogoutTask, which creates and dismisses it.
     */
    ProgressDialog progressDialog=null;
    /**
     * Takes the logout URL and the token, in that order.
     */
    public class LogoutTask extends AsyncTask<Object, Integer, Object> {
        JSONObject responseJson=null;
        String token=null,message=null;
        @Override
        protected void onPreExecute()
        {
            // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(translate("Logging out..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            progressDialog.show();

        }

        @Override
        protected String doInBackground(Object... params) {
            // The token goes to JsonHttpRequest as its key argument.
            String uri=(String)params[0], key=(String)params[1];
            return new JsonHttpRequest(uri, key,null, MainActivity.this).post();
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            String response = (String)responseObject;
            try {
                JSONObject resultJsonObject=new JSONObject(response);
                // Boolean.parseBoolean is true only for "true" in any letter case, so any other
                // HasError value counts as success.
                if(!Boolean.parseBoolean(resultJsonObject.getString("HasError"))) {

                    message = resultJsonObject.getString("Msg");

                    SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    // Everything, including the token, is cleared except the language choice;
                    // "Once" is set to true.
                    int langId = sharedPreferences.getInt("langId", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.putInt("langId", langId);
                    editor.putBoolean("Once", true);
                    editor.commit();
                    // Home is opened with the token gone, so no shift applies, and then the drawer
                    // is rebuilt with the logged-out entries.
                    selectItem(0);
                    setupMenuList();
                    Toast.makeText(MainActivity.this,translate("Logout Successfully"), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(MainActivity.this,translate("Unable to logout"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // A response that is not JSON or lacks HasError lands here, and is told as a
                // failed logout.
                e.printStackTrace();
                Toast.makeText(MainActivity.this,translate("Unable to logout"), Toast.LENGTH_SHORT).show();
            }
            // Runs on every outcome, so the dialog is closed after both success and failure.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }




}
