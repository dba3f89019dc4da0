/*
 * Tests the members tab ThirdActivity and the screens it leads to: choosing departments for an
 * invitation, inviting a member, listing a department's members and moving one to another
 * department with Edit_People. Helpers create departments through the API and read back their ids,
 * start the tab once its list has a given count, open a department by tapping its row, and render
 * a member row as "name number". The tests end on the backend's tables, request counts and, for an
 * invitation, the texted code signing the member in on Main.
 */
package com.jaldanor.inspect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.FifthLevel.MemberInDp;
import com.jaldanor.inspect.ForthLevel.ChooseDP;
import com.jaldanor.inspect.ForthLevel.Edit_People;
import com.jaldanor.inspect.ForthLevel.InviteMember;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The members tab, started on its own (it is also a tab of TabChange). */
public class ThirdActivityTest extends AppTest {
    /**
     * Set by each test that calls department() or api() with it; before that it is null, and
     * string concatenation would send "null".
     */
    private String query;

    private String department(String name, String desc) throws Exception {
        api("Userapi/editdepart?" + query + "&depart_name=" + name + "&depart_desc=" + desc);
        JSONObject list = api("Userapi/getdepartlist?" + query);
        // The new department's id is taken from the last entry of the list, so this relies on the
        // list keeping creation order.
        return list.getJSONArray("data").getJSONObject(list.getJSONArray("data").length() - 1).getString("id");
    }

    private ThirdActivity tab(int departments) {
        ThirdActivity tab = start(ThirdActivity.class);
        ListView list = tab.findViewById(R.id.list_department_manage);
        // The department list loads on its own, so the tab is handed back only once it holds the
        // given count.
        waitFor("the departments", () -> list.getAdapter().getCount() == departments);
        return tab;
    }

    // Opens the department at the position, as a tap on its row does.
    private MemberInDp members(ThirdActivity tab, int position) {
        ((ListView) tab.findViewById(R.id.list_department_manage)).performItemClick(null, position, position);
        // A tap on a row starts MemberInDp, which follow then starts.
        return follow(MemberInDp.class);
    }

    private InviteMember invitePage(String department) {
        // Starts InviteMember directly with "sendid" holding one department id, the same extra
        // ChooseDP passes.
        return start(InviteMember.class, new Intent(app, InviteMember.class)
                .putStringArrayListExtra("sendid", new ArrayList<>(Arrays.asList(department))));
    }

