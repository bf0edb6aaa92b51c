/*
 * Drives the app's 单品/搭配 screens end to end through the helpers of JobTestBase: opening the tab,
 * filtering, paging, opening a good or plan, collecting, sharing and starting a booking payment.
 * The static helpers matchTab, filter, openGood and starIcon are shared with MatchRulesTest, and
 * each test starts from matchTab so the first page of ten goods is already shown. The assertions
 * are tied to the server fixture's data: names, counts per category or style, prices and ids.
 */
package com.home.softoutfit.match;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.home.PlanDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchJobsTest extends JobTestBase {

    /** MainActivity on the 单品/搭配 tab, with the first page of goods shown. */
    static MainActivity matchTab() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_match);
        // Ten is the size of one page of goods, so this waits for the first page rather than for
        // any content.
        waitUntil(() -> count(main, R.id.rv_good) == 10);
        return main;
    }

    /** Taps the filter icon and then the popup row with this text. */
    static void filter(MainActivity main, String row) {
        shadowOf(main).clickMenuItem(R.id.matchPurchase_type);
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_matchType);
        // Rows are matched by the toString of their adapter item, and the first equal row wins.
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.equals(rows.getItemAtPosition(i).toString())) {
                // The clicked view is built fresh from the adapter, with the position reused as
                // the row id, so the popup's item listener sees an ordinary tap.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        // Failing here at once on a wrong label keeps a later waitUntil from timing out with no
        // hint.
        throw new AssertionError("no row " + row);
    }

    /** Taps the image of the shown good at this grid position and opens GoodDetail, its reply in
     * before the toolbar menu is made. */
    static Activity openGood(MainActivity main, int position) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_good);
        grid.getChildAt(position).findViewById(R.id.iv_goodImage).performClick();
        Activity detail = follow(main);
        Thread.sleep(500);
        waitUntil(() -> text(detail, R.id.tv_goodDetail_goodName).length() > 0);
        return detail;
    }

    /**
     * Returns the resource id the collect icon's drawable was made from, so tests can compare it
     * against the R.mipmap star ids.
     */
    static int starIcon(Activity detail) {
        MenuItem star = ((Toolbar) detail.findViewById(R.id.toolbar_goodDetail)).getMenu().findItem(R.id.goodDetail_collect);
        return shadowOf(star.getIcon()).getCreatedFromResId();
    }

    @Test
    public void browseAndFilterGoods() throws Exception {
        MainActivity main = matchTab();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_good);
        // The goods grid shows two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // texts joins each row's text with newlines: a name, the comment label and its count, then
        // the next good.
        assertTrue(texts(grid).startsWith("北欧架类\n评论 \n0\n简约镜类\n"));

        pullUp(main, R.id.rv_good, R.id.loader_good);
        // Pulling up appends the second page of ten rather than replacing the first.
        waitUntil(() -> count(main, R.id.rv_good) == 20);

        filter(main, "被类");
        // The fixture has exactly one good in 被类.
        waitUntil(() -> count(main, R.id.rv_good) == 1);
        assertEquals("田园被类\n评论 \n18\n", texts(grid));
    }

    @Test
    public void browseAndFilterPlansAndBookOne() throws Exception {
        login(OWNER, PASSWORD);
        MainActivity main = matchTab();
        ((TabLayout) main.findViewById(R.id.tabLayout_match)).getTabAt(1).select();
        waitUntil(() -> count(main, R.id.rv_match) == 10);
        pullUp(main, R.id.rv_match, R.id.loader_match);
        // Twelve plans in all: a full page of ten and a second page of two.
        waitUntil(() -> count(main, R.id.rv_match) == 12);

        filter(main, "北欧");
        waitUntil(() -> count(main, R.id.rv_match) == 2);
        filter(main, "灰色系");
        // Style and colour filters combine, narrowing the two 北欧 plans to one.
        waitUntil(() -> count(main, R.id.rv_match) == 1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_match);
        assertTrue(texts(list).contains("北欧原木·森林小屋"));
        // one choice per section: 暖色系 replaces 灰色系; no plan is both 北欧 and 白色系
        filter(main, "暖色系");
        waitUntil(() -> texts(list).contains("北欧极简·白色物语"));
        assertEquals(1, count(main, R.id.rv_match));
        filter(main, "白色系");
        waitUntil(() -> count(main, R.id.rv_match) == 0);
        // 全部类别 lifts the filters and the list restarts from a first page of ten.
        filter(main, "全部类别");
        waitUntil(() -> count(main, R.id.rv_match) == 10);

        // The second row is the plan whose id is "2", as the next assertion checks.
        list.getChildAt(1).findViewById(R.id.lly_match).performClick();
        android.content.Intent plan = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanDetailActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("2", plan.getStringExtra(PlanDetailActivity.PLAN_ID));
        Activity detail = launch(PlanDetailActivity.class, plan);
        // Booking is only tapped once the plan's deposit has loaded, since the booking screen
        // shows that price.
        waitUntil(() -> text(detail, R.id.tv_planDetail_bookingPrice).equals("￥1000"));
        click(detail, R.id.btn_planDetail_booking);
        Activity booking = follow(detail);
        assertEquals("定金￥1000", text(booking, R.id.tv_bookingBalance_price));
        click(booking, R.id.btn_bookingBalance_pay);
        waitUntil(() -> shadowOf(booking).peekNextStartedActivity() != null); // the pay request went to WeChat
        // No payment result comes back, so the booking stays unpaid.
        assertEquals("未支付", text(booking, R.id.tv_bookingBalance_status));
    }

    @Test
    public void viewAGood() throws Exception {
        // Position 1 is the second good in the grid, 简约镜类.
        Activity detail = openGood(matchTab(), 1);
        assertEquals("简约镜类", text(detail, R.id.tv_goodDetail_goodName));
        assertEquals("￥136", text(detail, R.id.tv_goodDetail_goodPrice));
        assertEquals("品类：家具/镜类\n编号：SP2\n", text(detail, R.id.tv_goodDetail_properties));
        // This good has two images in its pager and one detail row.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_good)).getAdapter().getCount());
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_goodDetail_goodDetail)).getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lly_goodDetail_container).getVisibility());
    }

    @Test
    public void collectAGoodAndUncollectIt() throws Exception {
        login(OWNER, PASSWORD);
        MainActivity main = matchTab();
        filter(main, "被类");
        waitUntil(() -> count(main, R.id.rv_good) == 1);
        // After the 被类 filter the only good sits at position 0.
        Activity detail = openGood(main, 0);
        assertEquals(R.mipmap.ic_star_border_white, starIcon(detail));

        shadowOf(detail).clickMenuItem(R.id.goodDetail_collect);
        waitUntil(() -> "已收藏".equals(toast()));
        assertEquals(R.mipmap.ic_star_black, starIcon(detail));
        // collection leaves the detail activity open, so the same star can be tapped again below.
        assertTrue(collection(main).startsWith("田园被类\n"));

        // A second tap on the same item toggles the collection back off.
        shadowOf(detail).clickMenuItem(R.id.goodDetail_collect);
        waitUntil(() -> "已取消收藏".equals(toast()));
        assertEquals(R.mipmap.ic_star_border_white, starIcon(detail));
        assertFalse(collection(main).contains("田园被类"));
    }

    /** The goods of My collection, opened from the 我的 tab. */
    static String collection(MainActivity main) throws Exception {
        click(main, R.id.tv_main_my);
        click(main, R.id.lly_myCollect);
        Activity collect = follow(main);
        // Waits for at least one row, so the collection must hold some good or this wait never
        // ends.
        waitUntil(() -> count(collect, R.id.recycleView_collect_good) > 0);
        return texts(collect.findViewById(R.id.recycleView_collect_good));
    }

    @Test
    public void shareAGood() throws Exception {
        Activity detail = openGood(matchTab(), 0);
        // No dialog is open before the share tap.
        assertEquals("", dialogTexts());
        shadowOf(detail).clickMenuItem(R.id.goodDetail_share);
        // The share dialog shows its title, the good's properties, a blank line, the image URL on
        // the test server and a close button.
        assertEquals("分享\n品类：家具/架类\n编号：SP1\n\n" + server.url() + "/img/beige.png\n关闭\n", dialogTexts());
    }
}
