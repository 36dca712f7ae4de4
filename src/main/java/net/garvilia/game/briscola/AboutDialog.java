/*
 * Shows an about dialog with two text views filled from raw text resources, which are parsed as
 * HTML and given red, linkified links, plus a license button that opens the License activity. The
 * constructor stores its context in a static field that readRawText reads, so readRawText works
 * only after a dialog has been constructed.
 */
package net.garvilia.game.briscola;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

    public static Context appContext = null;

    
	public AboutDialog(Context context) {
		super(context);
		appContext = context;
	}
		
    /**
     * Reads the raw resource line by line and joins the lines with no separator, so line breaks in
     * the resource are dropped and any layout must come from the HTML markup. It returns null if a
     * read fails, and the reader is closed in either case.
     */
    public static String readRawText(int resId) {
    	
       InputStream inputStream = appContext.getResources().openRawResource(resId);
        
       InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();
        
        try {
            while (( line = buf.readLine()) != null) 
	    	{
            	text.append(line);
	        }
        } catch (IOException e) {
           return null;
        } finally {
            try {
                buf.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.about);
		
		TextView legalText = (TextView)findViewById(R.id.legal_text);
		legalText.setText(Html.fromHtml(readRawText(R.raw.legal)));
		// The red colour applies to every link span in this view, both anchors from the HTML and
		// the URLs that Linkify adds on the next line.
		legalText.setLinkTextColor(Color.RED);
		Linkify.addLinks(legalText, Linkify.ALL);
		
		TextView infoText = (TextView)findViewById(R.id.info_text);
		infoText.setText(Html.fromHtml(readRawText(R.raw.info)));
		infoText.setLinkTextColor(Color.RED);
		Linkify.addLinks(infoText, Linkify.ALL);		
		
		// The activity is started from the dialog's own context, not from the static appContext.
		findViewById(R.id.license_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), License.class));
			}
		});
	}
}
