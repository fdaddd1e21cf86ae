/*
 * Saves a web page as a JPEG file in external storage and can offer to email it. onCreate
 * pre-fills the URL field with the most recently visited browser history entry. The Snap button
 * runs startWebSnapping, which swaps the layout for a fresh WebView, works out a page title,
 * builds the file name prefix from the "namingconvention" preference, and then loads the URL. When
 * the page finishes loading, the WebViewClient draws it to a bitmap and appends a timestamp and
 * ".jpg" to that prefix. It then writes the file and, if the preferences ask for it, opens an
 * email chooser. Both stages share mFileName and report any exception with a toast and a dialog
 * that ends the process.
 */
package com.galretec.websnap.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Scanner;

public class onStart extends Activity {
	
	WebView w=null;
	/**
	 * History cursor opened in onCreate; startWebSnapping reads its first row again to compare
	 * URLs and take the title.
	 */
	Cursor mCursor;
	private EditText mURL;
	String mURLText="";
	String mHistURLText="";
	/**
	 * startWebSnapping starts this prefix at "" before each load, and onPageFinished appends the
	 * timestamp and extension to it.
	 */
	String mFileName;
	int mWide;
	int mTall;
	CharSequence mCannot="Sorry!  WebSnap cannot create an image from this site.";
	String strTitle;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		String whereClause=Browser.BookmarkColumns.VISITS+" > 0 ";
		// With only visited entries sorted newest first, the first row is the most recent page.
		String orderBy=Browser.BookmarkColumns.DATE+" DESC";
		
		Button QuickSnap=findViewById(R.id.btnQuick);
		Button QuickQuit=findViewById(R.id.btnQuit);
		mURL=findViewById(R.id.EditText01);
		
