/*
 * Checks that starting the application under Robolectric runs MainApplication's setup, leaving its
 * request queue, both image loaders and preferences ready.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainApplicationTest extends AppTestCase {

	@Test
	public void onCreateSetsUpLoadersAndPreferences() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		assertNotNull(MainApplication.queue);
		assertNotNull(MainApplication.volleyImageLoader);
		assertTrue(MainApplication.imageLoader.isInited());
		assertNotNull(MainApplication.preference);
		// cookieID starts empty before any login.
		assertEquals("", MainApplication.cookieID);
	}
}
