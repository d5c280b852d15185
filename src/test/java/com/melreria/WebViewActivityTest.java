/*
 * Checks WebViewActivity as MainActivity opens it. open() makes the intent through startWebView,
 * starts the page from it and keeps the activity and its WebView in fields that the helpers and
 * tests read, so every test calls open() first. The tests then act as the WebView would, calling
 * the client's onPageFinished and the chrome client's openFileChooser overloads directly, and
 * check what the activity loaded, started or handed back.
 */
package com.melreria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private WebViewActivity page;
	private WebView webView;

	/** Starts WebViewActivity from the intent that MainActivity.startWebView makes. */
	private void open(String url) {
		// A fresh MainActivity is used only for the intent that startWebView records.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.startWebView(url);
		page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Same layout path as in UnityHostExample: content view, its first child, then the
		// WebView.
		webView = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void loadsTheFirstPermittedPageWithJavaScript() {
		// Of two permitted pages split by "::", the first is loaded, with JavaScript on.
		open("https://a.org/one::https://a.org/two");
		assertEquals("https://a.org/one", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void emptyUrlLoadsTheFixedProfilePage() {
		open("");
		String loaded = shadowOf(webView).getLastLoadedUrl();
		// An empty URL becomes "none" and falls back to a fixed https page ending in "/profile";
		// only its shape is checked.
		assertTrue(loaded, loaded.startsWith("https://") && loaded.endsWith("/profile"));
		// Finishing on that page loads nothing new, so the last URL stays the same.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
		assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pageOutsideTheListBringsBackTheFirstPermitted() {
		open("https://a.org/one::https://a.org/two");
		ShadowWebView shadow = shadowOf(webView);
		// loadUrl first, so the shadow's last URL matches the page that finishes; a listed page is
		// left alone.
		webView.loadUrl("https://a.org/two");
		shadow.getWebViewClient().onPageFinished(webView, "https://a.org/two");
		assertEquals("https://a.org/two", shadow.getLastLoadedUrl());
		webView.loadUrl("https://elsewhere.org/");
		// A page outside the list sends the view back to the first permitted URL.
		shadow.getWebViewClient().onPageFinished(webView, "https://elsewhere.org/");
		assertEquals("https://a.org/one", shadow.getLastLoadedUrl());
	}

	/** Calls an openFileChooser variant as the WebView does; returns the chooser that it started. */
	private IntentForResult choose(Method chooser, List<Uri> answers) throws Exception {
		// Only the first argument, the callback, is set; any extra parameters of the overload stay
		// null.
		Object[] args = new Object[chooser.getParameterCount()];
		// Each value the page's callback receives is recorded in answers.
		args[0] = (ValueCallback<Uri>) answers::add;
		chooser.invoke(shadowOf(webView).getWebChromeClient(), args);
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The started intent wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT, with request code
		// 1.
		Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		return started;
	}

	@Test
	public void eachFileChooserHandsThePickToThePageOnce() throws Exception {
		open("https://a.org/one");
		Uri picked = Uri.parse("content://media/1");
		int variants = 0;
		// getDeclaredMethods sees only overloads declared on the client's own class, and exactly
		// three are expected.
		for (Method chooser : shadowOf(webView).getWebChromeClient().getClass().getDeclaredMethods()) {
			if (!chooser.getName().equals("openFileChooser")) continue;
			List<Uri> answers = new ArrayList<>();
			IntentForResult started = choose(chooser, answers);
			shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
			// The same result arrives twice, yet answers must hold the pick once: the callback is
			// answered a single time.
			shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(List.of(picked), answers);
			variants++;
		}
		assertEquals(3, variants);
	}

	@Test
	public void cancelledPickAnswersNull() throws Exception {
		open("https://a.org/one");
		List<Uri> answers = new ArrayList<>();
		// The one-argument overload is enough to test cancelling.
		Method chooser = shadowOf(webView).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class);
		// A cancelled pick with no data must still answer the callback, with null.
		shadowOf(page).receiveResult(choose(chooser, answers).intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}

	@Test
	public void infoMenuShowsTheUploadSteps() {
		open("https://a.org/one");
		Menu menu = new PopupMenu(page, new View(page)).getMenu();
		page.onCreateOptionsMenu(menu);
		assertEquals("Info", menu.getItem(0).getTitle().toString());
		// Choosing "Info" opens an AlertDialog whose first child is a TextView listing the upload
		// steps.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView steps = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertTrue(steps.getText().toString().startsWith("To upload skin"));
	}
}
