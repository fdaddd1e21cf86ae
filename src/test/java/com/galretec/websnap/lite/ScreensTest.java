/*
 * Robolectric tests of onStart's screens: the URL field prefilled from browser history, and the
 * options menu leading to the preferences, help and upgrade screens. Each test registers its own
 * history through the phone stubs before the activity is built.
 */
package com.galretec.websnap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import phone.BrowserHistory;
import phone.Launch;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void mainScreenShowsNewestVisitedUrl() {
		BrowserHistory history = BrowserHistory.visit("http://old.example/|Old,http://new.example/|New");
		// This entry has zero visits and the largest possible date, so expecting new.example in
		// the field checks that an unvisited entry is passed over even when it is the newest.
		history.add("http://unvisited.example/", "Unvisited", 0, Long.MAX_VALUE);
		onStart app = Robolectric.buildActivity(onStart.class).setup().get();
		assertEquals("http://new.example/", ((EditText) app.findViewById(R.id.EditText01)).getText().toString());
	}

	@Test
	public void menuOpensPrefsHelpAndUpgrade() {
		onStart app = Launch.start("http://a.example/|A");
		PreferenceScreen prefs = Robolectric.buildActivity(EditPreferences.class, Launch.choose(app, "Prefs"))
				.setup().get().getPreferenceScreen();
		assertEquals(4, prefs.getPreferenceCount());
		// No test here sets this key, so the text read back is the default from the XML,
		// websnap_++.
		assertEquals("websnap_++", ((EditTextPreference) prefs.findPreference("namingconvention")).getText());
		assertTrue(prefs.findPreference("autosendbool") != null && prefs.findPreference("emailsubject") != null);

		help helpScreen = Robolectric.buildActivity(help.class, Launch.choose(app, "Help")).setup().get();
		String shown = shadowOf((WebView) helpScreen.findViewById(R.id.webkit)).getLastLoadData().data;
		assertTrue(shown, shown.startsWith("<h2>") && shown.contains("Quick Snap"));

		Intent upgrade = Launch.choose(app, "Upgrade");
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		// The market search names the package com.galretec.websnap.test, not this app's .lite
		// package.
		assertEquals("market://search?q=pname:com.galretec.websnap.test", upgrade.getDataString());
	}
}
