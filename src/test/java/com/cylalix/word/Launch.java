/*
 * A runner rather than a check. It starts Main and idles the main looper every 20 ms, with no time
 * limit, until the grid is visible. It then prints each tile's index, title and description on one
 * line, with newlines turned into spaces, and finally tears Main down.
 */
package com.cylalix.word;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher does, in Robolectric, and prints the home screen's tiles:
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		GridView grid = controller.get().findViewById(R.id.main);
		while (grid.getVisibility() != View.VISIBLE) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each tile is built fresh from the adapter instead of read from the grid's children,
			// so tiles off screen print too.
			View tile = grid.getAdapter().getView(i, null, grid);
			System.out.println(i + " " + ((TextView) tile.findViewById(R.id.title)).getText() + ": "
					+ ((TextView) tile.findViewById(R.id.desc)).getText().toString().replace('\n', ' '));
		}
		controller.pause().stop().destroy();
	}
}
