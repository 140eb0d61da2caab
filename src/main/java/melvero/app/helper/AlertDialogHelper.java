/*
 * Builds and shows a one-button alert from a title and message, with an optional success or
 * failure icon.
 */
package melvero.app.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import melvero.app.CustomerInfoFragment;
import melvero.app.R;

public class AlertDialogHelper {
	
    public void showAlert(Context context, String title, String message, Boolean isSuccess) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            
            // A null isSuccess shows no icon; true picks the success drawable, false the fail
            // drawable.
            if(isSuccess != null){
            	alertDialog.setIcon((isSuccess) ? R.drawable.success:R.drawable.fail);
            }
 
            // The label comes from CustomerInfoFragment.translateShared, and the listener is
            // empty, so a tap only does the button's default dismiss.
            alertDialog.setButton(CustomerInfoFragment.translateShared("Ok"),
                            new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                            });
            
            alertDialog.show();
    }
}
