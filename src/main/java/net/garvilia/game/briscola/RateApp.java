/*
 * Asks the user to rate the app from time to time, keeping its state in the "rate_app" shared
 * preferences. rateAppIfDue runs once per launch. Unless the opt-out flag is set, it increments
 * the launch count and records the first launch time. After 10 launches, or once 5 days have
 * passed since the recorded time, it resets both values and shows the dialog. Every dialog button
 * sets the opt-out flag, so after any choice the prompt never returns.
 */
package net.garvilia.game.briscola;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class RateApp {
	
	/**
	 * Both are filled by each rateAppIfDue call and read by the dialog, so they stay empty until
	 * then.
	 */
	public static String appName="";
	public static String packageName="";
	/**
	 * BASE_LAUNCH_COUNT is used as a number of days: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms,
	 * which still fits in an int.
	 */
	public static final int BASE_LAUNCH_COUNT=5;
	public static final int LAUNCH_COUNT_LIMIT=10;


	
	public static String getPackageName( ) {
		return packageName;
	}
	         
	public static void rateAppIfDue( final Context context ) {
		RateApp.appName=context.getString(R.string.app_name);
		
		RateApp.packageName= context.getApplicationInfo().packageName;
		final SharedPreferences prefs=context.getSharedPreferences("rate_app",Context.MODE_PRIVATE);
		final boolean dontShowAgain=prefs.getBoolean("dontshowagain",false);
		if(dontShowAgain) {
			return;
		}
		final SharedPreferences.Editor editor=prefs.edit();
		
		// The count starts at 0, so the first launch stores 1; the ninth launch stores 9, and the
		// tenth reaches LAUNCH_COUNT_LIMIT.
		long launch_count=prefs.getLong("launch_count",0) + 1;
		editor.putLong("launch_count",launch_count);
		Long date_firstLaunch=prefs.getLong("date_first_launch",0);
		// A stored 0 means no start time has been recorded yet, so the current launch becomes the
		// start.
		if(date_firstLaunch==0) {
			date_firstLaunch=System.currentTimeMillis();
			editor.putLong("date_first_launch",date_firstLaunch);
		}
		
		// The counters are reset and committed before the dialog appears, so the next cycle starts
		// fresh whichever button is chosen.
		if(launch_count>=RateApp.LAUNCH_COUNT_LIMIT) {//if the app has ben launched at least LAUNCH_COUNT_LIMIT times
			editor.putLong("date_first_launch",System.currentTimeMillis());
			editor.putLong("launch_count",0);
			editor.commit();		// ask the rating  
			rateAppAskIfDue(context,editor);
		}else if(System.currentTimeMillis()>=date_firstLaunch+(BASE_LAUNCH_COUNT*24*60*60*1000)) {			//...or launched for at least BASE_LAUNCH_COUNT days
			editor.putLong("date_first_launch",System.currentTimeMillis());
			editor.putLong("launch_count",0);
			editor.commit();		// ask the rating
			rateAppAskIfDue(context,editor);
		}
		
		// When no prompt was due, this commit stores the incremented count; after a prompt it
		// writes the same reset values again.
		editor.commit();
	}
	
	/**
	 * Builds a non-cancelable alert with three buttons that share the caller's editor and commit
	 * at once. It reads appName and packageName, so rateAppIfDue must run first.
	 */
	public static void rateAppAskIfDue(final Context context, final SharedPreferences.Editor editor ) {
		String txt1=context.getString(R.string.br_rdlg_part1); 
		String txt2=context.getString(R.string.br_rdlg_part2); 
		String txt3=context.getString(R.string.br_rdlg_btn1); 
		String btn2=context.getString(R.string.br_rdlg_btn2); 
		String btn3=context.getString(R.string.br_rdlg_btn3); 
		String title=context.getString(R.string.br_rdlg_title); 

		final Dialog dialog=new Dialog(context);
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setMessage(txt1
		                        + " "
		                                + RateApp.appName + txt2);
		dlg.setTitle(title+" " +appName);
		dlg.setIcon(context.getApplicationInfo().icon);
		dlg.setCancelable(false);
		// Sets the opt-out flag, then opens the store page for packageName, with a toast if no app
		// can handle it.
		dlg.setPositiveButton(txt3 ,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				editor.putBoolean("dontshowagain",true);
				editor.commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName)));
				}
				catch (final Exception e) {
					Toast.makeText(context,R.string.toast_err_rate,Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		// Sets the opt-out flag, then offers a feedback email through a chooser, with the subject
		// in Italian or English; a toast appears if that fails.
		dlg.setNeutralButton(btn2 ,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				editor.putBoolean("dontshowagain",true);
				editor.commit();
					final Intent sendIntent=new Intent(Intent.ACTION_SENDTO);
				String uriText="mailto:"+Uri.encode("feedback@mail.example")+
	                  "?subject="+Uri.encode("Brisk suggestion") +
	                  "&body="+Uri.encode("");
				
				if(Briscola.isItalian)
					uriText="mailto:"+Uri.encode("feedback@mail.example")+
	                              "?subject="+Uri.encode("Suggerimenti per Briscola") +
	                              "&body="+Uri.encode("");
				sendIntent.setData(Uri.parse(uriText));
				try {
					context.startActivity(Intent.createChooser(sendIntent,"Send mail..."));
				}
				catch (final Exception e) {
					Toast.makeText(context,R.string.br_nomail,Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}

		});
		// Only sets the opt-out flag, then closes the dialog.
		dlg.setNegativeButton(btn3,new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				if(editor!=null) {
					editor.putBoolean("dontshowagain",true);
					editor.commit();
				}
				dialog.dismiss();
			}

		});
		dlg.create().show();
	}
}
