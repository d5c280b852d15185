package com.melreria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

//This activity loads https://minecraft.net/profile or the permitted urls passed in the Intent,
//keeps the navigation inside the permitted urls and lets the page choose a file to upload.
public class WebViewActivity extends Activity {

	private WebView webView;
	/**
	 * Callback of the file chooser in progress; a new request overwrites it, so only the latest
	 * one gets an answer.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private String[] permittedURLs;
	private final static int FILECHOOSER_REQUESTCODE = 1;
	AlertDialog.Builder alertDialogBuilder;
	Context mContext;
	
	//Launches WebViewActivity with the given url
	public static void launchWebViewActivity(Context ctx,String url){
		Intent intent = new Intent(ctx, WebViewActivity.class);
		if (url.equals("")){
			intent.putExtra("url", "none");
		}else{
			intent.putExtra("url", url);
		}
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Passes the chosen file back to the page's file chooser
		if(requestCode==FILECHOOSER_REQUESTCODE)
	    {
	        // A result with no pending request is dropped.
	        if (null == mUploadMessage)
	                return;
	        Uri result=null;
	        // Did we get a file from the picker? 
	        if(intent!=null && resultCode==RESULT_OK) {
	            result = intent.getData();
	        }
	        // The callback is always answered, with null when the pick was cancelled or gave no
	        // data, then cleared so it is answered only once.
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;
	     }
	    
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this; //Context of the acitvity for the dialog
		String url = getIntent().getStringExtra("url"); //url from the Intent
		// "a::b" gives ["a", "b"]; "none" gives ["none"]. The first entry is both the start page
		// and the page returned to.
		permittedURLs = url.split("::"); //permitted urls are separated by ::
		LinearLayout ll = new LinearLayout(this); //creating lyout and setting it up for the WebView
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llLP = (new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setLayoutParams(llLP);
		webView = new WebView(this); //webview
		LinearLayout.LayoutParams lp = (new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setLayoutParams(lp);
		if (url.equals("none")) {
			permittedURLs[0] = "https://minecraft.net/profile"; //the default page is then the permitted one
		}
		webView.loadUrl(permittedURLs[0]);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// These openFileChooser variants carry no @Override; the WebView calls them by name and
		// signature, so both must stay unchanged.
		WebChromeClient wcl = new WebChromeClient() {
			//File chooser callbacks called by the WebView for file inputs on the page
			
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebViewActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_REQUESTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// Unlike the other two variants, this one offers any file type, not only images.
				i.setType("*/*");
				WebViewActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_REQUESTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebViewActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_REQUESTCODE);
			}
			
		};
		webView.setWebChromeClient(wcl);
		ll.addView(webView);
		setContentView(ll);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url); // Page loaded
				// getUrl() can be null; the check is then skipped.
				if (WebViewActivity.this.webView.getUrl() != null) {
					Boolean allClear = false; //boolean to check is the loaded page is in the permitted rule 
					//going through all the permitted urls to check if any of them matches the loaded one
					for (int i = 0; i < permittedURLs.length; i++) {
						if (WebViewActivity.this.webView.getUrl().equals(permittedURLs[i])) {
							allClear = true;
						}
					}
					if (allClear == false) { //loaded page doesn't match any permitted url
						// The check runs only after a page finishes, so a page outside the list is
						// shown briefly before the first permitted URL replaces it.
						WebViewActivity.this.webView.loadUrl(permittedURLs[0]); //loading the first permitted page
					}
				}
			}
		});

	}
	
	//Infobutton and message
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("Info");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String message = "To upload skin:\n\n - Log in Majong account (app doesn't have access to your data about username and password)\n\n- Click \"HOME\" button on the lower panel\n\n- Click on the \"Choose file\", then on \"Choose Existing\" and select the skin from folder \"Mine Run 3D\" in the gallery.\n\n- Click \"Upload\" button.";
				// A fresh builder on each click keeps views and buttons of an earlier dialog out
				// of this one.
				alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setTitle("Info");
				// set dialog message
				alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
				LinearLayout llHead = new LinearLayout(mContext);
				llHead.setOrientation(LinearLayout.VERTICAL);
				// The same params object is shared by the title and body layouts.
				LinearLayout.LayoutParams llLP = (new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				llLP.gravity = Gravity.CENTER;
				llHead.setLayoutParams(llLP);
				TextView tvTitle = new TextView(mContext);
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setText("Info");
				tvTitle.setTextColor(Color.WHITE);
				tvTitle.setTextSize(20);
				tvTitle.setPadding(10, 10, 10, 10);
				llHead.addView(tvTitle);
				
				LinearLayout llBody = new LinearLayout(mContext);
				llBody.setOrientation(LinearLayout.VERTICAL);
				llBody.setLayoutParams(llLP);
				TextView msg = new TextView(mContext);
				 msg.setText(message);
				 msg.setPadding(10, 10, 10, 10);
				 msg.setGravity(Gravity.CENTER);
				 msg.setTextSize(18);
				 // Lets the message scroll inside the TextView when it is taller than the dialog.
				 msg.setMovementMethod(new ScrollingMovementMethod());
				 llBody.addView(msg);
				 alertDialogBuilder.setView(llBody);
				 alertDialogBuilder.setCustomTitle(llHead);
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
				return true;
			}
		});
		return true;
	}
	
}
