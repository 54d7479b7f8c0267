package com.lorletix.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletix.insurance.view.welcome.Welcome;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as Android would: UIApp, then Welcome and its
 * one-second hand-off; prints the screen in front and the texts it shows. Not a test (surefire's
 * default names leave it out): mvn test -Dtest=StartApp -Dinsurance.server=http://localhost:8080
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.setupActivity(Welcome.class);
		// One second is Welcome's hand-off delay. Without this idle, no next activity has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity front = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// The real sleeps let background requests finish, and each idle then delivers their
		// replies: about 2 s in all.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("前台界面: " + front.getClass().getName());
		print(front.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible or gone view hides its whole subtree, even visible children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
