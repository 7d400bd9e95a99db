/*
 * Exercises the member screens: leaving messages, login, registration, password recovery, the user
 * center, editing data, and the collection and message lists. Each test types into fields, clicks
 * buttons and waits for the toast that each outcome shows. The server keeps accounts and records
 * between requests, so tests that create records use names from unique to avoid clashing with
 * existing ones. post and reply talk to the server directly through HttpTask, either to set up
 * state or to check what a screen sent.
 */
package cn.jalmetia.eight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.EditUserInfoActivity;
import cn.jalmetia.eight.ui.FindPawActivity;
import cn.jalmetia.eight.ui.LoginActivity;
import cn.jalmetia.eight.ui.ProductDetailActivity;
import cn.jalmetia.eight.ui.RegisterActivity;
import cn.jalmetia.eight.ui.TabCollectionActivity;
import cn.jalmetia.eight.ui.TabHistoryMessageActivity;
import cn.jalmetia.eight.ui.TabLeaveMessageActivity;
import cn.jalmetia.eight.ui.TextActivity;
import cn.jalmetia.eight.ui.UserCenterActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

/** 任务 15–21：留言、登录、注册、找回密码、会员中心、修改资料、收藏与留言列表 */
public class MemberTest extends AppTestCase {

	/**
	 * Static, so it keeps counting across every test in this class, and two names made in the same
	 * nanosecond still differ.
	 */
	private static int serial;

	private String unique(String prefix) {
		// The nanosecond clock taken modulo one billion keeps at most nine digits, and the counter
		// is appended after it. So unique("user") gives the prefix, that number, then 0, and 1, 2
		// and so on for later calls.
		return prefix + System.nanoTime() % 1000000000L + (serial++);
	}

	private String str(int id) {
		return app().getString(id);
	}

	private void submit(Activity activity, int button, String toast) throws Exception {
		click(activity, button);
		awaitToast(toast);
	}

	private String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Sends the XML body to the path with no query parameters and parses the raw reply into a
	 * Response with Simple XML.
	 */
	private Response post(String path, String xml) throws Exception {
		return new Persister().read(Response.class, reply(path, null, xml));
	}

