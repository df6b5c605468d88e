package com.obvoria.android;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: MainActivity on the home tab, filled from the backend stand-in. */
public class StartTest extends AppTestCase {

	@Test
	public void homeTabShowsFirstPromotionPage() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		assertEquals(12, grid.getAdapter().getCount());
	}
}
