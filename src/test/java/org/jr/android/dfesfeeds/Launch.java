/*
 * Builds the home screen as the launcher would, runs each service that the screen asked to start,
 * waits for the downloads and prints the five button labels.
 */
package org.jr.android.dfesfeeds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone does and prints the home screen's labels. Run by the README's start
 * command; mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		AppTestBase.restartApp();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the pending service starts and takes each one through onCreate and
		// onStartCommand.
		for (Intent i = shadowOf(home.getApplication()).getNextStartedService(); i != null; i = shadowOf(home.getApplication()).getNextStartedService()) {
			Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
		}
		AppTestBase.settle();
		for (int id : new int[] { R.id.alertsImageButton, R.id.ratingsImageButton, R.id.bansImageButton, R.id.mediaImageButton, R.id.mapImageButton }) {
			System.out.println(((Button) home.findViewById(id)).getText());
		}
	}
}
