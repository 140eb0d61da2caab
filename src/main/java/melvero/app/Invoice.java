/*
 * Shows a customer invoice for the order whose id is saved under "orderid" in the "MyPrefs"
 * preferences, fetching it from the web service and filling the screen through showOrder. onCreate
 * loads the Cart and Home translation maps, binds the views, writes translated placeholder text
 * and starts OrderFetchTask. The fetched order replaces the placeholders and is kept in the order
 * field. The download and email buttons then start background tasks that POST that order's id to
 * other service endpoints, sharing one progress dialog that each task shows before its work and
 * dismisses with its result. The check-status button repeats the same fetch.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import melvero.app.base.BaseActivity;
import melvero.app.helper.JsonHttpRequest;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks arrive through onClick, either from the two image buttons registered directly or from the
 * check-status layout registered through setClickListener.
 */
public class Invoice extends BaseActivity {
	
	/**
	 * Labels bound in onCreate; several first receive placeholder text there and are overwritten
	 * by showOrder once an order arrives.
	 */
	private TextView invoiceHeading, dateView, invoiceNumber,customerInfoHeading, customerName, emailAddress, mobileNumber, paymentInfoHeading, walletAddress, checkStatusText,paymentStatusText, paymentStatus;
	private LinearLayout checkStatusButton;
	/**
	 * Assigned to the "MyPrefs" store in onCreate before any read, and assigned again in
	 * showOrder, onClick and the email task.
	 */
	SharedPreferences prefs;
	/**
	 * Key-to-text maps for two pages, loaded in onCreate; translate and translateHome fall back to
	 * the key when an entry is missing.
	 */
	HashMap<String, String> cartTranslations, homeTranslations;
	TextView  totalLeoCoinText,totalLeoCoin;
	private ImageView  merchantLogo;
	private ImageButton downloadButton,emailButton;
	private ProgressDialog progressDialog;
	/**
	 * Set by InvoiceDownloadTask.onPreExecute on the UI thread, before its background step builds
	 * file paths under it.
	 */
	private File invoiceDir;
	/**
	 * Null until the first successful fetch calls showOrder; the download and email tasks read its
	 * id, so clicking them earlier makes their background step throw, which is caught and reported
	 * as a failure.
	 */
	private ProductOrder order;
	/**
	 * Created anew by each OrderFetchTask in onPreExecute and dismissed when its response is
	 * handled; separate from progressDialog, which the download and email tasks share.
	 */
	private ProgressDialog orderProgressDialog = null;
	
	
	/**
	 * Copies the fetched order into the labels and starts the merchant logo download; runs on the
	 * UI thread from onOrderResponse.
	 */
	private void showOrder(ProductOrder order)
	{
		this.order = order;
		
		((TextView)dateView).setText(translate("Date")+ " : " +order.getOrderDate());
		((TextView)invoiceNumber).setText(translate("Invoice")+ " # " +order.getOrderId());
		((TextView)paymentStatus).setText(order.getStatus());
		
		// The literal text "null" is treated as a missing value, falling back to a walk-in name
		// saved in preferences. If the "customername" key is absent its default is non-empty, so
		// the middle branch runs and appends the empty stored name.
		if(!"null".equals(order.getCustomerName()))
			customerName.setText(translate("Name")+ " : " +order.getCustomerName());
		else if(!"".equals(prefs.getString("customername", translate("Name")+ " : ---"))) //add the temp customer detail
			customerName.setText(translate("Name : Walk in customer")+ " - " +prefs.getString("customername", ""));
		else
			customerName.setText(translate("Name : Walk in customer"));
		
		// Lengths of four or less count as no email, which covers the text "null" (four
		// characters); the email button is then hidden because the email task posts this address.
		if(order.getCustomerEmail().length()> 4)
			((TextView)emailAddress).setText(translate("Email")+" : " +order.getCustomerEmail());
		else
		{
			emailAddress.setText(translate("Email")+" : ----");
			emailButton.setVisibility(View.GONE);
		}
		
		// Same fallback order as the name: the order's phone, then a temporary phone from
		// preferences, then a dashes placeholder.
		if(!"null".equals(order.getCustomerPhone()))
			((TextView)mobileNumber).setText(translate("Phone")+" : " +order.getCustomerPhone());
		else if(!"".equals(prefs.getString("customerphone","")))//add the temp customer detail
			mobileNumber.setText(translate("Phone")+" : "+prefs.getString("customerphone", translate("Phone : ---")));
		else
			mobileNumber.setText(translate("Phone : ----"));
		
		if(!"null".equals(order.getWalletAddress()))
			((TextView)walletAddress).setText(translate("Wallet")+ " : " +order.getWalletAddress());
		else
			walletAddress.setText(translate("Wallet : ----"));
		
		
		// The amount and total rows are looked up here rather than kept as fields; both numbers
		// come from getOthers.
		TextView lblOtherText = (TextView)findViewById(R.id.lblOtherText);
		
		lblOtherText.setText(translate("Amount")+" : "+order.getCurrencySymbol());
		
		TextView lblOther = (TextView)findViewById(R.id.lblOther);
		
		lblOther.setText(String.valueOf(order.getOthers()));
		
		
		
		TextView lblTotalText = (TextView)findViewById(R.id.lblTotalText);
		lblTotalText.setText(translate("Total")+": "+order.getCurrencySymbol());
		
		TextView lblTotal = (TextView)findViewById(R.id.lblTotal);
		lblTotal.setText(String.valueOf(order.getOthers()));
		
		
		totalLeoCoin.setText(String.valueOf(order.getTotalLeoCoin()));
		
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		// The logo URL is read from preferences, not from the order; decoding happens off the UI
		// thread and the ImageView is set in onPostExecute.
		String imageUrl = prefs.getString("ImageURL", null);
		
		try{
			  new ImageDownloadTask(this.merchantLogo).execute(new String[]{imageUrl});
			}
			  catch(Exception e){
	  	            e.printStackTrace();
	  	        }
	}
	
