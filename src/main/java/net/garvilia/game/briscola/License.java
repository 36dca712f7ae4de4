/*
 * Activity showing a license notice and a close button. The text starts as "--" and is replaced
 * with a note about Google open source licenses only when Google Play services reports SUCCESS.
 */
package net.garvilia.game.briscola;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class License  extends Activity{

	public TextView licenseText=null;

	
	/**
	 * Needs licenseText, which stays null until onCreate has run, and must be called on the UI
	 * thread because it changes a view.
	 */
	public void showLicenseText(String text)
	{
    	licenseText.setText(text);				
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_license);	
		licenseText=(TextView)findViewById(R.id.txtOpenLicense);
		licenseText.setText("--");
		int googleService=GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		
		if(googleService==ConnectionResult.SUCCESS)
		{
	        // The thread only posts the text update back through runOnUiThread, since views may be
	        // changed only on the UI thread.
	        new Thread(new Runnable() {  
	            public void run() {  
	            	runOnUiThread(new Runnable() { 
	                    public void run() { 
			                showLicenseText( "See Google open source software license.");
	                    } 
	            	});	
	            }  
	        }).start();
		}
		
		Button bMgBtn = (Button) findViewById(R.id.mgBtnLicense);
		bMgBtn.setOnClickListener(
	    		new View.OnClickListener(){
		    		public void onClick(View v){
		    			// Closing the activity returns to whatever screen started it.
		    			finish();
		    		}
	    		}
	    	);
	}	
}
