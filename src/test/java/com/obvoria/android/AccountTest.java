/*
 * Drives the account screens under Robolectric against the base class's server. Results are
 * checked through toasts, started intents, MainApplication's cookieID and preferences, and the
 * server's own record of captchas, SMS codes and accounts. The screens finish their network work
 * asynchronously, so most checks poll with waitUntil instead of asserting at once.
 * setOnline(false) forces the network-failure path, and each test switches it back on before it
 * ends.
 */
package com.obvoria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoria.android.activity.About_Activity;
import com.obvoria.android.activity.AddressManagerActivity;
import com.obvoria.android.activity.LoginActivity;
import com.obvoria.android.activity.MyOrder_Activity;
import com.obvoria.android.activity.My_CollectActivity;
import com.obvoria.android.activity.Re_Password_Activity;
import com.obvoria.android.activity.RegisterActivity;
import com.obvoria.android.activity.Setting_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Login, register, password reset, the "me" tab, settings and staying logged in. */
public class AccountTest extends AppTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void toastShown(String text) throws Exception {
		// The check polls because the toast appears only after the screen's background request
		// returns. Only the latest toast is compared, so a later toast hides an earlier one.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through LoginActivity and returns it. */
	private LoginActivity loginScreen(String phone, String password) throws Exception {
		// setup takes the activity through create, start and resume, so the screen is fully shown
		// before any typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		// The method returns without waiting; callers wait for finishing or for a toast
		// themselves.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private MainActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.me_layout).performClick();
		// Idling the main looper runs the work posted by the tab switch before the caller looks up
		// views.
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	@Test
	public void loginFromMeTabShowsAccount() throws Exception {
		MainActivity main = meTab();
		main.findViewById(R.id.login).performClick();
		// The me tab starts login for a result. The intent is kept so that result code 2 can be
		// delivered back by hand later, because Robolectric does not route results between
		// activities.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		LoginActivity login = loginScreen("13800000000", "123456");
		waitUntil(login::isFinishing);
		// On success the login screen finishes with result code 2, the same code the me tab is
		// given below.
		assertEquals(2, shadowOf(login).getResultCode());
		// A successful login sets a non-empty session token and saves it in preferences together
		// with the phone number.
		assertNotEquals("", MainApplication.cookieID);
		assertEquals(MainApplication.cookieID, MainApplication.preference.getString("cookieID", ""));
		assertEquals("13800000000", MainApplication.preference.getString("accountName", ""));

		// Delivering result 2 makes the me tab show the account name and hide the login entry.
		shadowOf(main).receiveResult(intent, 2, null);
		TextView name = (TextView) main.findViewById(R.id.user_name);
		assertEquals("13800000000", name.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		ImageView head = (ImageView) main.findViewById(R.id.head_image);
		// The head image loads asynchronously, so the test waits until its drawable is a
		// BitmapDrawable.
		waitUntil(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void wrongPasswordKeepsLoginScreen() throws Exception {
		LoginActivity login = loginScreen("13800000000", "wrong!");
		// A wrong password shows the error toast, leaves the screen open and keeps the token
		// empty.
		toastShown("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", MainApplication.cookieID);
	}

	@Test
	public void registerWithCaptchaAndSmsCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ImageView captchaImage = (ImageView) register.findViewById(R.id.reg_imageCode);
		waitUntil(() -> captchaImage.getDrawable() != null);
		// This is the server's current captcha. The refresh button must make the server issue a
		// different one.
		String first = server.captcha();
		register.findViewById(R.id.reg_getImageOther).performClick();
		waitUntil(() -> !server.captcha().equals(first));

		type(register, R.id.reg_phone_num, "13811112222");
		// A wrong image code must be rejected before the server holds any SMS code for the number.
		type(register, R.id.reg_Imagecode, "wrong");
		register.findViewById(R.id.reg_code_click).performClick();
		toastShown("图片验证码错误");
		assertNull(server.smsCode("13811112222"));

		type(register, R.id.reg_Imagecode, server.captcha());
		register.findViewById(R.id.reg_code_click).performClick();
		toastShown("验证码已发送");
		type(register, R.id.reg_password, "newpass1");
		// The chosen code always differs from the real one: 111111 when the real code is 000000,
		// and 000000 otherwise.
		type(register, R.id.reg_code, "000000".equals(server.smsCode("13811112222")) ? "111111" : "000000");
		register.findViewById(R.id.reg_click).performClick();
		toastShown("短信验证码错误");

		type(register, R.id.reg_code, server.smsCode("13811112222"));
		register.findViewById(R.id.reg_click).performClick();
		toastShown("注册成功");
		// After registration the screen starts the login screen, and logging in with the new
		// password then succeeds.
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		LoginActivity login = loginScreen("13811112222", "newpass1");
		waitUntil(login::isFinishing);
	}

	@Test
	public void registerChecksFieldsBeforeSending() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The comma makes the number invalid. The missing fields are then reported in turn: phone,
		// then a password under six characters, then the SMS code. These toasts appear
		// synchronously, so they are asserted directly.
		type(register, R.id.reg_phone_num, "18,12345678");
		register.findViewById(R.id.reg_click).performClick();
		assertEquals("请输入合法手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_phone_num, "17722223333");
		type(register, R.id.reg_password, "abc");
		register.findViewById(R.id.reg_click).performClick();
		assertEquals("密码不能小于6位以上字符", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_password, "abcdef");
		register.findViewById(R.id.reg_click).performClick();
		assertEquals("手机验证码不能为空", ShadowToast.getTextOfLatestToast());
		// After a pause and an idle, the latest toast is still the local one, so no request
		// produced a new toast.
		Thread.sleep(300);
		shadowOf(register.getMainLooper()).idle();
		assertEquals("手机验证码不能为空", ShadowToast.getTextOfLatestToast());
		// No account was created, so logging in with these details is refused.
		assertFalse(loginScreenAccepts("17722223333", "abcdef"));

		// Offline, both submitting and requesting a code show the network toast. The reset between
		// them makes sure the second toast is a new one.
		setOnline(false);
		type(register, R.id.reg_code, "123456");
		register.findViewById(R.id.reg_click).performClick();
		toastShown("网络不佳哦~");
		ShadowToast.reset();
		type(register, R.id.reg_Imagecode, "1234");
		register.findViewById(R.id.reg_code_click).performClick();
		toastShown("网络不佳哦~");
		setOnline(true);
	}

	/**
	 * Reports whether the login screen accepted the credentials. Old toasts are cleared first, any
	 * new toast marks the answer as arrived, and a finishing screen means acceptance.
	 */
	private boolean loginScreenAccepts(String phone, String password) throws Exception {
		ShadowToast.reset();
		LoginActivity login = loginScreen(phone, password);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return login.isFinishing();
	}

	@Test
	public void passwordResetFromSettings() throws Exception {
		// The account is created on the server directly, so the reset starts from a known
		// password.
		server.account("17733334444", "oldpass1");
		Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class).setup().get();
		settings.findViewById(R.id.update_password).performClick();
		// Settings opens the reset screen with a plain startActivity, and that intent is used to
		// build the screen.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		Re_Password_Activity reset = Robolectric.buildActivity(Re_Password_Activity.class, intent).setup().get();
		ImageView captchaImage = (ImageView) reset.findViewById(R.id.imageCode);
		waitUntil(() -> captchaImage.getDrawable() != null);
		type(reset, R.id.exit_phoneNum, "17733334444");
		type(reset, R.id.exit_getimageNum, server.captcha());
		// Offline, the code request fails with the network toast; back online, the same button
		// sends a code.
		setOnline(false);
		reset.findViewById(R.id.txt_getCode).performClick();
		toastShown("网络不佳哦~");
		setOnline(true);
		reset.findViewById(R.id.txt_getCode).performClick();
		toastShown("验证码已发送");
		String code = server.smsCode("17733334444");
		// A wrong code is chosen the same way as in the registration test.
		type(reset, R.id.edit_writeCode, "000000".equals(code) ? "111111" : "000000");
		type(reset, R.id.edit_password, "newpass2");
		// Mismatched passwords are caught on the device with an immediate toast, and the screen
		// stays open.
		type(reset, R.id.edit_passwordOk, "newpass3");
		reset.findViewById(R.id.re_passwod_finish).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		// With matching passwords but a wrong code the server refuses and the screen stays open;
		// offline the network toast shows instead.
		type(reset, R.id.edit_passwordOk, "newpass2");
		reset.findViewById(R.id.re_passwod_finish).performClick();
		toastShown("验证码错误或密码不一致");
		assertFalse(reset.isFinishing());
		setOnline(false);
		reset.findViewById(R.id.re_passwod_finish).performClick();
		toastShown("网络不佳哦~");
		setOnline(true);
		assertFalse(reset.isFinishing());

		// With the correct code the screen finishes, and afterwards only the new password logs in.
		type(reset, R.id.edit_writeCode, code);
		reset.findViewById(R.id.re_passwod_finish).performClick();
		toastShown("密码修改成功");
		assertTrue(reset.isFinishing());
		assertFalse(loginScreenAccepts("17733334444", "oldpass1"));
		assertTrue(loginScreenAccepts("17733334444", "newpass2"));
	}

	@Test
	public void savedSessionIsValidatedAtStart() throws Exception {
		// Running onCreate again clears cookieID at once and restores it only after the server
		// confirms the saved token.
		login(server);
		String token = MainApplication.cookieID;
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		assertEquals("", MainApplication.cookieID);
		waitUntil(() -> token.equals(MainApplication.cookieID));

		// A saved token the server does not know is refused, so cookieID is still empty after the
		// wait.
		MainApplication.preference.edit().putString("cookieID", "unknown-token").commit();
		app.onCreate();
		Thread.sleep(500);
		shadowOf(app.getMainLooper()).idle();
		assertEquals("", MainApplication.cookieID);
	}

	@Test
	public void meTabEntriesNeedLogin() throws Exception {
		// These are the six entries in order: four order entries, then address_manager, then
		// my_collection.
		int[] entries = { R.id.my_order, R.id.waitting_pay, R.id.waitting_export, R.id.waitting_import,
				R.id.address_manager, R.id.my_collection };
		MainActivity main = meTab();
		for (int entry : entries) {
			main.findViewById(entry).performClick();
			// While logged out, every entry leads to the login screen.
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		login(server);
		// Status extras for the four order entries: empty for my_order, then 5, 2 and 3 for
		// waitting_pay, waitting_export and waitting_import.
		String[] status = { "", "5", "2", "3" };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent intent = nextStarted();
			// Index 4 is address_manager and index 5 is my_collection.
			if (i < 4) {
				assertEquals(MyOrder_Activity.class.getName(), intent.getComponent().getClassName());
				assertEquals(status[i], intent.getStringExtra("status"));
			} else {
				assertEquals(i == 4 ? AddressManagerActivity.class.getName() : My_CollectActivity.class.getName(),
						intent.getComponent().getClassName());
			}
		}
		main.findViewById(R.id.setting).performClick();
		assertEquals(Setting_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsCacheLogoutAndAbout() throws Exception {
		login(server);
		// A 2048-byte file in the cache directory makes the shown size non-zero. Clearing the
		// cache must delete the file and show 0KB.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class).setup().get();
		TextView size = (TextView) settings.findViewById(R.id.mTvCacheSize);
		assertNotEquals("0KB", size.getText().toString());
		settings.findViewById(R.id.clear_cache).performClick();
		assertEquals("0KB", size.getText().toString());
		assertFalse(cached.exists());

		settings.findViewById(R.id.about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		About_Activity aboutScreen = Robolectric.buildActivity(About_Activity.class, about).setup().get();
		WebView web = (WebView) aboutScreen.findViewById(R.id.webView_about);
		assertNotNull(shadowOf(web).getLastLoadedUrl());
		// The about screen's WebView must have loaded a URL ending in the about page path.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/intf/app/about.jsp"));

		// The setting_back control is expected to log out: the screen finishes, the token clears,
		// a toast confirms, and the me tab shows login and register again.
		settings.findViewById(R.id.setting_back).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("", MainApplication.cookieID);
		toastShown("退出成功");
		MainActivity main = meTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.register).getVisibility());
	}
}
