package com.obvoria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoria.android.util.HttpParams;
import com.obvoria.android.util.HttpUtil_;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
		setOnline(true);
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

	/** Drags a finger over the view by dy pixels, as a pull down (dy > 0) or up (dy < 0). */
	protected static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** No network: the device reports none, and requests to the stand-in fail. */
	protected static void setOnline(boolean online) throws Exception {
		ShopServer.start().down = !online;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			System.setProperty("http.proxyPort", "80");
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
			System.setProperty("http.proxyPort", "9");
		}
	}

	/** Live Volley dispatcher threads: each request queue that is started runs five. */
	protected static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The product as the stand-in's product_info.jsp gives it. */
	protected static JSONObject product(int productId) throws Exception {
		return new JSONObject(HttpUtil_.get("http://www.shop.example/intf/app/product_info.jsp?productId=" + productId));
	}

	/** Calls a shop endpoint for the logged-in user, as test set-up. */
	protected static JSONObject api(String pathAndQuery) throws Exception {
		return new JSONObject(HttpUtil_.get("http://www.shop.example/intf/app/" + pathAndQuery
				+ "&md5Value=" + MainApplication.cookieID));
	}

	/** The first view under root that shows this text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
