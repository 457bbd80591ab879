/*
 * Robolectric tests of the MySubcribes screen, which lists the stored user's subscriptions. Each
 * open stores a login, starts TestServer with DATA and builds a new activity, so the list reflects
 * server state at that moment. User 1 has two subscriptions and a full profile, user 2 lacks most
 * profile fields, and user 3 has five subscriptions. The tests check the row texts and the confirm
 * dialog before a delete. They also check the editor launch for an existing row and for a new one,
 * the five-entry limit and profile check that come before adding, and the back button.
 */
package com.example.rockstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.example.rockstone.TestServer.text;
import static com.example.rockstone.TestServer.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MySubcribesTest {
	/**
	 * The seven profile fields; user 2 has only cname and csex, which is what sends its add tap to
	 * the profile dialog.
	 */
	static final String FULL = "'cname': 'a', 'csex': 'b', 'cheight': 'c', 'cweight': 'd', 'hometown': 'e', 'ceducation': 'f', 'cexperience': 'g'";
	/**
	 * Salary "3000;5000" is expected to show as "3000-5000元/月". User 3's five bare subscriptions
	 * reach the limit.
	 */
	static final String DATA = "{'users': [{'id': '1', " + FULL + "}, {'id': '2', 'cname': 'a', 'csex': 'b'}, {'id': '3', " + FULL + "}],"
			+ "'subscriptions': [{'id': '11', 'cuserid': '1', 'subjob': '店长', 'salary': '3000;5000', 'address': '福田', 'subaddtype': '1', 'welfare': '包吃住'},"
			+ "{'id': '12', 'cuserid': '1', 'subjob': '厨师', 'salary': '4000;6000', 'address': '南山', 'subaddtype': '1', 'welfare': '双休'},"
			+ "{'id': '31', 'cuserid': '3'}, {'id': '32', 'cuserid': '3'}, {'id': '33', 'cuserid': '3'}, {'id': '34', 'cuserid': '3'}, {'id': '35', 'cuserid': '3'}]}";

	Activity activity;

	void open(String cuserid) throws Exception {
		// The login is stored before the activity is built, so the screen sees this cuserid from
		// its first load.
		TestServer.login(cuserid, "");
		TestServer.start(DATA);
		activity = Robolectric.buildActivity(MySubcribes.class).setup().get();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	ListAdapter list() {
		return ((ListView) activity.findViewById(R.id.subscribelist)).getAdapter();
	}

	View row(int position) {
		// Builds a fresh row view from the adapter each time, so it reflects the adapter's current
		// data.
		return list().getView(position, null, (ListView) activity.findViewById(R.id.subscribelist));
	}

	void add() {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the add control by its visible text 添加订阅 instead of by an id, then clicks the
		// first match.
		activity.getWindow().getDecorView().findViewsWithText(found, "添加订阅", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void listsTheStoredUsersSubscriptions() throws Exception {
		open("1");
		assertEquals(2, list().getCount());
		assertEquals("店长", text(row(0), R.id.tv_positon));
		assertEquals("3000-5000元/月", text(row(0), R.id.tv_salary));
		assertEquals("包吃住", text(row(0), R.id.tv_welfare));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		open("1");
		row(0).findViewById(R.id.img_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除本条记录", text(ask.getWindow().getDecorView(), R.id.messContent));
		// No must keep both rows and toast 取消删除.
		ask.findViewById(R.id.noBtn).performClick();
		assertEquals("取消删除", toast());
		assertEquals(2, list().getCount());
		row(0).findViewById(R.id.img_delete).performClick();
		// Yes removes row 0 (店长); the server count confirms the deletion there too, and 厨师 moves
		// to the first row.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		assertEquals("删除成功", toast());
		assertEquals(1, list().getCount());
		assertEquals("厨师", text(row(0), R.id.tv_positon));
		assertEquals(1, new MyWebServiceHelper().getSubcribeAllCount("1"));
	}

	@Test
	public void rowOpensEditorAndListReloadsOnReturn() throws Exception {
		open("1");
		// Row 1 holds subscription 12; its id goes to the editor as the CharSequence extra
		// operation, with request 222.
		row(1).findViewById(R.id.rl_sub_detail).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AddMySubcribe.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("12", request.intent.getCharSequenceExtra("operation").toString());
		assertEquals(222, request.requestCode);
		// Deleting 11 on the server before the RESULT_OK answer shows that the list reloads on
		// return: one row remains.
		new MyWebServiceHelper().deleteSubcribeCondtion("11");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(1, list().getCount());
	}

	@Test
	public void addChecksTheLimitAndTheProfile() throws Exception {
		// Each open in this test starts TestServer again and builds a new activity for another
		// user.
		open("3");
		add();
		// User 3 already has five subscriptions, so adding is refused with a toast.
		assertEquals("订阅条件不能超过五条", toast());

		open("2");
		add();
		// User 2's incomplete profile brings up a dialog whose yes opens PerfectinfoAct.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
		assertEquals(PerfectinfoAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		open("1");
		add();
		// User 1 passes both checks, so AddMySubcribe is started for result 222 with its cuserid.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AddMySubcribe.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("1", request.intent.getStringExtra("cuserid"));
		assertEquals(222, request.requestCode);
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		open("1");
		activity.findViewById(R.id.gobackimg).performClick();
		// gobackimg must finish the screen.
		assertTrue(activity.isFinishing());
	}
}