    private String row(ListView list, int position) {
        // A null convertView builds a fresh row on each call, so the text comes from the adapter's
        // data rather than from laid-out rows.
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.num)).getText();
    }

    @Test
    public void publisherInvitesAMemberIntoAChosenDepartment() throws Exception {
        signedInPublisher("13800000001");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        department("巡检一部", "东线");
        String repair = department("维修部", "抢修");
        ThirdActivity tab = tab(2);

        click(tab, R.id.invite);
        ChooseDP choose = follow(ChooseDP.class);
        ListView departments = choose.findViewById(R.id.list_bedp);
        waitFor("the check list", () -> departments.getAdapter().getCount() == 2);
        // Row 1 is 维修部, the second department created; checking only it makes ChooseDP pass just
        // its id.
        CheckBox check = departments.getAdapter().getView(1, null, departments).findViewById(R.id.check);
        assertEquals("维修部", check.getText().toString());
        check.performClick();
        click(choose, R.id.next);
        InviteMember invite = follow(InviteMember.class);
        assertEquals(Arrays.asList(repair), invite.getIntent().getStringArrayListExtra("sendid"));

        type(invite, R.id.invite_name, "张三");
        // Ten digits are refused with the digit-count toast, and the save goes through with
        // eleven.
        type(invite, R.id.invite_pho, "1390000000");
        click(invite, R.id.save);
        waitForToast("手机号位数错误");
        type(invite, R.id.invite_pho, "13900000002");
        click(invite, R.id.save);
        waitFor("the invitation", () -> ReflectionHelpers.getField(invite, "ja") != null);
        // Advancing the main looper by 500 ms lets delayed work on it run; only then does the
        // screen finish once the member is bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the member's department", invite::isFinishing);

        // Row 1 is 维修部, the department the member was bound to.
        MemberInDp members = members(tab, 1);
        ListView people = members.findViewById(R.id.listmidp);
        waitFor("the member", () -> people.getAdapter().getCount() == 1);
        assertEquals("张三 13900000002", row(people, 0));

        String code = textedCode("13900000002");
        // Clearing preferences signs the publisher out, so Main offers invite-code entry instead
        // of going to the tabs.
        app.getSharedPreferences("dzh", 0).edit().clear().commit();
        Main main = start(Main.class);
        waitFor("a location fix", () -> Main.mlocation != null);
        type(main, R.id.bp_et, code);
        click(main, R.id.bp_invitee);
        follow(LoginActivityexecu.class);
        // The uid stored after sign-in must be the resid the invitation returned, so the invited
        // user is the one signed in.
        assertPref("uid", ReflectionHelpers.getField(invite, "resid"));
    }

    // Without departments the stand-in answers a search with no rows at all: the tab shows none.
    @Test
    public void searchWithoutDepartmentsFindsNone() throws Exception {
        signedInPublisher("13800000001");
        ThirdActivity tab = tab(0);
        // Clearing the static field and waiting for it to be set again ties the wait to the answer
        // of this search.
        ReflectionHelpers.setStaticField(ThirdActivity.class, "jm", null);
        type(tab, R.id.search, "维修");
        waitFor("the search answered", () -> ReflectionHelpers.getStaticField(ThirdActivity.class, "jm") != null);
        assertEquals(0, ((ListView) tab.findViewById(R.id.list_department_manage)).getAdapter().getCount());
    }

    @Test
    public void tabShowsDepartmentsWithTheirPeopleAndPublisherEditsOne() throws Exception {
        signedInPublisher("13800000001");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String patrol = department("巡检一部", "东线");
        department("维修部", "抢修");
        String member = api("Userapi/requestuser?" + query + "&nickname=li&mobile=13900000003").getString("resid");
        // Binds the member li to 巡检一部, so that department lists one person and 维修部 none.
        api("Userapi/editdepartbyuid?" + query + "&departid=" + patrol + "&userid=" + member);
        ThirdActivity tab = tab(2);

        MemberInDp members = members(tab, 0);
        assertEquals("巡检一部", text(members, R.id.title));
        ListView people = members.findViewById(R.id.listmidp);
        waitFor("the member", () -> people.getAdapter().getCount() == 1);
        assertEquals("li 13900000003", row(people, 0));
        people.performItemClick(null, 0, 0);
        Edit_People edit = follow(Edit_People.class);
        assertEquals("li", text(edit, R.id.edit_name));
        assertEquals("巡检一部", text(edit, R.id.edit_department));

        type(edit, R.id.edit_name, "");
        click(edit, R.id.save);
        waitForToast("请先编辑员工名称后再保存");
        type(edit, R.id.edit_name, "李四");
        EditText picker = edit.findViewById(R.id.edit_department);
        // The screen builds its department list on a thread of its own.
        waitFor("the department list", () -> ReflectionHelpers.getField(edit, "listPopupWindowDepart") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "listPopupWindowDepart"), "mItemClickListener") != null);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right edge opens the department popup, as in the plan
        // editor.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() - 1, 1, 0));
        ListPopupWindow popup = ReflectionHelpers.getField(edit, "listPopupWindowDepart");
        assertTrue(popup.isShowing());
        // Position 1 is 维修部, so saving moves the member there.
        popup.performItemClick(1);
        assertEquals("维修部", picker.getText().toString());
        // The save waits for the list thread to end, so no late list load runs while it is made.
        waitFor("the list's thread to end", () -> !runsCodeOf(Edit_People.class));
        click(edit, R.id.save);
        waitForToast("绑定成功");
        assertTrue(edit.isFinishing());

        // Searched by part of its name, the one row shown opens that department.
        type(tab, R.id.search, "维修");
        ListView departments = tab.findViewById(R.id.list_department_manage);
        waitFor("the department found", () -> departments.getAdapter().getCount() == 1);
        MemberInDp repair = members(tab, 0);
        assertEquals("维修部", text(repair, R.id.title));
        ListView moved = repair.findViewById(R.id.listmidp);
        waitFor("the member in the new department", () -> moved.getAdapter().getCount() == 1);
        assertEquals("李四 13900000003", row(moved, 0));
    }

    // An invitation the server refuses (the session ran out) is told, binds nobody and keeps the
    // screen; a fresh screen whose answer comes after half a second still binds the member.
    @Test
    public void refusedInvitationStaysOpenAndALateAnswerStillBinds() throws Exception {
        signedInPublisher("13800000001");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String repair = department("维修部", "抢修");
        String sign = pref("sign");
        // A sign of "0" makes the server refuse the invitation; the real sign is put back before
        // the second screen.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        InviteMember refused = invitePage(repair);
        type(refused, R.id.invite_pho, "13900000002");
        click(refused, R.id.save);
        waitForToast("邀请失败");
        assertFalse(refused.isFinishing());
        // No binding request was served, so the refused invitation bound nobody.
        assertEquals(0, served("Userapi/editdepartbyuid"));

        app.getSharedPreferences("dzh", 0).edit().putString("sign", sign).commit();
        InviteMember invite = invitePage(repair);
        type(invite, R.id.invite_name, "张三");
        type(invite, R.id.invite_pho, "13900000002");
        click(invite, R.id.save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the member's department", invite::isFinishing);
        // Only the second invitation bound a member, leaving one row in departuser.
        assertEquals(1, backend.table("departuser").size());
    }

    // Before the company has a department the picker opens nothing, and a save the server
    // refuses (no department chosen) is told and keeps the screen.
    @Test
    public void memberEditWithoutADepartmentIsRefusedAndStaysOpen() throws Exception {
        signedInPublisher("13800000001");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String member = api("Userapi/requestuser?" + query + "&nickname=li&mobile=13900000003").getString("resid");
        // Started in edit mode with an empty department name and the member's id, so no department
        // is chosen.
        Edit_People edit = start(Edit_People.class, new Intent(app, Edit_People.class).putExtra("Tag", ThirdActivity.EditTag)
                .putExtra("nick_name", "li").putExtra("mobile", "13900000003").putExtra("deaprt_name", "").putExtra("id", member));
        // The one department request returns nothing, so the popup is never built and the touch
        // leaves it null.
        waitFor("the department list", () -> served("Userapi/getdepartlist") == 1);
        EditText picker = edit.findViewById(R.id.edit_department);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() - 1, 1, 0));
        assertNull(ReflectionHelpers.getField(edit, "listPopupWindowDepart"));
        click(edit, R.id.save);
        waitForToast("绑定失败");
        assertFalse(edit.isFinishing());
    }
}
