/*
 * Robolectric tests that drive the login and my-info screens against a ServiceStub, started before
 * each test and stopped after it. Each test seeds accounts, sessions and flags in the stub's
 * state, or writes the static Windows login fields directly. It then checks toasts, dialogs,
 * started activities, the Windows fields and stored items. Because Windows is static, each test
 * sets the fields it depends on.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.PASS;
import static com.ralviria.tykj.AccountTest.TEL;
import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.awaitToast;
import static com.ralviria.tykj.AccountTest.click;
import static com.ralviria.tykj.AccountTest.confirm;
import static com.ralviria.tykj.AccountTest.start;
import static com.ralviria.tykj.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.stub.ServiceState;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.MyInfoActivity;
import com.ralviria.tykj.ui.ResetPasswordActivity;
import com.ralviria.tykj.util.LocalStorageUtil;
import com.ralviria.tykj.widget.dialog.DialogCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, re-login and logout against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/**
	 * A new stub is created per test; its state holds the accounts and sessions it answers from.
	 */
	private ServiceStub stub;

	@Before
	public void setUp() throws Exception {
		stub = ServiceStub.start();
	}

	@After
	public void tearDown() {
		ServiceStub.stop();
	}

	/**
	 * Polls until the next started activity is of cls, then consumes it with
	 * getNextStartedActivity so a later wait checks the activity after it.
	 */
	private static Intent awaitStarted(Activity a, Class<?> cls) throws Exception {
		await(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName());
		});
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Starts a new LoginActivity on every call, so repeated logins in one test each run on their
	 * own screen.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.edit_account, account);
		type(a, R.id.edit_pass, password);
		click(a, R.id.btn_loginIn);
		return a;
	}

	/**
	 * Puts the static Windows fields into a logged-in state with the given session, so
	 * MyInfoActivity starts as if login had happened.
	 */
	private void loggedIn(String session) {
		Windows.account = TEL;
		Windows.password = PASS;
		Windows.loginSession = session;
		Windows.aliasLoginName = TEL;
		Windows.mobile = TEL;
		Windows.userType = "1";
	}

	/** Waits for the DialogCommon the login screen shows. */
	private static Dialog commonDialog() throws Exception {
		// Both the type and isShowing are checked because the latest dialog can still be an
		// earlier, already dismissed one.
		await(() -> ShadowDialog.getLatestDialog() instanceof DialogCommon && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String tip(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv_tip)).getText().toString();
	}

	@Test
	public void loginOpensHomeAndRemembersAccount() throws Exception {
		// The alias is set only on the server side, so the later assertion proves the login reply
		// fills Windows.aliasLoginName.
		stub.state.addAccount(TEL, PASS).alias = "小王";
		LoginActivity a = login(TEL, PASS);
		awaitStarted(a, IndexActivity.class);
		assertTrue(a.isFinishing());
		assertEquals(TEL, stub.state.sessions.get(Windows.loginSession));
		assertEquals("小王", Windows.aliasLoginName);

		// A second login screen that comes up prefilled shows the account and password were
		// remembered.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals(TEL, ((TextView) again.findViewById(R.id.edit_account)).getText().toString());
		assertEquals(PASS, ((TextView) again.findViewById(R.id.edit_pass)).getText().toString());
	}

	@Test
	public void loginEmptyFieldsAndRefusals() throws Exception {
		// Empty fields are rejected before any request, so the toast is checked without waiting; a
		// blank " " password also counts as empty.
		login("", "x");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		login(TEL, " ");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

		login(TEL, PASS);
		awaitToast("用户名不存在！");
		// With the stub stopped, the same login ends in the timeout message.
		ServiceStub.stop();
		login(TEL, PASS);
		awaitToast(WebserviceURL.TimeOutMsg);
		stub = ServiceStub.start();

		ServiceState.Account acc = stub.state.addAccount(TEL, PASS);
		stub.state.minVersion = "99";
		login(TEL, PASS);
		awaitToast("客户端版本过低，请升级最新版本！");
		stub.state.minVersion = "0";
		acc.frozen = true;
		login(TEL, PASS);
		awaitToast("检测到您的账号在多个终端登录，存在被盗风险，系统已为您冻结，如需帮助请致电：4000000000");
		acc.frozen = false;
		acc.userType = "2";
		login(TEL, PASS);
		awaitToast("用户不存在！");
		// None of the refused logins stored the account.
		assertEquals("", LocalStorageUtil.getItem(RuntimeEnvironment.getApplication(), "remberLoginId"));
	}

	@Test
	public void wrongPasswordsCountDownThenLock() throws Exception {
		stub.state.addAccount(TEL, PASS);
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.edit_account, TEL);
		// Four wrong tries: two plain tips, then a countdown of 2 and then 1 tries left; the
		// password field is cleared each time.
		String[] tips = { "密码错误，请重新输入", "密码错误，请重新输入", "密码错误，您还可以尝试2次", "密码错误，您还可以尝试1次" };
		for (int i = 0; i < tips.length; i++) {
			type(a, R.id.edit_pass, "wrong123");
			click(a, R.id.btn_loginIn);
			Dialog d = commonDialog();
			assertEquals(tips[i], tip(d));
			assertEquals("", ((TextView) a.findViewById(R.id.edit_pass)).getText().toString());
			// Cancel retries on the first three tries; confirm on the fourth opens the reset
			// screen carrying the account.
			d.findViewById(i < 3 ? R.id.btn_cancel : R.id.btn_confirm).performClick(); // retry / forgot
		}
		assertEquals(TEL, awaitStarted(a, ResetPasswordActivity.class).getStringExtra("account"));

		// A fifth wrong try brings the locked dialog.
		type(a, R.id.edit_pass, "wrong123");
		click(a, R.id.btn_loginIn);
		Dialog locked = commonDialog();
		assertEquals(a.getString(R.string.login_account_locked), ((TextView) locked.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(a.getString(R.string.login_account_locked_next), tip(locked));
		locked.findViewById(R.id.btn_cancel).performClick(); // reset
		awaitStarted(a, ResetPasswordActivity.class);
		// Once locked, even the right password only shows the locked tip again.
		type(a, R.id.edit_pass, PASS);
		click(a, R.id.btn_loginIn);
		assertEquals(a.getString(R.string.login_account_locked_next), tip(commonDialog()));
	}

	@Test
	public void weakOrForcedPasswordLeadsToReset() throws Exception {
		// Logging in with 12345678 gets the weak-password prompt and leads to reset without
		// storing the account.
		ServiceState.Account acc = stub.state.addAccount(TEL, "12345678");
		LoginActivity a = login(TEL, "12345678");
		confirm("您的密码过于简单，为了您的账号安全，请修改密码！");
		assertEquals(TEL, awaitStarted(a, ResetPasswordActivity.class).getStringExtra("account"));
		assertEquals("", LocalStorageUtil.getItem(a, "remberLoginId"));

		acc.password = PASS;
		// A strong password with mustReset set gets the same prompt.
		acc.mustReset = true;
		a = login(TEL, PASS);
		confirm("您的密码过于简单，为了您的账号安全，请修改密码！");
		awaitStarted(a, ResetPasswordActivity.class);
	}

	// ---- my info: re-login and logout ----

	@Test
	public void reLoginAfterLoginElsewhere() throws Exception {
		stub.state.addAccount(TEL, PASS);
		loggedIn(stub.state.newSession(TEL));
		// The second session replaces the first, so the session held in Windows is stale.
		stub.state.newSession(TEL); // the same account logs in on another phone
		MyInfoActivity a = start(MyInfoActivity.class, null);
		EditText alias = a.findViewById(R.id.edit_aliasName);
		alias.requestFocus();
		alias.setText("小王");
		// Losing focus saves the alias. The stale session gets the re-login prompt, and confirming
		// logs in again with the stored credentials.
		alias.clearFocus();
		confirm("您的账户已在其他手机或平板上登录，请重新登录！");
		awaitToast("登录成功");
		assertEquals(TEL, stub.state.sessions.get(Windows.loginSession));

		// A second focus loss saves the alias again, now with the fresh session.
		alias.requestFocus();
		alias.clearFocus();
		awaitToast("登录昵称修改成功！");
		assertEquals("小王", stub.state.accounts.get(TEL).alias);
	}

	@Test
	public void failedReLoginReturnsToLogin() throws Exception {
		// The server password differs from the stored PASS, so the re-login triggered by the
		// expired session fails and the screen returns to login.
		stub.state.addAccount(TEL, "changed99");
		loggedIn("expired");
		MyInfoActivity a = start(MyInfoActivity.class, null);
		EditText tel = a.findViewById(R.id.edit_bind_tel);
		tel.requestFocus();
		tel.setText("13900000000");
		tel.clearFocus();
		confirm("您的账户已在其他手机或平板上登录，请重新登录！");
		awaitStarted(a, LoginActivity.class);
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		stub.state.addAccount(TEL, PASS);
		String session = stub.state.newSession(TEL);
		loggedIn(session);
		MyInfoActivity a = start(MyInfoActivity.class, null);
		click(a, R.id.rl_login_out);
		confirm("确定要退出登录？");
		awaitStarted(a, LoginActivity.class);
		assertTrue(a.isFinishing());
		// Logout sets the "logout" flag, clears the local session and removes the session from the
		// stub.
		assertEquals("1", LocalStorageUtil.getItem(a, "logout"));
		assertEquals("", Windows.loginSession);
		assertFalse(stub.state.sessions.containsKey(session));
	}
}
