package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;
import com.galretec.websnap.lite.EditPreferences;
import com.galretec.websnap.lite.R;
import com.galretec.websnap.lite.help;
import com.galretec.websnap.lite.onStart;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Stand-in for the phone's launcher and its user's taps; README.md tells how to run it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	public static onStart start(String history) {
		BrowserHistory.visit(history);
		return Robolectric.buildActivity(onStart.class).setup().get();
	}

	public static void snap(onStart app, String url) {
		if (url != null) {
			((EditText) app.findViewById(R.id.EditText01)).setText(url);
		}
		app.findViewById(R.id.btnQuick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent choose(Activity app, String title) {
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		// Unlike a single tap, every item whose title matches, ignoring case, is selected. When
		// nothing matches, no activity starts and null is returned.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) {
				app.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void start() throws Exception {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (String key : System.getProperties().stringPropertyNames()) {
			String value = System.getProperty(key);
			if (key.startsWith("pref.") && value.matches("true|false")) {
				prefs.putBoolean(key.substring(5), Boolean.parseBoolean(value));
			} else if (key.startsWith("pref.")) {
				prefs.putString(key.substring(5), value);
			}
		}
		prefs.commit();
		onStart app = start(System.getProperty("history", "http://example.com/"));
		System.out.println("URL field: " + ((EditText) app.findViewById(R.id.EditText01)).getText());
		Intent started = null;
		if (System.getProperty("url") != null) {
			snap(app, System.getProperty("url"));
			for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			}
			for (File file : Environment.getExternalStorageDirectory().listFiles()) {
				System.out.println("File: " + file + ", copied to target/" + file.getName());
				Files.copy(file.toPath(), Paths.get("target", file.getName()));
			}
			started = shadowOf(app).getNextStartedActivity();
		} else if (System.getProperty("menu") != null) {
			started = choose(app, System.getProperty("menu"));
		}
		if (started == null) {
			return;
		}
		System.out.println("Started: " + started.toUri(0));
		Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
		if (mail != null) {
			System.out.println("  to " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + ", subject "
					+ mail.getStringExtra(Intent.EXTRA_SUBJECT) + ", attached " + mail.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		String screen = started.getComponent() == null ? "" : started.getComponent().getClassName();
		if (screen.equals(EditPreferences.class.getName())) {
			PreferenceActivity prefsScreen = Robolectric.buildActivity(EditPreferences.class, started).setup().get();
			for (int i = 0; i < prefsScreen.getPreferenceScreen().getPreferenceCount(); i++) {
				Preference pref = prefsScreen.getPreferenceScreen().getPreference(i);
				System.out.println("Preference: " + pref.getTitle() + " = " + pref.getSharedPreferences().getAll().get(pref.getKey()));
			}
		} else if (screen.equals(help.class.getName())) {
			WebView webkit = Robolectric.buildActivity(help.class, started).setup().get().findViewById(R.id.webkit);
			System.out.println("Help shows: " + shadowOf(webkit).getLastLoadData().data);
		}
	}
}
