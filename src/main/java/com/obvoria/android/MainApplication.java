/*
 * Sets up process-wide shared objects at startup and keeps the login state in public static
 * fields. onCreate builds a Volley request queue with a bitmap cache, configures the Universal
 * Image Loader singleton and its display options, then calls initShare. initShare opens the
 * private preferences file and, when a saved cookie exists, starts a background check of it
 * against a remote endpoint. cookieID and accountName mirror the stored values: putData and
 * clearData write to both places, and the check task refreshes them through initData on success.
 */
package com.obvoria.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obvoria.android.imageCache.BitmapCache;
import com.obvoria.android.util.HttpUtil_;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {
	public static RequestQueue queue;
	public static BitmapCache cache;
	public static DisplayImageOptions options;
	public static com.android.volley.toolbox.ImageLoader volleyImageLoader;
	public static SharedPreferences preference;
	/**
	 * This shared editor is used by the static helpers and is set only in initShare, so putData
	 * and clearData need onCreate to have run.
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * An empty string means logged out; MainActivity treats null or empty as needing a login.
	 */
	public static String cookieID="";
	public static String accountName = "";
	public static ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Volley.newRequestQueue(this);
		cache = new BitmapCache();
		imageLoader = ImageLoader.getInstance();
		// The configuration must be applied through init before the loader is used to display
		// images.
		initImageLoader(this);
		volleyImageLoader = new com.android.volley.toolbox.ImageLoader(queue,
				cache);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).
				// 设置图片的解码类型
				build();
		initShare();
	}

	public void initShare() {
		// Login state starts empty on each launch and is set only by a successful cookie check or
		// a putData call.
		cookieID = "";
		accountName = "";
		preference = getSharedPreferences("obvoria",
				Context.MODE_PRIVATE);
		editor = preference.edit();
		try {
			String cookieValue = preference.getString("cookieID", "");
			// With no saved cookie, no request is made and the user stays logged out.
			if (!cookieValue.equals("")) {
				String connect = "http://passport.shop.example/intf/recognizeCookie.jsp"
						+ "?md5Value=" + cookieValue;
				MainApplication.LoginCheckTask task = new LoginCheckTask();
				task.execute(connect);
			}
		} catch (Exception e) {
		}
	}

	public static void putData(String md5Value, String name) {
		cookieID = md5Value;
		accountName = name;
		editor.putString("cookieID", md5Value);
		editor.putString("accountName", name);
		editor.commit();
	}

	public static void clearData() {
		cookieID = "";
		accountName = "";
		editor.putString("cookieID", "");
		editor.putString("accountName", "");
		editor.commit();
	}

	/**
	 * Called after a successful check: the name comes from the server response, while the cookie
	 * is read back from preferences as it was already stored.
	 */
	public void initData(String name) {
		accountName = name;
		cookieID = preference.getString("cookieID", "");
		editor.putString("accountName", name);
		editor.commit();
	}

	public void initImageLoader(Context context) {
		// The loader uses thread priority 2, runs the newest task first, names disc files by MD5
		// hash, and keeps a weakly held memory cache of 1048576 bytes (1024×1024) and a disc cache
		// of 5242880 bytes (5×1024×1024).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().memoryCache(new WeakMemoryCache())
				.memoryCacheSize(1048576).discCacheSize(5242880).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * These fields hold the parsed response for onPostExecute, which reads only result_ and
	 * accountName_.
	 */
	class LoginCheckTask extends AsyncTask<String, Void, Integer> {
		int result_;
		String accountName_;
		int accountId_;
		String nickname_;
		String cellphone_;
		String email_;
		int status_;

		@Override
		protected Integer doInBackground(String... params) {
			String connect = params[0];
			String getResult = HttpUtil_.get(connect);
			// A missing or empty response ends the task with result_ still 0, so no login state is
			// set.
			if (getResult == null || getResult.equals("")) {
				return null;
			}
			try {
				JSONObject object = new JSONObject(getResult);
				result_ = object.getInt("result");
				Log.v("111111", result_+"");
				// The info object is read only when result is 1; a parse failure is printed and
				// the task still completes.
				if (result_ == 1) {

					JSONObject jsonObject = object.getJSONObject("info");
					Log.v("111111", jsonObject+"");
					accountName_ = jsonObject.getString("accountName");
					accountId_ = jsonObject.getInt("accountId");
					nickname_ = jsonObject.getString("nickname");
					cellphone_ = jsonObject.getString("cellphone");
					email_ = jsonObject.getString("email");
					status_ = jsonObject.getInt("status");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The decision uses the result_ field set in doInBackground, not the returned value;
			// onPostExecute runs on the main thread.
			if (result_ == 1) {
				initData(accountName_);
			}

		}

	}
}
