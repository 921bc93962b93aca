/*
 * Drives the login, register, settings and account screens through Robolectric, with ForumServer
 * reset to its seed before each test. Each test checks toasts, MainApplication's login state and
 * what the screens show. Requests finish asynchronously, so any step after a server round trip
 * waits with waitFor on a condition such as the activity finishing or a toast's text. login is
 * shared by several tests: it opens the login screen, fills both fields and clicks submit, and
 * leaves the waiting to the caller.
 */
package cn.com.elrotor.bbs4android;

import static cn.com.elrotor.bbs4android.Steps.press;
import static cn.com.elrotor.bbs4android.Steps.toast;
import static cn.com.elrotor.bbs4android.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ForumServer;

/** Login, register, account (shown, logout, buy). */
@RunWith(AppTestRunner.class)
public class AccountTest {
	private MainApplication app;

	@Before
	public void setUp() {
		ForumServer.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the text directly, with no key or focus events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen, as the login rows and buttons of the app open it. */
	static UserLoginActivity login(String name, String password) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.user_login_username, name);
		type(a, R.id.user_login_password, password);
		a.findViewById(R.id.login_submit).performClick();
		return a;
	}

	@Test
	public void loginKeepsTokenAndUserAndGreets() {
		UserLoginActivity a = login("tester", "secret123");
		// login returns before the server answers, so the test waits for the screen to finish
		// before checking the stored state.
		waitFor(a::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(app.loggedin());
		assertEquals("tester", app.getUsername());
		// In the seed, tester's uid is "1", and it is kept in the "userid" preferences file.
		assertEquals("1", app.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("uid", null));
		// the hot topic tab greets the user
		TabHotTopicActivity hot = Robolectric.buildActivity(TabHotTopicActivity.class).setup().get();
		TextView hi = (TextView) hot.findViewById(R.id.toolbar_welcomeText);
		// The greeting is "hi," followed by the stored user name, and it must be visible.
		assertEquals("hi,tester", hi.getText().toString());
		assertTrue(hi.isShown());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		// An empty field is refused before any request is made, so its toast is read without
		// waiting. The second check goes through the toolbar button, so both submit buttons are
		// covered.
		UserLoginActivity a = login("", "secret123");
		assertEquals("请输入用户名", toast());
		type(a, R.id.user_login_username, "tester");
		type(a, R.id.user_login_password, "");
		a.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("请输入密码", toast());

		type(a, R.id.user_login_password, "wrong");
		a.findViewById(R.id.login_submit).performClick();
		// A wrong password needs a server round trip, so the test waits for the toast. Afterwards
		// nothing is stored and the screen stays open.
		waitFor(() -> toast().contains("用户名或密码错误"));
		assertFalse(app.loggedin());
		assertNull(app.getUsername());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerChecksEachRule() {
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Each row holds a name, a password, an email and the expected toast. Name length is
		// counted in GB2312 bytes, two per Chinese character, so "张三" is 4 bytes and too short
		// while "张三丰" is 6 bytes and lets the password rule fire. A blank email of one space is
		// refused too.
		String[][] refused = {
				{ "abcd", "secret123", "a@b.cn", "用户名长度在5-15个字符" },
				{ "张三", "secret123", "a@b.cn", "用户名长度在5-15个字符" }, // 4 GB2312 bytes
				{ "abcdefghijklmnop", "secret123", "a@b.cn", "用户名长度在5-15个字符" },
				{ "张三丰", "12345", "a@b.cn", "密码长度在6-16个字符" }, // 6 bytes: name passes
				{ "abcde", "12345678901234567", "a@b.cn", "密码长度在6-16个字符" },
				{ "abcde", "123456", "not-a-mail", "请输入合法的email" },
				{ "abcde", "123456", " ", "请输入合法的email" } };
		for (String[] r : refused) {
			type(a, R.id.user_register_username, r[0]);
			type(a, R.id.user_register_password, r[1]);
			type(a, R.id.user_register_email, r[2]);
			a.findViewById(R.id.register_submit).performClick();
			// The assertion message names the row's inputs, so a failing row can be spotted.
			assertEquals(r[0] + "/" + r[1] + "/" + r[2], r[3], toast());
		}
		assertFalse(app.loggedin());

		// without the agreement ticked neither submit button works
		((CheckBox) a.findViewById(R.id.user_register_agree)).setChecked(false);
		// With the agreement unticked, both submit buttons are disabled. Ticking it enables them
		// again, though only the toolbar button is checked.
		assertFalse(a.findViewById(R.id.register_submit).isEnabled());
		assertFalse(a.findViewById(R.id.toolbar_submit).isEnabled());
		((CheckBox) a.findViewById(R.id.user_register_agree)).setChecked(true);
		assertTrue(a.findViewById(R.id.toolbar_submit).isEnabled());
	}

	@Test
	public void registerLogsIn() {
		// the login screen leads to registration
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.goto_register).performClick();
		// The register link starts the registration screen and finishes the login screen.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class, next).setup().get();
		// "新会员ab" is 3×2+2 = 8 bytes, which is inside the name rule. The email with surrounding
		// spaces is also accepted.
		type(a, R.id.user_register_username, "新会员ab");
		type(a, R.id.user_register_password, "pass1234");
		type(a, R.id.user_register_email, " new@forum.example ");
		a.findViewById(R.id.toolbar_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("注册成功", toast());
		assertTrue(app.loggedin());
		assertEquals("新会员ab", app.getUsername());

		// the name is taken now: the server's message is shown
		app.setAccessToken(null);
		a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(a, R.id.user_register_username, "新会员ab");
		type(a, R.id.user_register_password, "pass1234");
		type(a, R.id.user_register_email, "new@forum.example");
		a.findViewById(R.id.register_submit).performClick();
		waitFor(() -> toast().contains("该用户名已被注册"));
		assertFalse(app.loggedin());
	}

	@Test
	public void accountShowsUserBuysAndLogsOut() {
		waitFor(login("tester", "secret123")::isFinishing);
		// 30 peanuts bought earlier by uid 1
		app.getSharedPreferences("payUserId", Context.MODE_PRIVATE).edit().putInt("payCount1", 30).commit();

		// the settings tab shows the account row once logged in
		TabSettingActivity setting = Robolectric.buildActivity(TabSettingActivity.class).setup().get();
		setting.findViewById(R.id.tab_setting_AccountLayout).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		ActivityController<SysAccountActivity> c = Robolectric.buildActivity(SysAccountActivity.class, next).setup();
		SysAccountActivity a = c.get();
		TextView name = (TextView) a.findViewById(R.id.account_nickname);
		waitFor(() -> "tester".equals(name.getText().toString()));
		// seed: level 3, 120 peanuts, prestige 15; tester wrote the posts counted by the server
		String info = ((TextView) a.findViewById(R.id.account_info)).getText().toString();
		// 150 is the seed's 120 plus the 30 bought. The post count may be any number but 0.
		assertTrue(info, info.matches("花生:150 粒  等级:3 \n帖子:\\d+  威望:15 点"));
		assertFalse(info.contains("帖子:0 "));
		ImageView avatar = (ImageView) a.findViewById(R.id.account_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

		// peanuts bought meanwhile show on return
		app.getSharedPreferences("payUserId", Context.MODE_PRIVATE).edit().putInt("payCount1", 40).commit();
		a.findViewById(R.id.account_btn_buy).performClick();
		// The buy button only starts the payment activity, and the test does not run that
		// activity.
		assertEquals(WounipayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		assertTrue(((TextView) a.findViewById(R.id.account_info)).getText().toString().startsWith("花生:160 粒"));

		// logout asks first; cancel keeps the login
		a.findViewById(R.id.account_btn_logout).performClick();
		// The negative button keeps the login and the screen. The positive button clears the login
		// and the user name and finishes the screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.loggedin());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.account_btn_logout).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(app.loggedin());
		assertNull(app.getUsername());
		assertTrue(a.isFinishing());
	}
}
