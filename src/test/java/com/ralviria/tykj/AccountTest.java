/*
 * Drives the register and reset-password screens under Robolectric against a ServiceStub that
 * setUp starts for each test and tearDown stops, then checks both what the user sees (toasts,
 * confirm dialogs, the code button) and the accounts the stub's state holds. The static helpers
 * are reused by other test classes: type fills a field, click clears the toast record and then
 * clicks and idles the main looper, await polls a condition, and confirm waits for a dialog
 * message and presses its ok button. Because click resets ShadowToast first, a later toast check
 * sees only what that click produced.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralviria.stub.ServiceState;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.ui.RegisterActivity;
import com.ralviria.tykj.ui.ResetPasswordActivity;
import com.ralviria.tykj.util.LocalStorageUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and reset password against the service stand-in (login, re-login, logout: AccountLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * PASS has 8 characters with both letters and digits, so it passes every check in the
	 * registerChecksInputInOrder table, which rejects shorter, digit-only and letter-only
	 * passwords.
	 */
	static final String TEL = "13800001111", PASS = "abc12345";
	private ServiceStub stub;

	@Before
	public void setUp() throws Exception {
		// The stub is kept so tests can read and seed stub.state; the matching stop is the static
		// call in tearDown.
		stub = ServiceStub.start();
	}

	@After
	public void tearDown() {
		ServiceStub.stop();
	}

	/** Idles the main looper until done (the SOAP calls run on background threads), at most 10 s. */
	static void await(Callable<Boolean> done) throws Exception {
		// The deadline is fixed once, so the whole wait, not each pass, is capped at 10000 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers anything the background calls posted to the main thread before
			// done is evaluated.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// The condition is checked before this assert, so a condition met on the last pass
			// still succeeds; the 20 ms sleep gives other threads time to move.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void awaitToast(String text) throws Exception {
		// Written as text.equals(...) so that when no toast has been shown yet (latest text null)
		// the check is simply false.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a ConfirmUtil alert with this message, then clicks its ok button. */
	static void confirm(String msg) throws Exception {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog may be absent, or of a kind without the message view, so both are
			// null-checked before the text is compared.
			TextView t = d == null ? null : d.findViewById(R.id.confirm_dialog_msg);
			return d != null && d.isShowing() && t != null && msg.equals(t.getText().toString());
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// A confirm dialog shows either the two-button ok or the single ok; whichever is visible
		// is pressed.
		int ok = d.findViewById(R.id.confirm_dialog_ok).getVisibility() == View.VISIBLE
				? R.id.confirm_dialog_ok : R.id.confirm_dialog_ok_single;
		d.findViewById(ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Resetting first means getTextOfLatestToast afterwards reports only this click's toast,
		// or null if it showed none.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume so its views are ready; a
		// null intent is passed by tests with no extras.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity a = start(RegisterActivity.class, null);
		type(a, R.id.edit_account_resetpass, TEL);
		// Requesting a code with an account typed makes the app call the stub, which answers with
		// the confirm below; after it the button stays disabled with the 60 s countdown text.
		click(a, R.id.btn_passkey);
		confirm("验证码已经发送到您手机上请查收！");
		TextView codeButton = a.findViewById(R.id.btn_passkey);
		assertFalse(codeButton.isEnabled());
		assertEquals("60s后重新获取", codeButton.getText().toString());

		type(a, R.id.edit_pass_first, PASS);
		type(a, R.id.edit_pass_again, PASS);
		// smsCode reads the code the stub issued for TEL, so the test types exactly what was sent.
		type(a, R.id.edit_passkey, stub.state.smsCode(TEL));
		click(a, R.id.btn_resetpass);
		confirm("注册成功！");
		assertTrue(a.isFinishing());
		assertEquals(PASS, stub.state.accounts.get(TEL).password);
	}

	@Test
	public void registerChecksInputInOrder() throws Exception {
		RegisterActivity a = start(RegisterActivity.class, null);
		// With no account typed, the toast is already there after click's idle, so no await is
		// needed; the check comes before any service call.
		click(a, R.id.btn_passkey);
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		// Each row is account, first password, second password, code, expected toast. Every row
		// clears the fault of the row before it, so the table shows the order of the checks: the
		// first failing one is reported. For example "abc1234" is 7 characters and gets the length
		// message before its characters are looked at; "abc1234$" has 8 but contains '$', outside
		// the allowed set.
		String[][] cases = {
				{ "", "", "", "", "请输入帐号" },
				{ TEL, "", "", "", "新密码不能为空！" },
				{ TEL, "abc1234", "", "", "密码长度不少于8个字符！" },
				{ TEL, "abc1234$", "", "", "密码含有非法字符，特殊字符允许包括（,.~!@#%*()?）11种特殊符号！" },
				{ TEL, "12345678", "", "", "密码必须包含数字和字母！" },
				{ TEL, "abcdefgh", "", "", "密码必须包含数字和字母！" },
				{ TEL, "!@#%*()?", "", "", "密码必须包含数字和字母！" },
				{ TEL, PASS, "", "", "第二次输入的新密码不能为空！" },
				{ TEL, PASS, "abc12346", "", "第二次输入的密码与第一次输入的密码不匹配！" },
				{ TEL, PASS, PASS, "", "验证码不能为空！" } };
		for (String[] c : cases) {
			type(a, R.id.edit_account_resetpass, c[0]);
			type(a, R.id.edit_pass_first, c[1]);
			type(a, R.id.edit_pass_again, c[2]);
			type(a, R.id.edit_passkey, c[3]);
			click(a, R.id.btn_resetpass);
			// The first password is the assert message, so a failure names the row.
			assertEquals(c[1], c[4], ShadowToast.getTextOfLatestToast());
		}
		// No row got as far as creating an account.
		assertTrue(stub.state.accounts.isEmpty());
	}

	@Test
	public void registerServerRefusals() throws Exception {
		// With TEL already registered, the code request is refused.
		stub.state.addAccount(TEL, PASS);
		RegisterActivity a = start(RegisterActivity.class, null);
		type(a, R.id.edit_account_resetpass, TEL);
		click(a, R.id.btn_passkey);
		awaitToast("帐号已存在！");
		type(a, R.id.edit_account_resetpass, "1234");
		click(a, R.id.btn_passkey);
		awaitToast("获取验证码失败！");

		type(a, R.id.edit_pass_first, PASS);
		type(a, R.id.edit_pass_again, PASS);
		// From here only the account changes between the register requests: "1234", then the
		// existing TEL, then an unregistered number with a code the stub never issued, each giving
		// its own refusal.
		type(a, R.id.edit_passkey, "123456");
		click(a, R.id.btn_resetpass);
		awaitToast("该用户无法开通该业务！");
		type(a, R.id.edit_account_resetpass, TEL);
		click(a, R.id.btn_resetpass);
		awaitToast("用户已经注册！");
		type(a, R.id.edit_account_resetpass, "13800002222");
		click(a, R.id.btn_resetpass);
		awaitToast("短信验证码错误！");
		assertNull(stub.state.accounts.get("13800002222"));
	}

	@Test
	public void resetPasswordUnlocksAccount() throws Exception {
		ServiceState.Account acc = stub.state.addAccount(TEL, "old12345");
		// MAX_FAILURES failed logins leave the account locked; the remembered login and Windows
		// fields start with the old password so the test can see them replaced.
		acc.failures = ServiceState.MAX_FAILURES;
		LocalStorageUtil.setItem(RuntimeEnvironment.getApplication(), "remberLoginId", TEL);
		LocalStorageUtil.setItem(RuntimeEnvironment.getApplication(), "remberPassword", "old12345");
		Windows.account = TEL;
		Windows.password = "old12345";
		// The login screen is built before the reset and kept as a controller so it can be brought
		// back in front afterwards.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// The account comes in through the "account" extra, so nothing is typed into an account
		// field here.
		ResetPasswordActivity a = start(ResetPasswordActivity.class, new Intent().putExtra("account", TEL));
		click(a, R.id.btn_passkey);
		awaitToast("验证码已经发送到您手机上请查收！");
		type(a, R.id.edit_pass_first, PASS);
		type(a, R.id.edit_pass_again, PASS);
		type(a, R.id.edit_passkey, stub.state.smsCode(TEL));
		click(a, R.id.btn_resetpass);
		awaitToast("密码重置成功！");
		assertTrue(a.isFinishing());
		assertEquals(PASS, acc.password);
		// The reset also clears the failure count, unlocking the account.
		assertEquals(0, acc.failures);
		// the new password is the one remembered: the login screen (back there, or new) fills it in, a re-login sends it
		login.pause().stop().restart().start().resume();
		assertEquals(PASS, ((TextView) login.get().findViewById(R.id.edit_pass)).getText().toString());
		assertEquals(PASS, ((TextView) start(LoginActivity.class, null).findViewById(R.id.edit_pass)).getText().toString());
		assertEquals(PASS, Windows.password);
	}
}
