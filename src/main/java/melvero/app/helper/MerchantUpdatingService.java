package melvero.app.helper;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that re-syncs merchants every half hour by posting the stored version number to
 * the web service.
 */
public class MerchantUpdatingService extends Service {
	MerchantDAO merchantDao;
	/** Runs the half-hourly loop of the latest start; emptied when the service is destroyed. */
	Handler handler;
	
	public MerchantUpdatingService(){
		 merchantDao = new MerchantDAO(this);
	}
	
	/**
	 * Binding is not supported; the service is used only through startService.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}

	@Override
	public void onDestroy(){
	    if (handler != null) handler.removeCallbacksAndMessages(null);
	    super.onDestroy();
	}
	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces the loop of the one before, so one sync runs each half hour.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		handler = new Handler();
	    // 1000 * 60 * 30 = 1,800,000 ms; the first sync runs only after this delay, not at start.
	    int delay = 1000 * 60 * 30; //milliseconds //every half hour

	    // The repeating runnable is posted on a handler tied to the calling thread's looper.
	    handler.postDelayed(new Runnable(){
	        public void run(){      
	            JSONObject jsonObj = new JSONObject();
	            try {
	            	String url = getString(R.string.webservice_url)  +  getString(R.string.service_sync_merchant);
	            	
	            	int versionNumber = merchantDao.getVersionNumber();
					jsonObj.put("versionNumber", versionNumber);
					
					if (NetworkUtils.isOnline(MerchantUpdatingService.this)) new MerchantSyncTask().execute(url, jsonObj);
				} catch (JSONException e) {
						e.printStackTrace();
				} 
	            // The runnable re-posts itself even when offline or after a JSONException, so a
	            // skipped cycle is simply retried half an hour later.
	            handler.postDelayed(this, delay); //milliseconds //every half hour
	        }
	    }, delay);
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}
	
	public class MerchantSyncTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            //before worker thread (on Main thread)
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            //on Main UI thread
        	handleResponse((String) result);
        }

        protected String sendRequest(Object... params) {
        	
        	String url = (String) params[0];
            JSONObject body = (JSONObject) params[1];
        	
			JsonHttpRequest jsonHttpRequest = new JsonHttpRequest(url, body, 
                    MerchantUpdatingService.this);
			    return jsonHttpRequest.post();
        }

        protected void handleResponse(String result){
			try {
				
				JSONObject dataJsonObj = new JSONObject(result);   
				boolean hasError = Boolean.parseBoolean(dataJsonObj.getString("HasError"));    
				
				// parseBoolean yields true only for "true" in any case; a missing HasError key
				// throws and is caught below.
				if(!hasError){
					String entityDict = dataJsonObj.getString("EntityDictionary");
					
					JSONArray entityList = new JSONArray(entityDict);
					// Only the first EntityDictionary entry is used; an empty array leaves stored
					// merchants unchanged.
					if (entityList.length() > 0){
						JSONObject entityJsonObj = entityList.getJSONObject(0);

						String merchantsList = entityJsonObj.getString("Value");
						List<Merchant> list = Merchant.ConvertJSONObjectToList2(merchantsList);
						
						merchantDao.addAllMerchant2(list);
						
						// The MainActivity on screen rebuilds its home screen from the new
						// merchants; another screen that the user is on is left as it is.
						MainActivity shown = MainActivity.shownActivity;
						if (shown != null && MainActivity.currentFragmentId == 0) shown.selectItem(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
 
}
