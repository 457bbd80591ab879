/*
 * Robolectric tests for PeopledetailAct, which is built with a userid extra and loads that person
 * from a JobServer serving DATA. The tests check the profile fields shown, that the avatar is
 * saved into the screen's album and that a path-like image name is not, and that the screen
 * survives a failed download. They also check that contacting the person requires a login first,
 * that the contact dialog's buttons dial, text or cancel, and that chat opens only for a person
 * found on the server.
 */
package com.example.rockstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.example.rockstone.TestServer.text;
import static com.example.rockstone.TestServer.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PeopledetailActTest {
	/**
	 * User 1 fills every profile field and has days 0, so the registration date is today. User 2's
	 * image name points one folder up, from the album toward its parent.
	 */
	static final String DATA = "{'users': [{'id': '1', 'mobile': '13800000001', 'cname': '张三', 'csex': '男', 'cheight': '175',"
			+ "'cweight': '65', 'hometown': '长沙', 'ceducation': '大专', 'cexperience': '3年', 'declaration': '踏实',"
			+ "'jobstatus': '在职', 'skillslabel': '收银', 'jobintention': '店长', 'userheadimg': 'head1.jpg', 'days': 0},"
			+ "{'id': '2', 'mobile': '139', 'cname': '李四', 'userheadimg': '../head1.jpg'}]}";

	Activity activity;

	void open(String userid) throws Exception {
		TestServer.start(DATA);
		// open restarts the server each time, but login preferences already written stay in place.
		activity = Robolectric.buildActivity(PeopledetailAct.class, new Intent().putExtra("userid", userid)).setup().get();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	@Test
	public void showsThePersonAndSavesTheAvatar() throws Exception {
		File saved = new File(TestServer.album(PeopledetailAct.class), "head1.jpg");
		saved.delete();
		open("1");
		assertEquals("张三", text(activity, R.id.tv_username));
		// One line is built from csex, cheight and cweight.
		assertEquals("男, 身高175cm,体重65kg", text(activity, R.id.tv_userInfo));
		assertEquals("长沙", text(activity, R.id.tv_country));
		assertEquals("大专", text(activity, R.id.tv_ceducation));
		assertEquals("3年", text(activity, R.id.tv_experience));
		assertEquals(LocalDate.now().toString(), text(activity, R.id.tv_regist_date));
		assertEquals("踏实", text(activity, R.id.tv_declaration));
		assertEquals("在职", text(activity, R.id.tv_jobstatus));
		assertEquals("收银", text(activity, R.id.tv_skill_tag));
		assertEquals("店长", text(activity, R.id.tv_jobintention));
		assertEquals("13800000001", text(activity, R.id.tv_phonenum));
		assertTrue(saved.exists());
		assertTrue(((ImageView) activity.findViewById(R.id.userheadimg)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void headImageNameLeavingTheAlbumIsRefused() throws Exception {
		// outside is where the head image would land if the album path were joined with the '../'
		// name.
		File outside = new File(TestServer.album(PeopledetailAct.class).getParentFile(), "head1.jpg");
		outside.delete();
		open("2");
		assertEquals("李四", text(activity, R.id.tv_username));
		// The JobServer keeps only the last part of a name, so it still returns head1.jpg for
		// '../head1.jpg'. Refusing the name is left to the screen, which must neither write the
		// file nor show it.
		assertFalse(outside.exists());
		assertFalse(((ImageView) activity.findViewById(R.id.userheadimg)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void failedAvatarDownloadStillShowsThePerson() throws Exception {
		TestServer.startProfileOnly("{'cname': '张三', 'userheadimg': 'gone.jpg'}");
		activity = Robolectric.buildActivity(PeopledetailAct.class, new Intent().putExtra("userid", "1")).setup().get();
		assertEquals("张三", text(activity, R.id.tv_username));
	}

	@Test
	public void contactWhenLoggedOutOpensLoginFirst() throws Exception {
		open("1");
		activity.findViewById(R.id.call_tv).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(101, request.requestCode);
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((TextView) login.findViewById(R.id.et_mobile)).setText("139");
		login.findViewById(R.id.btn_login).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		activity.findViewById(R.id.call_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After login, the dialog shows the viewed user's phone.
		assertEquals("13800000001", text(dialog.getWindow().getDecorView(), R.id.tv_joblinkphone));
	}

	@Test
	public void callDialogDialsTextsAndCancels() throws Exception {
		TestServer.login("2", "139");
		open("1");
		activity.findViewById(R.id.call_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_call).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("tel:13800000001", intent.getDataString());
		dialog.findViewById(R.id.tv_message).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:13800000001", intent.getDataString());
		dialog.findViewById(R.id.ly_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void chatOpensChatScreenOnlyWithAUserid() throws Exception {
		TestServer.login("2", "139");
		open("1");
		activity.findViewById(R.id.IM_iv).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.example.rockstone.chatActivity.ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("chatType", 0));
		// The chat id is "c" followed by the person's mobile.
		assertEquals("c13800000001", intent.getStringExtra("userId"));
		// An empty userid matches no user, so the profile call answers "0" and chat is refused
		// with a toast.
		open("");
		activity.findViewById(R.id.IM_iv).performClick();
		assertEquals("该联系人暂未开通在线聊天功能，请选择其他联系方式",
				toast());
	}
}