	private String reply(String path, String params, String xml) throws Exception {
		// A one-element array lets the anonymous handler pass the reply back to this method.
		final String[] reply = new String[1];
		// The handler runs on the main looper, so the reply is stored only while settle idles that
		// looper. settle fails after ten seconds if no reply arrives.
		new HttpTask(JalmetiaUtils.getInstance(app()).buildUrl(path, params), xml,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						reply[0] = (String) msg.obj;
					}
				}).start();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/**
	 * Returns once the list has an adapter or the empty view is showing, so it serves both filled
	 * and empty lists.
	 */
	private ListView loaded(final Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						|| activity.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	private String row(ListView list, int position) {
		// Rows here are maps, and the title is read from the adapter item itself rather than from
		// an inflated row view.
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("title").toString();
	}

	@Test
	public void leaveMessageIsSentAndClearedOrListedForMember() throws Exception {
		TabLeaveMessageActivity leave = start(TabLeaveMessageActivity.class);
		// Content made only of spaces must count as empty.
		type(leave, R.id.editText1, "  ");
		submit(leave, R.id.submitBtn, "留言内容不能为空，请重试");
		type(leave, R.id.editText1, "游客留言");
		type(leave, R.id.editText2, "13900000000");
		submit(leave, R.id.submitBtn, str(R.string.leave_message_success));
		assertEquals("", text(leave, R.id.editText1));
		assertEquals("", text(leave, R.id.editText2));

		String id = unique("m");
		login(id, unique("user"), "pwd123");
		final TabLeaveMessageActivity member = start(TabLeaveMessageActivity.class);
		String content = unique("会员留言");
		type(member, R.id.editText1, content);
		type(member, R.id.editText2, "13911112222");
		click(member, R.id.submitBtn);
		// For a member, success is shown by the started history screen, so the test waits for that
		// intent and then checks the toast.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(member).peekNextStartedActivity() != null;
			}
		});
		assertEquals(str(R.string.leave_message_success), ShadowToast.getTextOfLatestToast());
		// Reads the member's messages straight from the server to prove that the typed phone
		// number was sent as the contact.
		assertTrue(reply("msg/msgList.xml?", "memUserId=" + id, null).contains("<contact>13911112222</contact>"));
		Intent history = next(member);
		assertEquals(TabHistoryMessageActivity.class.getName(), screen(history));
		// The history screen is started with the exact intent the leave screen produced, so it
		// gets whatever extras that screen set.
		ListView list = loaded(start(TabHistoryMessageActivity.class, history));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(content, row(list, 0));
	}

	@Test
	public void loginStoresMemberAndOpensUserCenter() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_text, "zhangsan");
		type(login, R.id.user_paw_text, "123456");
		click(login, R.id.user_login_btn);
		// Login is finished once a member id is stored; before that, the id reads as an empty
		// string.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(PrefHelper.getUserId(app()));
			}
		});
		assertEquals("zhangsan", PrefHelper.getUserName(app()));
		// No stored preference value may equal the typed password.
		assertTrue(!PrefHelper.getPreference(app()).getAll().containsValue("123456"));
		// Email, phone, id and registration time come from the server's reply for this account,
		// not from the typed fields.
		assertEquals("zhangsan@example.com", PrefHelper.getUserEmail(app()));
		assertEquals("13800000001", PrefHelper.getUserPhone(app()));
		assertEquals("1", PrefHelper.getUserId(app()));
		assertEquals("2026-01-15", PrefHelper.getUserRegTime(app()));
		assertEquals(UserCenterActivity.class.getName(), screen(next(login)));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRejectsEmptyFieldsUnknownNameAndWrongPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Each step fixes the previous problem, so the checks fire in this order: empty name,
		// empty password, wrong password for a known name, then an unknown name.
		submit(login, R.id.user_login_btn, str(R.string.username_not_null));
		type(login, R.id.user_name_text, "zhangsan");
		submit(login, R.id.user_login_btn, str(R.string.paw_not_null));
		type(login, R.id.user_paw_text, "654321");
		submit(login, R.id.user_login_btn, str(R.string.user_paw_wrong));
		type(login, R.id.user_name_text, unique("nobody"));
		submit(login, R.id.user_login_btn, str(R.string.user_name_wrong));
		// No failed attempt may store the member.
		assertEquals("", PrefHelper.getUserName(app()));
	}

	private RegisterActivity register(String name, String pwd, String cpwd, String email) {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.user_reg_name_text, name);
		type(register, R.id.user_reg_paw_text, pwd);
		type(register, R.id.user_cpaw_text, cpwd);
		type(register, R.id.user_reg_email_text, email);
		return register;
	}

	@Test
	public void registerStoresNewMemberAndFinishes() throws Exception {
		String name = unique("reg");
		RegisterActivity register = register(name, "abc123", "abc123", name + "@example.com");
		type(register, R.id.user_reg_phone_text, "13912345678");
		submit(register, R.id.user_reg_reg_btn, str(R.string.user_reg_success));
		assertEquals(name, PrefHelper.getUserName(app()));
		assertTrue(!PrefHelper.getPreference(app()).getAll().containsValue("abc123"));
		assertEquals(name + "@example.com", PrefHelper.getUserEmail(app()));
		assertEquals("13912345678", PrefHelper.getUserPhone(app()));
		// Ids 1 and 2 are the accounts the other tests log in as, so a newly registered member
		// must get a larger id.
		assertTrue(Integer.parseInt(PrefHelper.getUserId(app())) > 2);
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerChecksAgreementFieldsAndTakenNameOrEmail() throws Exception {
		// All four fields start empty and each step fills one more. This shows the checks run in
		// this order: agreement, name, password, password length, repeated password, email
		// presence, email format, taken name, then taken email.
		RegisterActivity register = register("", "", "", "");
		((CheckBox) register.findViewById(R.id.agree_content)).setChecked(false);
		submit(register, R.id.user_reg_reg_btn, "需先同意平台协议");
		((CheckBox) register.findViewById(R.id.agree_content)).setChecked(true);
		submit(register, R.id.user_reg_reg_btn, str(R.string.username_not_null));
		type(register, R.id.user_reg_name_text, "zhangsan");
		submit(register, R.id.user_reg_reg_btn, str(R.string.paw_not_null));
		type(register, R.id.user_reg_paw_text, "abc12");
		// Five characters is too short, while the six characters of the next value pass.
		submit(register, R.id.user_reg_reg_btn, str(R.string.paw_min_length));
		type(register, R.id.user_reg_paw_text, "abc123");
		submit(register, R.id.user_reg_reg_btn, str(R.string.paw_not_equal));
		type(register, R.id.user_cpaw_text, "abc123");
		submit(register, R.id.user_reg_reg_btn, str(R.string.user_email_input));
		type(register, R.id.user_reg_email_text, "bad.example.com");
		submit(register, R.id.user_reg_reg_btn, str(R.string.user_email_wrong));
		type(register, R.id.user_reg_email_text, unique("new") + "@example.com");
		// With a fresh email, the known name must be reported as taken. Swapping in a fresh name
		// and a known email then reports the email instead.
		submit(register, R.id.user_reg_reg_btn, str(R.string.user_name_exist));
		type(register, R.id.user_reg_name_text, unique("fresh"));
		type(register, R.id.user_reg_email_text, "zhangsan@example.com");
		submit(register, R.id.user_reg_reg_btn, str(R.string.user_email_exist));
		assertEquals("", PrefHelper.getUserName(app()));
		click(register, R.id.agree_txt);
		assertEquals(TextActivity.class.getName(), screen(next(register)));
	}

	@Test
	public void findPasswordTellsKnownEmailThatMailIsSent() throws Exception {
		FindPawActivity find = start(FindPawActivity.class);
		type(find, R.id.user_send_email_text, "zhangsan@example.com");
		submit(find, R.id.user_send_btn, str(R.string.user_send_success_info));
		assertTrue(find.isFinishing());
	}

	@Test
	public void findPasswordRejectsEmptyBadAndUnknownEmail() throws Exception {
		FindPawActivity find = start(FindPawActivity.class);
		submit(find, R.id.user_send_btn, str(R.string.user_email_input));
		type(find, R.id.user_send_email_text, "zhangsan#example.com");
		submit(find, R.id.user_send_btn, str(R.string.user_email_wrong));
		type(find, R.id.user_send_email_text, unique("nobody") + "@example.com");
		// An unknown but well-formed email is rejected, and the screen stays open.
		submit(find, R.id.user_send_btn, str(R.string.user_email_not_exist));
		assertTrue(!find.isFinishing());
	}

	@Test
	public void userCenterShowsMemberEntriesAndLogsOut() {
		// Preferences are filled directly, so the user center only has to display them.
		login("2", "lisi", "lisi2026");
		PrefHelper.setUserEmail(app(), "lisi@example.com");
		PrefHelper.setUserPhone(app(), "13800000002");
		PrefHelper.setUserRegTime(app(), "2026-02-20");
		UserCenterActivity center = start(UserCenterActivity.class);
		assertEquals("lisi", text(center, R.id.user_center_name));
		assertEquals("lisi@example.com", text(center, R.id.user_center_email));
		assertEquals("13800000002", text(center, R.id.user_center_phone));
		assertEquals("2026-02-20", text(center, R.id.user_center_regtime));
		click(center, R.id.user_center_edit_info);
		Intent edit = next(center);
		assertEquals(EditUserInfoActivity.class.getName(), screen(edit));
		// Edit type 4 opens the profile form and type 1 opens the password form; the same extra
		// name selects both.
		assertEquals(4, edit.getIntExtra("user_edit_type", 0));
		click(center, R.id.user_center_edit_paw);
		assertEquals(1, next(center).getIntExtra("user_edit_type", 0));
		click(center, R.id.user_center_collection);
		assertEquals(TabCollectionActivity.class.getName(), screen(next(center)));
		click(center, R.id.user_center_message);
		assertEquals(TabHistoryMessageActivity.class.getName(), screen(next(center)));

		// Logging out clears the stored name and id and swaps the member panel for the login entry
		// on the same screen.
		click(center, R.id.user_center_logout);
		assertEquals("", PrefHelper.getUserName(app()));
		assertEquals("", PrefHelper.getUserId(app()));
		assertEquals(View.GONE, center.findViewById(R.id.user_center_info).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_center_login).getVisibility());
		click(center, R.id.user_center_login);
		assertEquals(LoginActivity.class.getName(), screen(next(center)));
	}

	private EditUserInfoActivity edit(int type) {
		return start(EditUserInfoActivity.class,
				new Intent(app(), EditUserInfoActivity.class).putExtra("user_edit_type", type));
	}

	@Test
	public void editStoresDataAndPasswordAndReturnsResult() throws Exception {
		String name = unique("ed");
		// Registers a fresh member through the server, so the password change cannot affect
		// accounts that other tests use.
		String id = post("member/regist.xml?", "<member><name>" + name + "</name><pwd>abc123</pwd><email>"
				+ name + "@example.com</email><phone></phone></member>").getMember().getId();
		login(id, name, "abc123");
		EditUserInfoActivity info = edit(4);
		assertEquals(View.GONE, info.findViewById(R.id.user_password_container).getVisibility());
		type(info, R.id.user_edit_email_text, name + "@new.example.com");
		type(info, R.id.user_edit_phone_text, "13700000000");
		submit(info, R.id.user_info_submit_btn, str(R.string.edit_user_info_success));
		assertEquals(name + "@new.example.com", PrefHelper.getUserEmail(app()));
		assertEquals("13700000000", PrefHelper.getUserPhone(app()));
		// The result code equals the edit type that opened the screen: 4 here, and 1 for the
		// password form.
		assertEquals(4, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());

		EditUserInfoActivity paw = edit(1);
		type(paw, R.id.user_old_paw_text, "abc123");
		type(paw, R.id.user_new_paw_text, "xyz789");
		type(paw, R.id.user_c_paw_text, "xyz789");
		submit(paw, R.id.user_paw_submit_btn, str(R.string.edit_paw_success));
		assertEquals(1, shadowOf(paw).getResultCode());
		assertTrue(paw.isFinishing());
		// A new password form with the changed old password and a five-character new one must be
		// refused. The server login with the changed password then returns code 1, which shows the
		// first change took effect and the refused one did not replace it.
		paw = edit(1);
		type(paw, R.id.user_old_paw_text, "xyz789");
		type(paw, R.id.user_new_paw_text, "abc12");
		submit(paw, R.id.user_paw_submit_btn, str(R.string.paw_min_length));
		assertEquals(1, post("member/login.xml?", "<member><name>" + name
				+ "</name><pwd>xyz789</pwd></member>").getCode());
	}

	@Test
	public void editRejectsBadOrTakenEmailAndWrongOrShortOrUnrepeatedPassword() throws Exception {
		login("2", "lisi", "lisi2026");
		EditUserInfoActivity info = edit(4);
		type(info, R.id.user_edit_email_text, "lisi.example.com");
		submit(info, R.id.user_info_submit_btn, str(R.string.user_email_wrong));
		// A well-formed email that another account already holds must be refused, and the form
		// stays open.
		type(info, R.id.user_edit_email_text, "zhangsan@example.com");
		submit(info, R.id.user_info_submit_btn, str(R.string.user_email_exist));
		assertTrue(!info.isFinishing());

		EditUserInfoActivity paw = edit(1);
		type(paw, R.id.user_old_paw_text, "wrong1");
		// A wrong old password is reported while the new-password fields are still empty, so this
		// check comes first.
		submit(paw, R.id.user_paw_submit_btn, str(R.string.old_paw_not_equal));
		type(paw, R.id.user_old_paw_text, "lisi2026");
		type(paw, R.id.user_new_paw_text, "abc12");
		submit(paw, R.id.user_paw_submit_btn, str(R.string.paw_min_length));
		type(paw, R.id.user_new_paw_text, "abc123");
		type(paw, R.id.user_c_paw_text, "abc124");
		submit(paw, R.id.user_paw_submit_btn, str(R.string.paw_not_equal));
		assertTrue(!paw.isFinishing());
	}

	@Test
	public void findPasswordAndEditSayWhenTheServerCannotBeReached() throws Exception {
		serverDown();
		FindPawActivity find = start(FindPawActivity.class);
		type(find, R.id.user_send_email_text, "zhangsan@example.com");
		// Password recovery with the server unreachable must show the poor-network toast and leave
		// no progress dialog open.
		submit(find, R.id.user_send_btn, "网络状态不佳，请重试");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		login("2", "lisi", "lisi2026");
		EditUserInfoActivity info = edit(4);
		type(info, R.id.user_edit_email_text, "lisi2@example.com");
		click(info, R.id.user_info_submit_btn);
		// The latest dialog is taken right after the click, while the save is pending. The test
		// waits for it to close before reading the toast.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertEquals("网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectionsListMemberItemsAndOpenDetail() throws Exception {
		String user = unique("c");
		login(user, unique("user"), "pwd123");
		// The collection record is created on the server for a fresh user, so the list holds
		// exactly that one item.
		assertEquals(1, post("collects/addcollect.xml?", "<collect><userId>" + user
				+ "</userId><siteId>18177</siteId><dataType>2</dataType><title>智能音箱X1</title><id>201</id></collect>")
				.getCode());
		TabCollectionActivity collection = start(TabCollectionActivity.class);
		ListView list = loaded(collection);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("智能音箱X1", row(list, 0));
		// Tapping the row opens the product detail screen for the collected item's id.
		list.performItemClick(null, 0, 0);
		Intent detail = next(collection);
		assertEquals(ProductDetailActivity.class.getName(), screen(detail));
		assertEquals("201", detail.getStringExtra("id"));

		// The same fresh user has sent no messages, so the history list must show its empty view.
		TabHistoryMessageActivity history = start(TabHistoryMessageActivity.class);
		loaded(history);
		assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
	}
}
