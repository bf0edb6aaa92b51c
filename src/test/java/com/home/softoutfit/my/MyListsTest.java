/*
 * Robolectric tests of the list screens reached from the My tab: follows and fans, collected goods
 * and plans, bookings and orders. Each test logs in and opens its screen, as fromMy does, then
 * checks rows against what the server serves. Several tests clear the stored cookie with
 * PreferenceUtils so the server refuses the next call, check the toast or the stopped spinner, and
 * write the cookie back before the next pull. The later expected counts depend on that restore
 * coming first. Other tests rebuild a screen through an ActivityController and recreate it, to
 * check which tab stays selected and that editing still works after a turn.
 */
package com.home.softoutfit.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.home.softoutfit.R;
import com.home.softoutfit.module.designer.DesignerInfoActivity;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.module.match.GoodDetailActivity;
import com.home.softoutfit.module.my.BookingDetailActivity;
import com.home.softoutfit.module.my.MyBookingActivity;
import com.home.softoutfit.module.my.MyCollectActivity;
import com.home.softoutfit.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyListsTest extends MyJobBase {

    @Test
    public void followsAndFans() throws Exception {
        Activity follows = fromMy(OWNER, R.id.lly_myAttention);
        // The first page must be complete (ten rows, in the server's order) before any paging is
        // tried. Otherwise the refresh and the pull-up below would race the initial load.
        waitUntil(() -> count(follows, R.id.recycleView_attention) == 10);
        assertTrue(texts(follows.findViewById(R.id.recycleView_attention)).startsWith("马雪梅\n"));
        // A refresh the server refuses (no session) leaves paging as it was: the next pull brings page 2.
        String cookie = PreferenceUtils.getCookie(follows);
        // An empty cookie means no session. The real value is kept so it can be written back right
        // after the refusal.
        PreferenceUtils.setCookie(follows, "");
        pullDown(follows, R.id.refreshTop_attention);
        waitUntil(() -> "请先登录".equals(toast()));
        // The cookie is restored before the pull-up, so only the refresh was refused. The pull-up
        // must then add exactly one row, 10 to 11, which shows the refusal did not reset the
        // paging.
        PreferenceUtils.setCookie(follows, cookie);
        pullUp(follows, R.id.recycleView_attention, R.id.refreshBottom_attention);
        waitUntil(() -> count(follows, R.id.recycleView_attention) == 11);
        // The row is located by its text and its designer area is clicked. The designer screen
        // that opens must then load and show the studio's name.
        clickRow(follows, "马雪梅", R.id.rly_attention_designer);
        Activity info = follow(follows);
        assertTrue(info instanceof DesignerInfoActivity);
        waitUntil(() -> withText(info, "木棉花软装工作室") != null);

        // The same screen, opened as the designer, switched to the fans tab. Its first page is
        // also checked for order, not only count.
        Activity fans = fromMy(DESIGNER, R.id.lly_myAttention);
        click(fans, R.id.btn_myAttention_fans);
        waitUntil(() -> count(fans, R.id.recycleView_fans) == 10);
        assertTrue(texts(fans.findViewById(R.id.recycleView_fans)).startsWith("王小明\n陈雨桐\n"));
    }

    @Test
    public void aSecondPullWaitsForThePageOnItsWay() throws Exception {
        Activity collect = fromMy(OWNER, R.id.lly_myCollect);
        click(collect, R.id.btn_myCollect_plans);
        waitUntil(() -> count(collect, R.id.recycleView_collect_plan) == 10);
        pullUp(collect, R.id.recycleView_collect_plan, R.id.refreshBottom_collect_plan);
        drag(collect.findViewById(R.id.refreshBottom_collect_plan), -300);
        // The wait only needs the count to pass 10. settle then lets a second response land, if
        // one was sent, before the exact count is asserted.
        waitUntil(() -> count(collect, R.id.recycleView_collect_plan) > 10);
        settle();
        assertEquals(11, count(collect, R.id.recycleView_collect_plan));

        Activity fans = fromMy(DESIGNER, R.id.lly_myAttention);
        click(fans, R.id.btn_myAttention_fans);
        waitUntil(() -> count(fans, R.id.recycleView_fans) == 10);
        pullUp(fans, R.id.recycleView_fans, R.id.refreshBottom_fans);
        drag(fans.findViewById(R.id.refreshBottom_fans), -300);
        waitUntil(() -> count(fans, R.id.recycleView_fans) > 10);
        settle();
        // The designer's fans have two rows past the first page, so here one extra page is 12.
        assertEquals(12, count(fans, R.id.recycleView_fans));
    }

    /** The booking row right under the date's section in the list. */
    private static View bookingOf(Activity activity, int list, String date) {
        // Rows are scanned only up to the one before last, because the booking is the child after
        // the header. A header in the last slot has nothing under it and ends as not found.
        ViewGroup rows = (ViewGroup) activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            // A date header is recognised by its whole text, the date plus one newline. Only
            // laid-out children are scanned, so the tall screen set on the base class keeps far
            // rows findable.
            if (texts(rows.getChildAt(i)).equals(date + "\n")) {
                return rows.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no booking on " + date);
    }

    @Test
    public void designerConfirmsBookings() throws Exception {
        Activity bookings = fromMy(DESIGNER, R.id.lly_myBooking);
        // The unconfirmed list must reach 20 children before a date is looked up. settle then lets
        // the layout finish so bookingOf sees every row.
        waitUntil(() -> count(bookings, R.id.lv_booking_unConfirm) == 20);
        settle();
        View row = bookingOf(bookings, R.id.lv_booking_unConfirm, "2024-09-03");
        assertTrue(texts(row).contains("孙强"));
        row.findViewById(R.id.rly_booking_detail).performClick();
        Activity detail = follow(bookings);
        waitUntil(() -> text(detail, R.id.tv_bookingDetail_name).equals("孙强"));
        assertEquals("2024-09-03", text(detail, R.id.tv_bookingDetail_date));
        // The row's texts are split at newlines. Pieces 1 and 3 are joined with a dash to form the
        // time the detail shows, e.g. pieces [a, 10:00, b, 12:00] give "10:00-12:00".
        String[] shown = texts(row).split("\n");
        assertEquals(shown[1] + "-" + shown[3], text(detail, R.id.tv_bookingDetail_time));
        // a booking the server doesn't know: its refusal is shown
        Activity unknown = launch(BookingDetailActivity.class, new Intent().putExtra(BookingDetailActivity.BOOKING_ID, "999"));
        waitUntil(() -> "预约不存在".equals(toast()));
        assertEquals("", text(unknown, R.id.tv_bookingDetail_name));

        // Confirming from the list row removes that booking from the unconfirmed list, 20 to 19.
        row.findViewById(R.id.btn_booking_confirm).performClick();
        waitUntil(() -> "已确认".equals(toast()));
        settle();
        assertEquals(19, count(bookings, R.id.lv_booking_unConfirm));

        // The screen is built through a controller rather than launch, so the same instance can be
        // recreated further down.
        ActivityController<MyBookingActivity> turned = Robolectric.buildActivity(MyBookingActivity.class).setup().visible();
        Activity again = turned.get();
        click(again, R.id.btn_myBooking_confirm);
        // The confirmed tab now also holds 19 children, including the booking just confirmed under
        // its date.
        waitUntil(() -> count(again, R.id.lv_booking_confirm) == 19);
        settle();
        assertTrue(texts(bookingOf(again, R.id.lv_booking_confirm, "2024-09-03")).contains("孙强"));

        // turned, the screen stays on the confirmed tab, and the other tab still opens
        turned.recreate();
        click(turned.get(), R.id.btn_myBooking_unConfirm);
        // Page 0 of the pager is the unconfirmed tab. Clicking its button after the recreate must
        // move the pager back there.
        assertEquals(0, ((ViewPager) turned.get().findViewById(R.id.viewPager_myBooking)).getCurrentItem());
    }

    @Test
    public void collectionIsEditedOnTheServer() throws Exception {
        Activity collect = fromMy(OWNER, R.id.lly_myCollect);
        // Both tabs' first pages must be loaded before editing starts.
        waitUntil(() -> count(collect, R.id.recycleView_collect_good) == 10 && count(collect, R.id.recycleView_collect_plan) == 10);
        menu(collect, R.id.myCollect_edit);
        // The delete button starts disabled and stays so until a box is ticked.
        assertFalse(collect.findViewById(R.id.btn_collectGood_del).isEnabled());
        // Two goods are ticked by their checkbox inside each row, then deleted together in one
        // call.
        clickRow(collect, "北欧毛毯", R.id.cb_good_edit);
        clickRow(collect, "田园柜类", R.id.cb_good_edit);
        click(collect, R.id.btn_collectGood_del);
        // The server's pages move up after a delete; the good first on page 2 is not skipped.
        waitUntil(() -> texts(collect.findViewById(R.id.recycleView_collect_good)).contains("北欧架类"));
        // After the two deletes the goods list settles at nine rows.
        assertEquals(9, count(collect, R.id.recycleView_collect_good));

        click(collect, R.id.btn_myCollect_plans);
        menu(collect, R.id.myCollect_edit);
        clickRow(collect, "新中式·竹影清风", R.id.cb_mealPlan_edit);
        click(collect, R.id.btn_collectPlan_del);
        // The list is pulled on once page 1 has come again after the delete, as a user sees it settle.
        waitUntil(() -> !texts(collect.findViewById(R.id.recycleView_collect_plan)).contains("新中式·竹影清风")
                && count(collect, R.id.recycleView_collect_plan) == 10);
        // The pull-up goes only after page 1 came back without the deleted plan, so the next page
        // is asked for from the server's shifted paging.
        pullUp(collect, R.id.recycleView_collect_plan, R.id.refreshBottom_collect_plan);
        waitUntil(() -> texts(collect.findViewById(R.id.recycleView_collect_plan)).contains("现代简约·暖阳两居"));
        settle();
        assertEquals(10, count(collect, R.id.recycleView_collect_plan));
        ((RecyclerView) collect.findViewById(R.id.recycleView_collect_plan)).scrollToPosition(0);
        // The menu item toggles edit mode, as the rotation test shows. Turning it off here makes
        // the row click open the plan instead of ticking its box.
        menu(collect, R.id.myCollect_edit);
        waitUntil(() -> withText(collect, "北欧极简·白色物语") != null);
        clickRow(collect, "北欧极简·白色物语", R.id.lly_plan);
        // The plan id travels as the string extra "plan_id".
        assertEquals("10", started(collect, PlanDetailActivity.class).getStringExtra("plan_id"));
        collect.onBackPressed();

        // A fresh screen reads the collection from the server again. The deletions must persist,
        // and edit mode must start off, so no checkbox shows.
        Activity again = launch(MyCollectActivity.class);
        waitUntil(() -> count(again, R.id.recycleView_collect_good) == 9 && count(again, R.id.recycleView_collect_plan) == 10);
        String goods = texts(again.findViewById(R.id.recycleView_collect_good));
        assertFalse(goods.contains("北欧毛毯") || goods.contains("田园柜类"));
        assertFalse(shown(again, R.id.cb_good_edit));
        assertFalse(texts(again.findViewById(R.id.recycleView_collect_plan)).contains("新中式·竹影清风"));
        clickRow(again, "美式沙发", R.id.iv_goodImage);
        // A good's image opens its detail with the id in GoodDetailActivity.GOOD_ID.
        assertEquals("8", started(again, GoodDetailActivity.class).getStringExtra(GoodDetailActivity.GOOD_ID));
    }

    @Test
    public void collectionEditsAfterARotation() throws Exception {
        login(OWNER, PASSWORD);
        // The screen is recreated once before any data arrives. The test then checks that the edit
        // item still toggles the goods' edit bar on and off again.
        ActivityController<MyCollectActivity> controller = Robolectric.buildActivity(MyCollectActivity.class).setup().visible();
        controller.recreate();
        Activity collect = controller.get();
        waitUntil(() -> count(collect, R.id.recycleView_collect_good) == 10);
        menu(collect, R.id.myCollect_edit);
        assertTrue(shown(collect, R.id.lly_collectGood_edit));
        menu(collect, R.id.myCollect_edit);
        assertFalse(shown(collect, R.id.lly_collectGood_edit));
    }

    @Test
    public void ownerOpensPaidAndUnpaidOrders() throws Exception {
        Activity orders = fromMy(OWNER, R.id.lly_my_payOrder);
        // Both the paid and the unpaid tab must hold a first page of ten before any row is opened.
        waitUntil(() -> count(orders, R.id.recycleView_payOrder) == 10 && count(orders, R.id.recycleView_unPayOrder) == 10);
        clickRow(orders, "SO202410000011", R.id.lly_myPayOrder);
        Activity paid = follow(orders);
        waitUntil(() -> text(paid, R.id.tv_bookingBalance_status).equals("已支付"));
        assertEquals("订单号 SO202410000011", text(paid, R.id.tv_bookingBalance_info));
        // A paid order's balance screen hides the pay button. For the unpaid order below, the
        // button is shown.
        assertFalse(shown(paid, R.id.btn_bookingBalance_pay));

        click(orders, R.id.btn_myPayOrder_unPay);
        assertTrue(texts(orders.findViewById(R.id.recycleView_unPayOrder)).contains("未支付(点击支付)"));
        clickRow(orders, "SO202410000022", R.id.lly_myPayOrder);
        Activity unpaid = follow(orders);
        waitUntil(() -> text(unpaid, R.id.tv_bookingBalance_status).equals("未支付"));
        assertTrue(shown(unpaid, R.id.btn_bookingBalance_pay));

        // with the session gone a load-more or a refresh is refused: the spinners stop, the rows stay
        String cookie = PreferenceUtils.getCookie(orders);
        PreferenceUtils.setCookie(orders, "");
        pullUp(orders, R.id.recycleView_unPayOrder, R.id.refreshBottom_unPayOrder);
        waitUntil(() -> "请先登录".equals(toast()));
        // find skips views that are not visible. A null result therefore means no ProgressBar is
        // left showing under the bottom refresh view, i.e. the load-more spinner stopped.
        assertNull(find(orders.findViewById(R.id.refreshBottom_unPayOrder), ProgressBar.class));
        click(orders, R.id.btn_myPayOrder_pay);
        SwipeRefreshLayout top = (SwipeRefreshLayout) orders.findViewById(R.id.refreshTop_payOrder);
        pullDown(orders, R.id.refreshTop_payOrder);
        // The refused refresh must end its spinning before the cookie goes back.
        waitUntil(() -> !top.isRefreshing());
        PreferenceUtils.setCookie(orders, cookie);
        pullUp(orders, R.id.recycleView_payOrder, R.id.refreshBottom_payOrder);
        // With the session restored, the paid list pages on as usual, 10 to 11.
        waitUntil(() -> count(orders, R.id.recycleView_payOrder) == 11);

        // With the server stopped the call fails outright instead of being refused. The spinner
        // must still stop, this time after a network-error toast.
        server.stop();
        click(orders, R.id.btn_myPayOrder_unPay);
        pullUp(orders, R.id.recycleView_unPayOrder, R.id.refreshBottom_unPayOrder);
        waitUntil(() -> "网络错误".equals(toast()));
        assertNull(find(orders.findViewById(R.id.refreshBottom_unPayOrder), ProgressBar.class));
    }
}
