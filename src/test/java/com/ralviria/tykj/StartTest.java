/*
 * Robolectric tests of where the launcher leads. Each test builds MainActivity and reads the
 * activities it asked to start from Robolectric's shadow, which queues every started intent. It
 * then builds those screens from their intents and clicks their buttons. The first test checks
 * that the guide is shown once: a second launch in the same test goes straight to the welcome
 * screen.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.LoginWelcomeActivity;
import com.ralviria.tykj.ui.RegisterActivity;
import com.ralviria.tykj.ui.ShowGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent launch() {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
		// next one started; the guide intent comes first on a first launch.
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guideOnceOverTheWelcomeThenWelcome() {
		// The shadow is kept here rather than using launch(), because both intents the launcher
		// starts are read from it in turn.
		ShadowActivity launcher = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		Intent first = launcher.getNextStartedActivity();
		assertEquals(ShowGuideActivity.class.getName(), first.getComponent().getClassName());
		// under the guide: the login screen's back leads there, to 注册
		assertEquals(LoginWelcomeActivity.class.getName(), launcher.getNextStartedActivity().getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(ShowGuideActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The false argument jumps to the last page without scrolling, so the enter button is
		// clicked with the pager where a reader who paged through would leave it.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		guide.findViewById(R.id.btn_enter).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide));

		// This is a fresh MainActivity, so its first intent being the welcome screen shows that
		// going through the guide changed what later launches show.
		assertEquals(LoginWelcomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void welcomeButtonsOpenLoginAndRegister() {
		// Each launch() builds a new MainActivity. The guide is set up with one launch's intent,
		// and the welcome screen with the intent of a second launch.
		Robolectric.buildActivity(ShowGuideActivity.class, launch()).setup();
		Activity welcome = Robolectric.buildActivity(LoginWelcomeActivity.class, launch()).setup().get();
		welcome.findViewById(R.id.btn_login_welcome).performClick();
		assertEquals(LoginActivity.class.getName(), next(welcome));
		// The welcome activity is still usable after the first click. Robolectric only records the
		// start, and next() takes the register intent that came after the login one.
		welcome.findViewById(R.id.btn_register_welcome).performClick();
		assertEquals(RegisterActivity.class.getName(), next(welcome));
	}
}
