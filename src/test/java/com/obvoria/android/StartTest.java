package com.obvoria.android;

import static org.junit.Assert.assertEquals;

import android.app.ActivityThread;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The app's start: MainActivity on the home tab, filled from the backend stand-in. */
public class StartTest extends AppTestCase {

	/** On a phone's touch screen the home tab opens at its top, above the promotion grid. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void homeTabShowsFirstPromotionPage() throws Exception {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.refresh_view)).getChildAt(0).getScrollY());
	}
}
