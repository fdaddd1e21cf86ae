package phone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Stand-in for the phone's web renderer: pages finish on the main looper; pictures are plain white, of the view's size. */
@Implements(WebView.class)
public class WebViewRenderer extends ShadowWebView {
	@RealObject WebView view;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		// Unlike a real WebView, no page is fetched or drawn here; onPageFinished is queued for
		// any URL.
		new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(view, url));
	}

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
