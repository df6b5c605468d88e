package com.obvoria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obvoria.android.util.HttpParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.ShopServer;

/** Starts the backend stand-in once per JVM and gives the device an id, as a phone has. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String DEVICE = "866000000000001";
	private static int accounts = 0;
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
	}

	/** Idles the main looper until the condition holds, letting background work finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Opens a fresh account on the stand-in and logs it in as LoginActivity does. */
	protected static String login(ShopServer server) throws Exception {
		String phone = "1390000" + String.format("%04d", ++accounts);
		server.account(phone, "secret1");
		Map<String, String> form = new HashMap<String, String>();
		form.put("cellphone", phone);
		form.put("password", "secret1");
		JSONObject answer = new JSONObject(HttpParams.submintDataByHttpClientDoPost(form,
				"http://passport.shop.example/intf/loginAjax.jsp"));
		MainApplication.putData(answer.getString("md5Value"), phone);
		return phone;
	}
}
