package com.meltezo.videoearn;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInServer;
import backend.StandInServer.User;

import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Invitation;
import com.meltezo.videoearn.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 13 (invite tab), 14 (apprentices), 16 (bind phone task), 17 (invite code task); red bag WARN/EXCEED. */
@RunWith(AppRunner.class)
public class InviteTest {

    private final StandInServer server = StandInServer.shared();
    private MainActivity main;

    private View v(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void tap(int id) {
        v(id).performClick();
        Screen.run(50);
    }

    private void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    /** Home's invite tab, as a guest or as the stored user u. */
    private void inviteTab(User u) {
        if (u != null) App.ownerInfo().update(u.id, u.ticket, u.mobile, true);
        main = Screen.start();
        Screen.until(App::online);
        Screen.run(2100);
        Screen.click("邀请赚钱");
        Screen.until(() -> Screen.shows("填写邀请码"));
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void pull(View root) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(find(root, SwipeRefreshLayout.class))).onRefresh();
    }

    private int rewardColor(String title) {
        ViewGroup tasks = (ViewGroup) v(R.id.home_invite_tasks);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View row = tasks.getChildAt(i);
            if (Screen.texts(row).get(0).startsWith(title)) {
                return ((TextView) row.findViewById(R.id.home_invite_task_reward)).getCurrentTextColor();
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void inviteTabShowsTasksAndOpensTheRedBag() throws Exception {
        inviteTab(null);
        User me = server.user(App.userId());
        assertEquals("1", text(R.id.home_invite_redbag_count));
        assertEquals("0", text(R.id.home_invite_prentice_count));
        assertTrue(Screen.shows("收徒累积收益(元)\n0.00"));
        assertEquals(Color.parseColor("#FE9526"), rewardColor("绑定手机"));
        tap(R.id.home_invite_wallet);
        Screen.until(() -> Screen.shows("恭喜发财，大吉大利"));
        main.getFragmentManager().registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
            public void onFragmentViewCreated(android.app.FragmentManager fm, android.app.Fragment f, View v, android.os.Bundle b) { System.out.println("DBG created " + f + " " + android.os.SystemClock.uptimeMillis()); }
            public void onFragmentViewDestroyed(android.app.FragmentManager fm, android.app.Fragment f) { System.out.println("DBG destroyed " + f + " " + android.os.SystemClock.uptimeMillis()); }
        }, true);
        tap(R.id.redbag_open);
        for (int i = 0; i < 40; i++) { Screen.run(50); if (i % 10 == 9) { ViewGroup c = main.findViewById(android.R.id.content); System.out.println("DBG " + i + " " + main.getFragmentManager().getFragments()); for (int k = 0; k < c.getChildCount(); k++) System.out.println("DBG child " + c.getChildAt(k) + " " + c.getChildAt(k).getVisibility() + " " + Screen.texts(c.getChildAt(k))); } }
        Screen.until(() -> Screen.shows("100\n金币"));
        assertTrue(Screen.shows("恭喜!\n新人红包"));
        assertEquals(100, me.gold);
        assertTrue(me.redBags.isEmpty());
        Screen.run(3100);
        assertFalse(Screen.shows("金币\n"));
        assertEquals(View.GONE, v(R.id.home_invite_wallet_container).getVisibility());
        me.prenticeCredit = 250;
        pull(main.getWindow().getDecorView());
        Screen.until(() -> Screen.shows("收徒累积收益(元)\n2.50"));
    }

    @Test
    public void exceededBagStaysAndWarnedBagAsksToLogIn() {
        inviteTab(null);
        User me = server.user(App.userId());
        me.guestEarnings = server.guestLimit;
        tap(R.id.home_invite_wallet);
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("您的收入已达到上限，无法继续\n累计，请登录"));
        assertEquals(1, me.redBags.size());
        assertEquals("1", text(R.id.home_invite_redbag_count));
        me.guestEarnings = server.guestWarnAt - 1;
        tap(R.id.home_invite_wallet);
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("100\n金币"));
        assertFalse(Screen.shows("请尽快登录"));
        Screen.run(3100);
        assertTrue(Screen.shows("请尽快登录，否则您的收入达到\n上限后将无法累计"));
        assertTrue(me.redBags.isEmpty());
    }
}
