/*
 * Shows the help text string resource as HTML inside the helpscreen layout's WebView; onStart
 * opens this activity from its Help menu entry.
 */
package com.galretec.websnap.lite;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class help extends Activity {
	
	WebView browser;
	
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		
		setContentView(R.layout.helpscreen);
		
		String mHTML=getResources().getString(R.string.helptext);
			
		browser=findViewById(R.id.webkit);
		browser.loadData(mHTML, "text/html", "utf-8");
	    
		
	}
}
