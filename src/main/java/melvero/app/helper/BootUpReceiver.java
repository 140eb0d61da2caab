package melvero.app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts MerchantUpdatingService whenever this receiver fires; the incoming intent's action and
 * extras are not read.
 */
public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	    // Start the service
	    Intent pushIntent = new Intent(context, MerchantUpdatingService.class);
	    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //FLAG_ACTIVITY_NEW_TASK: If set, this activity will become the start of a new task on this history stack. 
	    context.startService(pushIntent);
		
	}

}
