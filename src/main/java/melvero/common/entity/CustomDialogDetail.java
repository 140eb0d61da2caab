/*
 * Shows a dialog without a title bar that holds a merchant's name, country, description and
 * picture. The five-argument constructor stores the texts and image URL. onCreate inflates the
 * layout and fills the three text views. It then loads the picture from the URL through Universal
 * Image Loader or keeps the layout's own image. In both fallback cases the bitmap is passed
 * through BitmapUtils.resize with 200.
 */
package melvero.common.entity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import melvero.app.R;
import melvero.app.helper.BitmapUtils;

public class CustomDialogDetail extends Dialog {

	public Context con;
	public TextView titleName,country,description,category,number,address,email;
	String title,countryString,desc,imgURL;
	ImageView imageView;
	
	public CustomDialogDetail(Context c)
	{
		super(c);
		con = c;
	}
	
	public CustomDialogDetail(Context c,String title,String countrystr,String desc,String imgurl)
	{
		super(c);
		con = c;
		this.title = title;
		this.countryString = countrystr;
		this.desc = desc;
		this.imgURL = imgurl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_detail);

        titleName = (TextView) findViewById(R.id.txt_merchant_name);
        country = (TextView) findViewById(R.id.txt_merchant_country);
        description = (TextView) findViewById(R.id.txt_merchant_desc);

        titleName.setText(title);
        country.setText(countryString);
        description.setText(desc);
        
        imageView = (ImageView) findViewById(R.id.iv_merchant_img);
        
        // URLs of three or more characters are loaded; shorter values such as "" keep the image
        // the layout set.
        if(imgURL.length()>2)
        {
		       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(con).build();   
		       ImageLoader imageloader = ImageLoader.getInstance();
		       // The loader is a shared singleton, and it is initialised with a default
		       // configuration each time the dialog is created.
		       imageloader.init(config);   
			   
		       // The corner radius is 500; progress_anim shows while loading and default_profile
		       // shows for an empty URI or a failed load; results are cached in memory and on
		       // disk.
		       DisplayImageOptions options = new DisplayImageOptions.Builder()
		       .displayer(new RoundedBitmapDisplayer( 500 ))
		       .showImageOnLoading(R.drawable.progress_anim)
		       .showImageForEmptyUri(R.drawable.default_profile)
			   .showImageOnFail(R.drawable.default_profile)
			   .cacheInMemory(true)
			   .cacheOnDisk(true)
			   .build(); 		
		       
			   imageloader.displayImage(imgURL, imageView, options,
						new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}
								
								@Override
								public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
									// Reads whatever bitmap the view holds when loading fails; the
									// cast throws if that drawable is not a BitmapDrawable.
									Bitmap bm =((BitmapDrawable)imageView.getDrawable()).getBitmap();
						    		bm = BitmapUtils.resize(bm, 200);
						    		imageView.setImageBitmap(bm);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
						});
        }
        else {
        	// The same resize is applied to the image the layout put in the view.
        	Bitmap bm =((BitmapDrawable)imageView.getDrawable()).getBitmap();
    	    bm = BitmapUtils.resize(bm, 200);
    	    imageView.setImageBitmap(bm);
        }
	}
	
}