		mCursor=managedQuery(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION,
				 							     	whereClause,null,orderBy);
		// The field is filled only when history has a row; otherwise it keeps its layout value.
		if (mCursor.moveToFirst())
			mURL.setText(mCursor.getString(Browser.HISTORY_PROJECTION_URL_INDEX));
	
		
		QuickSnap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startWebSnapping();
			}
		});
		
		QuickQuit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					System.exit(0);
			}
		});
		
	}

	public void startWebSnapping(){
		int countplus=0;
		// getWebView must run first, because it creates w with the client whose onPageFinished
		// finishes the file name and writes the image.
		getWebView();
		
		setContentView(w);
		
		try{
			
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			//enable javascript
			w.getSettings().setJavaScriptEnabled(true);
			//allow file access
			w.getSettings().setAllowFileAccess(true);
			//enable plugins
			w.getSettings().setPluginsEnabled(true);
				
		
			//get URL entered by user (or default value)
			mURLText=mURL.getText().toString();
			//get URL from history
			mHistURLText=mCursor.moveToFirst()?mCursor.getString(Browser.HISTORY_PROJECTION_URL_INDEX).toString():"";
			//create file name value
			mFileName="";
			
			// The stored history title is used only when the typed URL equals the newest history
			// URL, ignoring case.
			if (mURLText.equalsIgnoreCase(mHistURLText)) {
				//we have a match
				strTitle=mCursor.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX).replaceAll("\\|", "_").replaceAll("\\/", "_");
				strTitle.replaceAll(":", " ");
			
			} else {
				
				URL myURL = new URL(mURL.getText().toString());
				URLConnection ucon = myURL.openConnection();
				InputStream is = ucon.getInputStream();
				// The "\A" delimiter matches only at input start, so next() returns the whole
				// response as one string.
				String page=new Scanner(is).useDelimiter("\\A").next();
				is.close();
				
				if (page.indexOf("<title>") > 0 || page.indexOf("<TITLE>") > 0
						|| page.indexOf("<Title>") > 0) {

					Toast.makeText(this, page.substring(1,40), Toast.LENGTH_LONG).show();

					String lowerPage=page.toLowerCase();
					// The tag positions come from a lower-cased copy, so <TITLE> and <Title> are
					// found too. The cut is taken from the original text to keep the title's own
					// case.
					strTitle=page.substring(lowerPage.indexOf("<title>")+7,lowerPage.indexOf("</title>"));
					strTitle=strTitle.replaceAll("\\/", "_").replaceAll(":", " ");

				} else {
					
					strTitle=mURL.getText().toString().substring(mURL.getText().toString().indexOf("://")+3);
					if (strTitle.indexOf("/") > 0) {
						// if there is still a forward slash in the title substring again
						strTitle=strTitle.substring(0,strTitle.indexOf("/"));
					}
				}
			}
			
			// replace any spaces or colons in the title with underscores
			String strTitle2="";
			// Spaces and colons become underscores, for example "My Page: Home" becomes
			// "My_Page__Home".
			CharacterIterator it = new StringCharacterIterator(strTitle);
			
	        char ch = it.first();
	        while (ch != CharacterIterator.DONE) {
	        	if (ch==' ' || ch==':') {
	        		strTitle2+="_";
	        	} else {
	        		strTitle2+=ch;
	        	}
	            ch = it.next();
	        }
	        
			// Expands the naming pattern. "++" inserts the cleaned title plus "_", a lone "+"
			// stays literal, and spaces and colons become "_". With the default "websnap_++" and
			// title "Example", the result is "websnap_Example_".
			it = new StringCharacterIterator(prefs.getString("namingconvention", "websnap_++"));
			
			
	        ch = it.first();
	        
	        while (ch != CharacterIterator.DONE) {
	        	if (ch==' ' || ch==':') {
	        		// spaces and colons become underscores; a pending single plus is written first
	        		if (countplus == 1) {
	        			mFileName+='+';
	        			countplus=0;
	        		}
	        		mFileName+="_";
	        	} else {
	        		if (ch=='+') {
	        			countplus++;
	        			// do not add character yet
	        			// determine if more than 1 plus occurs in a row
	        			if (countplus == 2) {
	        				// A second consecutive plus resets the count, so "+++" yields the
	        				// title, then a literal "+".
	        				mFileName+=strTitle2+"_";
	        				countplus=0;
	        			}
	        		} else {
	        			// 1 plus in naming scheme is an actual character
	        			if (countplus == 1) {
	        				mFileName+='+';
	        				countplus=0;
	        			}
	        			mFileName+=ch;
	        		}
	        		
	        	}
	            ch = it.next();
	        }
	        // A single plus at the very end of the pattern is still written out.
	        if (countplus == 1) mFileName+='+';
	        
			// Loading is asynchronous; the file is written later, in onPageFinished.
			w.loadUrl(mURL.getText().toString());
			
			
		} catch(Exception e) {
			// Any failure above, from the network or from title parsing, shows the exception text
			// and then the closing dialog.
			makeBurntToast(e);
			exitGracefully();
		}

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item IDs 0–3 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, "Prefs")
				.setAlphabeticShortcut('p')
				.setIcon(android.R.drawable.ic_menu_preferences);
		
		menu.add(Menu.NONE, 1, Menu.NONE, "Help")
				.setAlphabeticShortcut('h')
				.setIcon(android.R.drawable.ic_menu_help);
		
		menu.add(Menu.NONE, 2, Menu.NONE, "Quit")
		.setAlphabeticShortcut('q')
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		menu.add(Menu.NONE, 3, Menu.NONE, "Upgrade")
		.setAlphabeticShortcut('u')
		.setIcon(android.R.drawable.star_on);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			
			Intent settingsActivity=new Intent(this, EditPreferences.class);
			startActivity(settingsActivity);
			
			break;
		case 1:
			
			Intent helpActivity=new Intent(this,help.class);
			startActivity(helpActivity);
			
			break;
		case 2:
			//exit
			
			System.exit(0);
			break;
				
		case 3:
			
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://search?q=pname:com.galretec.websnap.test"));
			startActivity(marketIntent);
			
			break;
		default:
			break;
		}
		return true;
	}
	
	public void getWebView(){
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		w=new WebView(this);
		
		w.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView loadedView, String url) {
				try{
				
					// Captures the whole rendered page, not just the visible area. The bitmap is
					// one pixel larger in each direction than the picture.
					Picture picture=loadedView.capturePicture();
					mWide=picture.getWidth();
					mTall=picture.getHeight();
					Bitmap b=Bitmap.createBitmap(picture.getWidth()+1, picture.getHeight()+1, 
												 Bitmap.Config.ARGB_8888);
					Canvas c=new Canvas(b);
					picture.draw(c);
					
					//add file extension and unix 1970 generated millisecond value
					mFileName+=System.currentTimeMillis()+".jpg";
			
					// The path combines the external storage root with the prefix and timestamp,
					// for example "websnap_Example_1700000000000.jpg".
					FileOutputStream fos=new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+mFileName);
					
					if (fos != null) {
						b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						makeToast();
						
						fos.close();
						
						// The email step runs only if auto-send is on and an address preference
						// exists.
						if (prefs.getBoolean("autosendbool", false) 
								&& prefs.getString("emailaddress",null) != null) {
							
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("image/jpeg");
							emailIntent.putExtra(Intent.EXTRA_EMAIL,
												   new String[] {prefs.getString("emailaddress", "")});
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,
												   prefs.getString("emailsubject", ""));
							
							// The attachment URI points at the same path the JPEG was just written
							// to.
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+Environment.getExternalStorageDirectory()+"/"+mFileName));
						
							startActivity(Intent.createChooser(emailIntent, "Email:"));
						}
					}
					
				} catch (Exception e){
				    makeBurntToast(e);  
    				exitGracefully();
				}

				
			}
		});
		
}
	
	/**
	 * Shows the cannot-create message. Pressing Close ends the whole process.
	 */
	private void exitGracefully() {
		new AlertDialog.Builder(this)
		.setTitle(mCannot)
		.setNeutralButton("Close", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				switch (which){  
				    case 0:  
				       System.exit(0);
				       break;  
			    default:
			    	// any other button also quits the app
			       System.exit(0);
			}  
		}  
	})
	.show();
	}

	private void makeToast() {
		Toast.makeText(this, mFileName + " created", Toast.LENGTH_LONG).show();

	}

	/**
	 * Shows the exception's class and message as a long toast before the closing dialog appears.
	 */
	private void makeBurntToast(Exception _e) {
		Toast.makeText(this, _e.toString(), Toast.LENGTH_LONG).show();

	}
	
	
}
