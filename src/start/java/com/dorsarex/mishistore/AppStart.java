package com.dorsarex.mishistore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsarex.mishistore.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * The README start. Android is the host and Robolectric stands in for it: Robolectric creates the
 * app's Application from the manifest; this launches SplashActivity as the launcher would, starts
 * each activity the app asks for, lets the main looper run, and prints the screen it reaches.
 * The stubs/ backend runs in-process for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The backend starts before SplashActivity so that its first requests have a server to
		// reach.
		BackendServer.start();
		Application application = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(application, SplashActivity.class);
		// setup() runs create, start, resume and visible, as a real launch would.
		Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Fifty rounds of 100 ms looper time plus 50 ms of real sleep, about 7.5 s in all. The
		// screen printed is wherever the app has got to by then.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Only one started intent is taken per round; any others stay queued for later rounds.
			Intent next = shadowOf(application).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(type, next).setup().get();
			}
			// The real sleep lets answers from network threads arrive before the next looper run.
			Thread.sleep(50);
		}
		System.out.println("Screen: " + current.getClass().getSimpleName());
		printTexts(current.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// Hidden views and all their children are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Empty fields print their hint instead.
			CharSequence text = TextUtils.isEmpty(textView.getText()) ? textView.getHint() : textView.getText();
			if (!TextUtils.isEmpty(text)) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