	/**
	 * Returns the Cart-page translation for str, or str unchanged when the map has no entry, so
	 * "Date" shows as "Date" if untranslated; cartTranslations must already be loaded by onCreate.
	 */
	public String translate(String str) {
		String text = str;
		if (cartTranslations.containsKey(str))
			return cartTranslations.get(str);
		else
			return text;
	}
	
	/**
	 * Same lookup against the Home-page translations, used only for the action bar title.
	 */
	public String translateHome(String str) {
		String text = str;
		if (homeTranslations.containsKey(str))
			return homeTranslations.get(str);
		else
			return text;
	}
	
	
	/**
	 * Creates the named folder under external storage and returns it even when mkdirs fails;
	 * mkdirs also returns false when the folder already exists, so the error is logged whenever
	 * the folder is already there.
	 */
	public File createDirectory(String directoryName) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + directoryName);
        boolean success = folder.mkdirs();
        if (!success) {
            Log.e("LOG_TAG", "Directory not created");
        }
        return folder;
    }
	
	@Override 
	public void onClick(View view)
	{
		// The base class handles the click first; the three id checks below are independent and at
		// most one matches a given view.
		super.onClick(view);
		
		if(view.getId() == R.id.download_invoice_button)
			new InvoiceDownloadTask().execute(new Void[0]);
		
		if(view.getId() == R.id.email_invoice_button)
			new InvoiceEmailTask().execute(new Void[0]);
		
		// Re-runs the same order fetch as onCreate, refreshing the status and the other labels
		// from the service.
		if (view.getId() == R.id.btnChechStatus)
		{
			String webserviceUrl = getString(R.string.webservice_url)+ getString(R.string.service_get_order_detail);
			//Get Saved orderId
			prefs = getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
			String orderId = prefs.getString("orderid", null);
			
			JSONObject jsonRequest = new JSONObject();
			
			try {
				jsonRequest.put("OrderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			new OrderFetchTask().execute(webserviceUrl, jsonRequest);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invoice);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		setClickListener(R.id.btnChechStatus);
		// Translations must load before the first translate call below, since both lookup methods
		// read these maps directly.
		TranslationDAO translationDao = new TranslationDAO(this);
		this.cartTranslations = translationDao.getTranslationByPageId(getResources().getInteger(R.integer.Cart));
		this.homeTranslations = translationDao.getTranslationByPageId(getResources().getInteger(R.integer.Home));
		
		getActionBar().setTitle(translateHome("Home"));
			
		getActionBar().setDisplayUseLogoEnabled(false);
		
		this.invoiceHeading = (TextView)findViewById(R.id.lblInvoiceHeading);
		this.dateView = (TextView)findViewById(R.id.lblDate);
		this.invoiceNumber = (TextView)findViewById(R.id.lblInvoiceNumber);
		
		this.customerInfoHeading = (TextView)findViewById(R.id.lblCustomerInfoHeading);
		this.customerName = (TextView)findViewById(R.id.lblCustomerName);
		this.emailAddress = (TextView)findViewById(R.id.lblEmailAddress);
		this.mobileNumber = (TextView)findViewById(R.id.lblMobileNumber);
		
		this.paymentInfoHeading = (TextView)findViewById(R.id.lblPaymentInfoHeading);
		this.walletAddress = (TextView)findViewById(R.id.lblWalletAddress);
		
		this.checkStatusText = (TextView)findViewById(R.id.lblChechStatusText);
		this.paymentStatusText = (TextView)findViewById(R.id.lblPaymentStatusText);
		this.paymentStatus = (TextView)findViewById(R.id.lblPaymentStatus);
		this.checkStatusButton = (LinearLayout)findViewById(R.id.btnChechStatus);
		
		this.totalLeoCoinText = (TextView)findViewById(R.id.lblTotalLeoCoinText);
		this.totalLeoCoin = (TextView)findViewById(R.id.lblTotalLeocoin);
		
		this.merchantLogo = (ImageView) findViewById(R.id.ImageMerchant_logo);
		
		this.downloadButton = (ImageButton) findViewById(R.id.download_invoice_button);
		this.downloadButton.setOnClickListener(this);
		
		this.emailButton = (ImageButton) findViewById(R.id.email_invoice_button);
		this.emailButton.setOnClickListener(this);
		
		((TextView)invoiceHeading).setText(translate("Customer Invoice"));
		((TextView)dateView).setText(translate("Date")+" : 10/12/2022");
		((TextView)invoiceNumber).setText(translate("Invoice")+" #");
		((TextView)customerInfoHeading).setText(translate("Customer Information"));
		((TextView)customerName).setText(translate("Name")+":xxxx");
		((TextView)emailAddress).setText(translate("Email")+": xxxx@xxx.com");
		((TextView)mobileNumber).setText(translate("Phone:")+" xxx xxx xxxx");
		
		((TextView)paymentInfoHeading).setText(translate("Payment Information"));
		((TextView)checkStatusText).setText(translate("Check Payment Status"));
		
		((TextView)paymentStatusText).setText(translate("Payment Status : "));
		
		((TextView)totalLeoCoinText).setText(translate("Amount in LEOcoin")+" : ");
		
		// The fetch starts last so its result overwrites the placeholder text set above.
		String webserviceUrl = getString(R.string.webservice_url)+ getString(R.string.service_get_order_detail);
		//Get Saved orderId
		prefs = getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
		String orderId = prefs.getString("orderid", null);
		
		JSONObject jsonRequest = new JSONObject();
		
		try {
			jsonRequest.put("OrderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new OrderFetchTask().execute(webserviceUrl, jsonRequest);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; the home item handled below comes from the action bar itself.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		// The action bar home item returns to MainActivity's first fragment in a fresh task,
		// clearing this activity and the rest of its task.
		if (item.getItemId() == android.R.id.home) { 
			Intent home = new Intent(this, MainActivity.class);
			home.putExtra("FragmentId", 0);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(home);
			finish();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}
	
	/**
	 * Loads a bitmap from the URL in params[0] and sets it on the ImageView given to the
	 * constructor.
	 */
	private class ImageDownloadTask extends AsyncTask {
	    
		ImageView imageView;
	    public ImageDownloadTask(ImageView imageView){
	        this.imageView = imageView;
	    }
	    
		/**
		 * Any failure, including a null or malformed URL, is printed and yields null.
		 */
		protected Bitmap loadBitmap(String... params) {
	        String url = params[0];
	        Bitmap bm = null;
	        try {
	            bm = BitmapFactory.decodeStream(new URL(url).openStream());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return bm;
	    }

	    /**
	     * Runs on the UI thread; a null bitmap from a failed load leaves the view without an
	     * image.
	     */
	    protected void setBitmap(Bitmap bitmap) {
	        imageView.setImageBitmap(bitmap);
	    }
	    @Override
	    protected Object doInBackground(Object... params) {
	        // The cast succeeds because execute was given a String[] array as its varargs.
	        return loadBitmap((String[]) params);
	    }
	    @Override
	    protected void onPostExecute(Object result) {
	        setBitmap((Bitmap)result);
	    }
	 
	}
	
	/**
	 * POSTs the current order id to the invoice-link endpoint, then downloads the file at the
	 * returned link into invoiceDir.
	 */
	private class InvoiceDownloadTask extends AsyncTask {

		HttpURLConnection conn;

		URL url = null;
		
		/**
		 * Built when the task object is constructed on the UI thread, so getString runs there
		 * rather than in the background.
		 */
		String invoiceUrl = getString(R.string.webservice_url)
				+ getString(R.string.service_get_invoice_download_link);

		protected Boolean downloadInvoice(Void... arg) {

			try {
				url = new URL(invoiceUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/json");
				conn.setRequestProperty("Accept-Charset", "charset=utf-8");
				conn.setDoOutput(true);

				conn.connect();
				
				JsonObject object = new JsonObject();
				object.addProperty("orderId", order.getOrderId());
				
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(object.toString());
                wr.flush();
                wr.close();
				
				// The response must be JSON with a boolean HasError and, on success, a Msg holding
				// the invoice URL; a missing key throws and the method returns false.
				String response = IOUtils.toString(conn.getInputStream());

				JSONObject jsonObj = new JSONObject(response);

				if (jsonObj != null) {

					boolean hasError = jsonObj.getBoolean("HasError");

					if (!hasError) {

						String message = jsonObj.getString("Msg");
						
						if(message !=null)
						{
								
								URL invoiceLink = new URL(message);
								
								// The local path mirrors the link's path and query under
								// invoiceDir; for a link ending in /files/inv1.pdf the file
								// becomes invoiceDir/files/inv1.pdf.
								File file = new File(invoiceDir.getAbsolutePath() + "/" + invoiceLink.getFile());
								
								// Refuses to write when the resolved path leaves invoiceDir, for
								// example for a link path containing /../.
								if (!isInsideDirectory(file, invoiceDir))
									return false;
								
								FileUtils.copyURLToFile(invoiceLink, file);
								
								// Success means the file exists after the copy.
								return file.exists()?true:false ;
						}
						
				}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;

		}

		/**
		 * Compares canonical paths, which resolve .. segments and links; the trailing separator
		 * keeps a sibling such as LeoCoin2 from matching the base LeoCoin.
		 */
		private boolean isInsideDirectory(File file, File directory) throws IOException {
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}

		/**
		 * Called from onPostExecute on the UI thread; dismisses the shared dialog and reports the
		 * outcome with a translated toast.
		 */
		protected void onDownloadResult(Boolean isDownloaded) {

			super.onPostExecute(isDownloaded);

			progressDialog.dismiss();

			if (isDownloaded) {

				Toast.makeText(getApplicationContext(),
						translate("Invoice has been downloaded"), Toast.LENGTH_SHORT).show();
				
			} else {

					Toast.makeText(getApplicationContext(),
							translate("Couldn't downloaded the Invoice"),Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		protected Object doInBackground(Object... arg) {

			// The cast works because execute was passed an empty Void[] array.
			return downloadInvoice((Void[]) arg);
		}

		@Override
		protected void onPostExecute(Object result) {

			onDownloadResult((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs before doInBackground, so invoiceDir is set by the time downloadInvoice builds
			// its path.
			progressDialog.show();
			invoiceDir = createDirectory("LeoCoin");
		}

	}
	
	/**
	 * POSTs the order id and the customer's email to the send-invoice endpoint with the saved
	 * token as a header; only a HasError of false counts as success.
	 */
	private class InvoiceEmailTask extends AsyncTask {

		HttpURLConnection conn;

		URL url = null;
		
		String token;
		
		String mailUrl = getString(R.string.webservice_url)
				+ getString(R.string.service_send_invoice_to_customer);

		protected Boolean sendInvoice(Void... arg) {

			try {
				url = new URL(mailUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/json");
				// token is filled in onPreExecute before this background step runs.
				conn.setRequestProperty("AuthenticationToken", token);
				conn.setDoOutput(true);

				conn.connect();
				
				JsonObject object = new JsonObject();
				object.addProperty("orderId", order.getOrderId());
				object.addProperty("emailAddress", order.getCustomerEmail());
				
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(object.toString());
                wr.flush();
                wr.close();
				
				String response = IOUtils.toString(conn.getInputStream());

				JSONObject jsonObj = new JSONObject(response);

				if (jsonObj != null) {

					boolean hasError = jsonObj.getBoolean("HasError");

					if (!hasError) {

						return true;
						
				}
				}

			} catch (Exception e) {
			}

			// Reached on any exception, a true HasError or a response that cannot be parsed; the
			// exception is discarded without logging.
			return false;

		}

		protected void onSendResult(Boolean isSent) {

			super.onPostExecute(isSent);

			progressDialog.dismiss();

			if (isSent) {

				Toast.makeText(getApplicationContext(),
						translate("Invoice has been mailed"), Toast.LENGTH_SHORT).show();
				
			} else {

					Toast.makeText(getApplicationContext(),
							translate("Could not mail the Invoice"),Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		protected Object doInBackground(Object... arg) {

			return sendInvoice((Void[]) arg);
		}

		@Override
		protected void onPostExecute(Object result) {

			onSendResult((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog.show();
			//Add Token to Header
			prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
			// Read here on the UI thread so the background step only uses the stored string.
			token = prefs.getString("token", null);
		}

	}
	
	/**
	 * Fetches one order by POSTing a JSON request through JsonHttpRequest and hands the first
	 * entity of the response to showOrder.
	 */
	public class OrderFetchTask extends AsyncTask{
		

		JSONObject orderJson = null;
		String statusMessage = null;
		String errorText = null;
		
		protected String requestOrder(Object... arg) {
			
			// Arguments must be passed as a url String followed by a request JSONObject, matching
			// both execute calls in this class.
			String url = (String) arg[0];
			JSONObject requestParams = (JSONObject) arg[1];
			JsonHttpRequest request = new JsonHttpRequest(url,requestParams,Invoice.this);			
			return request.post();
		}
		
		protected void onOrderResponse(String json) {
			
			if (orderProgressDialog.isShowing())
				orderProgressDialog.dismiss();
			
			try{
				JSONObject responseObject = new JSONObject(json);
				
				// HasError is read as text and parsed, so only "true" in any letter case counts as
				// an error.
				if (!Boolean.parseBoolean(responseObject.getString("HasError")))
				{
					//Retrieve on EntityDictionary of hashtable collection
					
					String entityDictionary = responseObject.getString("EntityDictionary");
					// EntityDictionary holds a JSON array encoded as a string; only the Value of
					// its first entry is used, and an empty array leaves the screen unchanged.
					JSONArray tableArray = new JSONArray(entityDictionary);
					
					if (tableArray.length() > 0)
					{
						String jsonTableValue = tableArray.getJSONObject(0)
								.getString("Value");
						
						ProductOrder order = new ProductOrder();
						order = ProductOrder.ConvertJSONObjectToEntity(jsonTableValue);
						
						showOrder(order);
					}
	
				}
				else
				{
					// On a service error the server's Msg is shown as is, without translation.
					String message = responseObject.getString("Msg");
					Toast.makeText(Invoice.this, message, Toast.LENGTH_SHORT).show();
				}
				
				
			}
			catch(Exception e)
			{
				// Parse failures are only printed; the labels keep whatever they showed before.
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... arg) {
			return requestOrder(arg);
		}
	
		@Override
		protected void onPostExecute(Object message) {
			onOrderResponse((String) message);
		}

		@Override
		protected void onPreExecute() {
			// A fresh non-cancelable dialog for each fetch, stored in the field so onOrderResponse
			// can dismiss it.
			orderProgressDialog = new ProgressDialog(Invoice.this);
			orderProgressDialog.setMessage(translate("Generating Invoice..."));
			orderProgressDialog.setIndeterminate(true);
			orderProgressDialog.setCancelable(false);
			orderProgressDialog.show();
		}
	}
}
