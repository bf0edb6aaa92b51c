/*
 * Tests the nearby-designer list, a designer's profile, following a designer and booking one
 * against the test server. The location is set through MainApplication.geoLat and geoLng before
 * the list is launched, so the distances shown stay the same between runs. The private helpers
 * open a list, a profile or a booking screen and settle it. They also pick a date or a half-day
 * through its dialog and idle the main looper so the choice lands before the next step. Some tests
 * change the server's rows while holding its lock, or read a stored booking back from them.
 */
package com.home.softoutfit.discovery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.api.maps.DesignerListActivity;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.designer.DesignerInfoActivity;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.module.my.MyAttentionActivity;
import com.home.softoutfit.module.my.MyBookingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 附近的设计师 list, a designer's profile, following and booking a designer. */
public class DesignerJobsTest extends JobTestBase {

    private static String rows(Activity activity, int id) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Waits until the list has at least one child view, so callers never read the list before
        // its rows arrive.
        waitUntil(() -> list.getChildCount() > 0);
        return texts(list);
    }

    /**
     * The location is set before launch and matches the one the near-me test uses. There, the
     * first woman's row shows a distance of 0m.
     */
    private static Activity designerList() throws Exception {
        MainApplication.geoLat = 39.9050; // where 李婉清 works
        MainApplication.geoLng = 116.4020;
        Activity list = launch(DesignerListActivity.class);
        settle();
        return list;
    }

    private static DesignerInfoActivity profile(String designerId) throws Exception {
        // Opens the profile directly, with a designer id and a sex extra, without going through a
        // list row.
        DesignerInfoActivity info = launch(DesignerInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DesignerInfoActivity.class).putExtra("designer_id", designerId).putExtra("designer_sex", "1"));
        settle();
        return info;
    }

    private static Activity booking(DesignerInfoActivity info) throws Exception {
        click(info, R.id.tv_order_designer);
        Activity order = follow(info);
        // settle lets the booking screen load the designer's schedule. The offline case at the end
        // shows that without a schedule the date and time buttons do nothing.
        settle();
        return order;
    }

    /**
     * Formats today plus fromToday days as yyyy-MM-dd, the form the booking screen shows; for
     * example, 2 gives the day after tomorrow.
     */
    private static String day(int fromToday) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** Picks a day in the date dialog and confirms it. */
    private static void pickDate(Activity order, int fromToday) {
        click(order, R.id.ib_choose_date);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, fromToday);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.tv_sure_date_chooser).performClick();
        // Idling the looper applies the chosen date before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the time dialog of a half-day's start and confirms its default. */
    private static void pickHalfDay(Activity order, int startId) {
        click(order, startId);
        // Accepts whatever time the dialog has preselected.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_time_chooser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(final Activity order, String expectedToast) throws Exception {
        shadowOf(order).clickMenuItem(R.id.order_designer_commit);
        // Waits for exactly the given toast, which is either a success or a refusal, after the
        // commit menu item sends the booking.
        waitUntil(() -> expectedToast.equals(toast()));
    }

    @Test
    public void listsDesignersNearMeAndSearchesByName() throws Exception {
        login(OWNER, PASSWORD);
        MainApplication.geoLat = 39.9050;
        MainApplication.geoLng = 116.4020;
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_discovery);
        click(main, R.id.lly_discovery_nearbyDesigner);
        Activity map = follow(main);
        settle();
        click(map, R.id.tv_map_list);
        Activity list = follow(map);
        settle();
        String men = rows(list, R.id.recycleView_men_designer), women = rows(list, R.id.recycleView_women_designer);
        // The first page holds 10 men; the more-of-a-search test shows an 11th arriving with the
        // next page.
        assertEquals(10, ((RecyclerView) list.findViewById(R.id.recycleView_men_designer)).getAdapter().getItemCount());
        // Each row reads name, work years and distance. The designer at the set location shows 0m,
        // and the men shown are both 1.7km away.
        assertTrue(men, men.startsWith("李明轩\n(从业年限：8年)\n距离1.7km\n"));
        assertTrue(men.indexOf("王振华\n(从业年限：3年)\n距离1.7km") > 0);
        assertTrue(women, women.startsWith("李婉清\n(从业年限：8年)\n距离0m\n"));

        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("李", false);
        // Changing the query reloads both lists. The wait ends only when each list holds the
        // single match for that character.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recycleView_men_designer)).getAdapter().getItemCount() == 1
                && ((RecyclerView) list.findViewById(R.id.recycleView_women_designer)).getAdapter().getItemCount() == 1);
        assertTrue(rows(list, R.id.recycleView_women_designer).startsWith("李婉清\n"));
        ((RecyclerView) list.findViewById(R.id.recycleView_men_designer)).getChildAt(0).findViewById(R.id.rly_designer_detail).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DesignerInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The row click passes the designer's id as a string extra.
        assertEquals("16", opened.getStringExtra("designer_id"));

        // the row of certified 李明轩 shows the badge; the row again, for uncertified 王振华, does not
        RecyclerView menList = (RecyclerView) list.findViewById(R.id.recycleView_men_designer);
        // The second search reuses the same child view, so the null check proves the badge
        // background is cleared, not only set.
        assertNotNull(menList.getChildAt(0).findViewById(R.id.iv_designer_check).getBackground());
        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("王", false);
        waitUntil(() -> rows(list, R.id.recycleView_men_designer).startsWith("王振华\n"));
        assertNull(menList.getChildAt(0).findViewById(R.id.iv_designer_check).getBackground());
    }

    @Test
    public void moreOfASearchKeepsItsKeywordAndSpinsUntilItComes() throws Exception {
        Activity list = designerList();
        synchronized (server) { // all designers but the farthest man and woman get a common word in their names
            for (Map<String, Object> u : rowsOfServer("users")) {
                // role 1 marks designers. Skipping ids 23 and 6 leaves 11 matches per list: ten on
                // the first page and one that comes with the next.
                if ("1".equals(u.get("role")) && !"23".equals(u.get("id")) && !"6".equals(u.get("id"))) {
                    u.put("truename", u.get("truename") + "老师");
                }
            }
        }
        ((SearchView) list.findViewById(R.id.sv_search)).setQuery("老师", false);
        waitUntil(() -> rows(list, R.id.recycleView_men_designer).startsWith("李明轩老师\n")
                && rows(list, R.id.recycleView_women_designer).startsWith("李婉清老师\n"));
        // Each pair is a list and its bottom refresh view, tested one after the other.
        for (int[] page : new int[][] {{R.id.recycleView_men_designer, R.id.refreshBottom_men_designer},
                {R.id.recycleView_women_designer, R.id.refreshBottom_women_designer}}) {
            Object loader = list.findViewById(page[1]);
            synchronized (server) { // the next page is on its way
                pullUp(list, page[0], page[1]);
                // While the lock is held, the loader's mRefreshing field must already be true.
                assertTrue(ReflectionHelpers.<Boolean>getField(loader, "mRefreshing"));
            }
            waitUntil(() -> count(list, page[0]) > 10);
            settle();
            // After settle there are exactly 11 rows and mRefreshing is false again.
            assertEquals(11, count(list, page[0]));
            assertFalse(ReflectionHelpers.<Boolean>getField(loader, "mRefreshing"));
        }
    }

    @Test
    public void viewsADesignersProfileWorksAndContact() throws Exception {
        Activity list = designerList();
        ((RecyclerView) list.findViewById(R.id.recycleView_women_designer)).getChildAt(0).findViewById(R.id.rly_designer_detail).performClick();
        DesignerInfoActivity info = (DesignerInfoActivity) follow(list);
        settle();
        // An empty string means no dialog is open on a plain profile view.
        assertEquals("", dialogTexts());
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("李婉清\n北京尚品软装设计有限公司\n高级设计师\n从业8年\n粉丝:12\n"));
        assertTrue(shown.contains("现代简约、北欧、新中式\n从业8年，擅长现代简约、北欧与新中式风格的软装搭配。\n案例作品(3套）\n现代简约\n北欧\n地中海\n"));
        assertEquals(8, ((GridView) info.findViewById(R.id.gv_designer_image)).getAdapter().getCount());

        GridView styles = (GridView) info.findViewById(R.id.gv_designer_style), works = (GridView) info.findViewById(R.id.gv_plan_image);
        // Tapping the second style narrows the works grid to one plan, and that plan's cell opens
        // plan 2.
        styles.getChildAt(1).findViewById(R.id.tv_designer_text_item).performClick();
        settle();
        assertEquals(1, works.getAdapter().getCount());
        works.getChildAt(0).findViewById(R.id.iv_designer_plan_image_item).performClick();
        Intent plan = shadowOf(info).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("2", plan.getStringExtra("plan_id"));
        Activity detail = launch(PlanDetailActivity.class, plan);
        // The plan screen launched from that intent shows the plan's booking price.
        waitUntil(() -> text(detail, R.id.tv_planDetail_bookingPrice).equals("￥1000"));

        click(info, R.id.tv_contact_designer);
        // The contact dialog shows the designer's phone. It is dismissed so the share dialog
        // becomes the latest one for the next check.
        assertTrue(dialogTexts().contains("13800000002"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(info).clickMenuItem(R.id.ic_share);
        assertTrue(dialogTexts().startsWith("分享\n李婉清\n"));
    }

    @Test
    public void followsAndUnfollowsADesigner() throws Exception {
        login(OWNER, PASSWORD);
        DesignerInfoActivity info = profile("2");
        assertEquals("关注", text(info, R.id.attention));
        // The owner starts out following this designer, so the first tap unfollows. A freshly
        // opened profile then counts 11 fans instead of 12.
        click(info, R.id.attention);
        waitUntil(() -> "取消成功".equals(toast()));
        assertEquals("未关注", text(info, R.id.attention));
        assertEquals("粉丝:11", text(profile("2"), R.id.tv_fans_count));
        Activity follows = launch(MyAttentionActivity.class);
        assertFalse(rows(follows, R.id.recycleView_attention).contains("李婉清"));

        click(info, R.id.attention);
        waitUntil(() -> "关注成功".equals(toast()));
        assertEquals("关注", text(info, R.id.attention));
        assertEquals("粉丝:12", text(profile("2"), R.id.tv_fans_count));
        follows = launch(MyAttentionActivity.class);
        assertTrue(rows(follows, R.id.recycleView_attention).startsWith("李婉清\n"));

        // Logged in as the designer, the fans tab lists the owner.
        login(DESIGNER, PASSWORD);
        Activity mine = launch(MyAttentionActivity.class);
        click(mine, R.id.btn_myAttention_fans);
        assertTrue(rows(mine, R.id.recycleView_fans).contains("王小明"));
    }

    @Test
    public void booksAFreeHalfDay() throws Exception {
        login(OWNER, PASSWORD);
        DesignerInfoActivity info = profile("2");
        Activity order = booking(info);
        pickDate(order, 2);
        assertEquals(day(2), text(order, R.id.tv_order_date));
        pickHalfDay(order, R.id.tv_pm_time1);
        type(order, R.id.et_demand, "客厅和卧室的软装");
        submit(order, "预约成功");
        assertTrue(order.isFinishing());

        Activity again = booking(info);
        pickDate(again, 2);
        // A new booking screen for that date marks the afternoon as taken and not clickable, while
        // the morning stays free at 09:00.
        assertEquals("已经被预约", text(again, R.id.tv_pm_time1));
        assertFalse(again.findViewById(R.id.tv_pm_time1).isClickable());
        assertEquals("09:00", text(again, R.id.tv_am_time1));

        login(DESIGNER, PASSWORD);
        Activity bookings = launch(MyBookingActivity.class);
        final ListView unconfirmed = (ListView) bookings.findViewById(R.id.lv_booking_unConfirm);
        waitUntil(() -> unconfirmed.getChildCount() > 0);
        // The new booking comes last. The test scrolls to the end and drags the bottom refresh up,
        // then scrolls again inside the wait until the row with the booked day is shown.
        unconfirmed.setSelection(unconfirmed.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(bookings.findViewById(R.id.refreshBottom_booking_unConfirm), -200);
        waitUntil(() -> {
            unconfirmed.setSelection(unconfirmed.getAdapter().getCount() - 1);
            return texts(unconfirmed).contains(day(2));
        });
        String last = texts(unconfirmed.getChildAt(unconfirmed.getChildCount() - 1));
        // The last row must show the afternoon, the owner's name and a confirm action.
        assertTrue(last, last.contains("下午") && last.contains("王小明") && last.contains("确认"));
    }

    @Test
    public void bookingRules() throws Exception {
        DesignerInfoActivity info = profile("2");
        // While logged out, following shows a login dialog and booking starts the login screen.
        click(info, R.id.attention);
        assertTrue(dialogTexts().contains("请先登录"));
        click(info, R.id.tv_order_designer);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        login(DESIGNER, PASSWORD);
        click(profile("2"), R.id.tv_order_designer);
        // A designer booking their own profile is refused at once, before any screen opens.
        assertEquals("设计师不能预约自己", toast());

        login(OWNER, PASSWORD);
        info = profile("2");
        // Both screens are opened before anything is booked, so the second one holds a schedule
        // from before the first booking.
        Activity first = booking(info), stale = booking(info);
        shadowOf(first).clickMenuItem(R.id.order_designer_commit);
        // Submitting with no time chosen shows a dialog.
        assertTrue(dialogTexts().contains("请您选择预约时间！"));
        pickDate(first, 7);
        // A pick 7 days ahead ends up showing the date 4 days ahead, which the stale screen then
        // picks directly.
        assertEquals(day(4), text(first, R.id.tv_order_date));
        pickHalfDay(first, R.id.tv_am_time1);
        submit(first, "预约成功");

        pickDate(stale, 4);
        pickHalfDay(stale, R.id.tv_am_time1);
        // The stale screen still offers that morning, but the server refuses it and the screen
        // stays open.
        submit(stale, "提交失败：该时段已被预约");
        assertFalse(stale.isFinishing());

        Activity today = booking(info);
        // No date is picked here, yet the afternoon booking still succeeds with the screen's
        // default date.
        pickHalfDay(today, R.id.tv_pm_time1);
        submit(today, "预约成功");

        // an afternoon start, then a morning end: the morning is booked, from its start
        Activity both = booking(info);
        pickDate(both, 3);
        pickHalfDay(both, R.id.tv_pm_time1);
        pickHalfDay(both, R.id.tv_am_time2);
        submit(both, "预约成功");
        waitUntil(both::isFinishing);
        List<Map<String, Object>> bookings = rowsOfServer("bookings");
        Map<String, Object> booked = bookings.get(bookings.size() - 1);
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // begin and end are stored as Unix seconds. The expected string joins begin, end and the
        // morning flag with spaces: 09:00 and 12:00 of that day, and 1.
        assertEquals(at.parse(day(3) + " 09:00").getTime() / 1000 + " " + at.parse(day(3) + " 12:00").getTime() / 1000 + " 1",
                booked.get("begin") + " " + booked.get("end") + " " + booked.get("morning"));

        // without the schedule the date and time buttons do nothing
        server.stop();
        Activity offline = booking(info);
        // With the server stopped, the schedule request ends in the network-error toast, and the
        // empty string below shows that the taps opened no dialog.
        waitUntil(() -> "网络错误".equals(toast()));
        click(offline, R.id.ib_choose_date);
        click(offline, R.id.tv_am_time1);
        assertEquals("", dialogTexts());
    }
}
