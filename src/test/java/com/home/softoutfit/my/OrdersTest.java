/*
 * Robolectric tests of the order screens: a designer's taken orders and an owner's demands. Both
 * go from a list row through the order's detail to its deal screen. openDeal carries that path and
 * checks the label on the detail's deal button, which differs by role. submitStep ticks a step,
 * attaches a camera photo through the base class's takePhoto and commits, then waits for the
 * success toast. Further tests cover the photo rules, a swipe that deletes a demand, a refused
 * session with a rotation, and a rating given by the owner and then read by the designer.
 */
package com.home.softoutfit.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.home.softoutfit.R;
import com.home.softoutfit.module.my.MyDemandActivity;
import com.home.softoutfit.module.my.RobOrderActivity;
import com.home.softoutfit.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends MyJobBase {

    @Test
    public void designerOpensHisWorks() throws Exception {
        Activity works = fromMy(DESIGNER, R.id.lly_myWork);
        // The works entry is checked only by the screen's text containing its title.
        assertTrue(texts(works.getWindow().getDecorView()).contains("我的作品"));
    }

    /** From a row of an order or demand list to the order's deal screen, once it has loaded. */
    private static Activity openDeal(Activity list, String name, String button) throws Exception {
        // Demand rows and order rows use different ids for their detail area, so the id is chosen
        // by the list activity's class.
        clickRow(list, name, list instanceof MyDemandActivity ? R.id.rly_myDemand_detail : R.id.rly_order_detail);
        Activity detail = follow(list);
        // The deal button becomes visible only once the detail has loaded. Its label is checked
        // before it is pressed.
        waitUntil(() -> shown(detail, R.id.btn_demandDetail_orderDeal));
        assertEquals(button, text(detail, R.id.btn_demandDetail_orderDeal));
        click(detail, R.id.btn_demandDetail_orderDeal);
        Activity deal = follow(detail);
        // The deal screen counts as ready when its container is shown, which happens after its
        // data arrives.
        waitUntil(() -> shown(deal, R.id.lly_orderDeal_container));
        return deal;
    }

    /** Ticks the step, adds a photo and submits. */
    private static void submitStep(Activity deal, int step) throws Exception {
        click(deal, step);
        click(deal, R.id.lly_camera_add);
        takePhoto(deal);
        // Earlier toasts are cleared so that a success toast from a previous step cannot satisfy
        // this wait.
        ShadowToast.reset();
        click(deal, R.id.btn_orderDeal_commit);
        waitUntil(() -> "处理成功".equals(toast()));
    }

    @Test
    public void designerHandlesTakenOrders() throws Exception {
        Activity rob = fromMy(DESIGNER, R.id.lly_myOrder_rob);
        // The list view is kept so it can be read again after the deal screen is left.
        View unfinished = rob.findViewById(R.id.recycleView_unfinishedOrder);
        // The designer starts with ten unfinished and two finished orders. The later counts are
        // measured against these.
        waitUntil(() -> count(rob, R.id.recycleView_unfinishedOrder) == 10 && count(rob, R.id.recycleView_finishedOrder) == 2);

        Activity deal = openDeal(rob, "松江新房全屋（二期）", "处理订单");
        type(deal, R.id.et_orderDeal_servicePlace, "上海市松江区");
        submitStep(deal, R.id.fly_orderDeal_plan);
        deal.onBackPressed();
        // After the plan step is submitted, the order heads the unfinished list under that step's
        // title.
        waitUntil(() -> texts(unfinished).startsWith("方案设计\n松江新房全屋（二期）"));

        deal = openDeal(rob, "虹口一居室（二期）", "处理订单");
        // The experience step finishes the order. Leaving by the home item, the finished list
        // grows from 2 to 3 and the order leaves the unfinished list.
        submitStep(deal, R.id.fly_orderDeal_experience);
        menu(deal, android.R.id.home);
        waitUntil(() -> count(rob, R.id.recycleView_finishedOrder) == 3);
        assertFalse(texts(unfinished).contains("虹口一居室（二期）"));

        click(rob, R.id.btn_robOrder_finished);
        deal = openDeal(rob, "虹口一居室（二期）", "处理订单");
        // The finished order shows two pictures, one for each step submitted above. It has no
        // upload area, and its comment button now reads as viewing the rating.
        assertEquals(2, count(deal, R.id.gv_orderDeal_pictures));
        assertFalse(shown(deal, R.id.lly_orderDeal_uploadPhoto));
        assertEquals("查看评价", text(deal, R.id.btn_orderDeal_comment));
    }

    @Test
    public void takenOrdersAfterARefusalAndATurn() throws Exception {
        login(DESIGNER, PASSWORD);
        ActivityController<RobOrderActivity> turned = Robolectric.buildActivity(RobOrderActivity.class).setup().visible();
        waitUntil(() -> count(turned.get(), R.id.recycleView_unfinishedOrder) == 10 && count(turned.get(), R.id.recycleView_finishedOrder) == 2);
        click(turned.get(), R.id.btn_robOrder_finished);
        // The finished tab is selected before the recreate and must still be selected after it.
        turned.recreate();
        Activity rob = turned.get();
        assertTrue(rob.findViewById(R.id.btn_robOrder_finished).isSelected());
        waitUntil(() -> count(rob, R.id.recycleView_unfinishedOrder) == 10 && count(rob, R.id.recycleView_finishedOrder) == 2);

        // with the session gone a refresh or a load-more is refused: the spinners stop, the rows stay
        String cookie = PreferenceUtils.getCookie(rob);
        PreferenceUtils.setCookie(rob, "");
        SwipeRefreshLayout top = (SwipeRefreshLayout) rob.findViewById(R.id.refreshTop_finishedOrder);
        pullDown(rob, R.id.refreshTop_finishedOrder);
        waitUntil(() -> !top.isRefreshing());
        click(rob, R.id.btn_robOrder_unfinished);
        // Cleared so the login toast awaited below can only come from this pull-up.
        ShadowToast.reset();
        pullUp(rob, R.id.recycleView_unfinishedOrder, R.id.refreshBottom_unfinishedOrder);
        waitUntil(() -> "请先登录".equals(toast()));
        assertNull(find(rob.findViewById(R.id.refreshBottom_unfinishedOrder), ProgressBar.class));
        // The refused refresh left the finished list's two rows in place.
        assertEquals(2, count(rob, R.id.recycleView_finishedOrder));

        PreferenceUtils.setCookie(rob, cookie);
        Activity deal = openDeal(rob, "松江新房全屋（二期）", "处理订单");
        submitStep(deal, R.id.fly_orderDeal_plan);
        deal.onBackPressed();
        // Handling a step works as usual once the session is back, even though the screen was
        // recreated and refused earlier.
        waitUntil(() -> texts(rob.findViewById(R.id.recycleView_unfinishedOrder)).startsWith("方案设计\n松江新房全屋（二期）"));
    }

    @Test
    public void aStepNeedsAPhotoAndTakesAtMostSix() throws Exception {
        Activity rob = fromMy(DESIGNER, R.id.lly_myOrder_rob);
        waitUntil(() -> withText(rob, "普陀儿童房（二期）") != null);
        Activity deal = openDeal(rob, "普陀儿童房（二期）", "处理订单");
        click(deal, R.id.fly_orderDeal_demand);
        // A ticked step with no photo is refused on the spot. The toast is read without waiting.
        click(deal, R.id.btn_orderDeal_commit);
        assertEquals("请添加照片", toast());

        // The gallery path: dialog item 1 is answered with a file Uri to an image copied into the
        // app's files dir.
        File picked = new File(deal.getFilesDir(), "picked.png");
        Files.copy(getClass().getResourceAsStream("/img/blue.png"), picked.toPath());
        click(deal, R.id.lly_camera_add);
        dialogItem(1);
        shadowOf(deal).receiveResult(shadowOf(deal).peekNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Five camera photos after the picked one make six. Six is the most allowed, so the add
        // tile is gone from the grid afterwards.
        for (int i = 1; i < 6; i++) {
            click(deal, R.id.lly_camera_add);
            takePhoto(deal);
        }
        settle();
        assertEquals(6, count(deal, R.id.gv_orderDeal_camera));
        assertNull(deal.findViewById(R.id.lly_camera_add));
    }

    /** Swipes the row showing the text to the left, as a finger does. */
    private static void swipeLeft(View list, String text) throws Exception {
        // Twelve events are sent 30 ms apart: DOWN, ten MOVEs, then UP. The x starts at width−10
        // and drops by a tenth each step. For width 1000 that is 990, 891 … 0 at step 10 and −99
        // at the UP. The y sits 5 px below the row's top in window coordinates.
        int[] at = new int[2];
        find(list, text).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, (list.getWidth() - 10) * (1 - i / 10f), at[1] + 5, 0));
        }
        settle();
    }

    @Test
    public void ownerManagesDemands() throws Exception {
        Activity mine = fromMy(OWNER, R.id.lly_my_demand);
        waitUntil(() -> count(mine, R.id.recycleView_myDemand) == 10);
        // A left swipe deletes the demand, so the list drops from 10 to 9 without any further tap.
        swipeLeft(mine.findViewById(R.id.recycleView_myDemand), "嘉定别墅客厅（二期）");
        assertEquals(9, count(mine, R.id.recycleView_myDemand));

        Activity deal = openDeal(mine, "松江新房全屋（二期）", "查看进度");
        // For the owner the deal screen is read-only. There is no upload area, the measure step is
        // marked selected, and the plan step is disabled.
        assertFalse(shown(deal, R.id.lly_orderDeal_uploadPhoto));
        assertTrue(deal.findViewById(R.id.iv_orderDeal_measure).isSelected());
        assertFalse(deal.findViewById(R.id.fly_orderDeal_plan).isEnabled());

        // A fresh screen reads from the server again. It is back to ten rows, and the swiped
        // demand is not among them.
        Activity again = launch(MyDemandActivity.class);
        waitUntil(() -> count(again, R.id.recycleView_myDemand) == 10);
        assertFalse(texts(again.findViewById(R.id.recycleView_myDemand)).contains("嘉定别墅客厅（二期）"));
    }

    private static RatingBar openStars(Activity deal) throws Exception {
        click(deal, R.id.btn_orderDeal_comment);
        Activity look = follow(deal);
        waitUntil(() -> shown(look, R.id.lly_commentDesigner_container));
        // Once a rating exists, the comment screen has no submit button and a disabled rating bar.
        // The bar is returned so its stars can be compared.
        assertFalse(shown(look, R.id.btn_commentDesigner) || look.findViewById(R.id.ratingBar_commentDesigner).isEnabled());
        return (RatingBar) look.findViewById(R.id.ratingBar_commentDesigner);
    }

    @Test
    public void ownerRatesTheDesigner() throws Exception {
        Activity mine = fromMy(OWNER, R.id.lly_my_demand);
        waitUntil(() -> withText(mine, "黄浦公寓软装（二期）") != null);
        Activity deal = openDeal(mine, "黄浦公寓软装（二期）", "查看进度");
        assertEquals("评价设计师", text(deal, R.id.btn_orderDeal_comment));
        click(deal, R.id.btn_orderDeal_comment);
        Activity rate = follow(deal);
        ((RatingBar) rate.findViewById(R.id.ratingBar_commentDesigner)).setRating(4);
        click(rate, R.id.btn_commentDesigner);
        waitUntil(() -> !shown(rate, R.id.btn_commentDesigner));
        rate.onBackPressed();
        // The rating screen's result is handed to the deal screen, whose button must then switch
        // to viewing the rating.
        giveBack(deal, rate);
        assertEquals("查看评价", text(deal, R.id.btn_orderDeal_comment));
        assertEquals(4f, openStars(deal).getRating(), 0);

        Activity rob = fromMy(DESIGNER, R.id.lly_myOrder_rob);
        click(rob, R.id.btn_robOrder_finished);
        waitUntil(() -> withText(rob, "黄浦公寓软装（二期）") != null);
        // The designer opens the same finished order and must read the owner's four stars.
        assertEquals(4f, openStars(openDeal(rob, "黄浦公寓软装（二期）", "处理订单")).getRating(), 0);
    }
}
