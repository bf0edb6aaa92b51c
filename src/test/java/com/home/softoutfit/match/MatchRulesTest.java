/*
 * Checks edge cases of the same screens: paging that restarts after a filter and stops at the last
 * page, an empty category, collecting while logged out, an unknown good id, a filter tapped before
 * categories arrive, a failed page load, and tab state across leaving and relaunching. It reuses
 * the static helpers of MatchJobsTest, and some tests change the server's data or stop the server
 * partway through.
 */
package com.home.softoutfit.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.match.GoodDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.home.softoutfit.match.MatchJobsTest.filter;
import static com.home.softoutfit.match.MatchJobsTest.matchTab;
import static com.home.softoutfit.match.MatchJobsTest.openGood;
import static com.home.softoutfit.match.MatchJobsTest.starIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchRulesTest extends JobTestBase {

    @Test
    public void goodsPagingRestartsWithAFilterAndStopsAtTheLastPage() throws Exception {
        MainActivity main = matchTab();
        filter(main, "被类");
        waitUntil(() -> count(main, R.id.rv_good) == 1);
        filter(main, "全部类别");
        // The wait for exactly ten confirms that the unfiltered list reloads from its first page.
        waitUntil(() -> count(main, R.id.rv_good) == 10);
        // 44 goods: pages of 10, 10, 10, 10 and 4, none skipped after the filter
        for (int n : new int[]{20, 30, 40, 44}) {
            pullUp(main, R.id.rv_good, R.id.loader_good);
            waitUntil(() -> count(main, R.id.rv_good) == n);
        }
        // One more pull after the last page of four must neither add rows nor repeat any.
        pullUp(main, R.id.rv_good, R.id.loader_good);
        settle();
        assertEquals(44, count(main, R.id.rv_good));

        // a category with no goods empties the grid and closes the loading dialog
        rowsOfServer("goods").removeIf(g -> "53".equals(g.get("sub")));
        filter(main, "桌旗");
        waitUntil(() -> count(main, R.id.rv_good) == 0);
        // The latest dialog is the loading dialog the filter opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void collectingWhileLoggedOutAsksForALogin() throws Exception {
        Activity detail = openGood(matchTab(), 0);
        shadowOf(detail).clickMenuItem(R.id.goodDetail_collect);
        waitUntil(() -> "请先登录".equals(toast()));
        // Without a login the star stays unfilled.
        assertEquals(R.mipmap.ic_star_border_white, starIcon(detail));
    }

    @Test
    public void anUnknownGoodClosesTheLoading() throws Exception {
        // Id 999 matches no good, so the detail request fails.
        launch(GoodDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class)
                .putExtra(GoodDetailActivity.GOOD_ID, "999"));
        waitUntil(() -> "商品不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFilterTappedBeforeTheCategoriesComeListsThem() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // performClick and executePendingTransactions make the fragment and its menu item exist
        // without waiting for any network reply.
        main.findViewById(R.id.tv_main_match).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // tapped before the looper has let the categories' reply in
        shadowOf(main).clickMenuItem(R.id.matchPurchase_type);
        waitUntil(() -> count(main, R.id.rv_good) == 10);
        ((TabLayout) main.findViewById(R.id.tabLayout_match)).getTabAt(1).select();
        waitUntil(() -> count(main, R.id.rv_match) == 10);
        // After switching to the plans tab, the same filter icon lists plan styles.
        filter(main, "北欧");
        waitUntil(() -> count(main, R.id.rv_match) == 2);
    }

    @Test
    public void aFailedPageStopsThePlansSpinner() throws Exception {
        MainActivity main = matchTab();
        ((TabLayout) main.findViewById(R.id.tabLayout_match)).getTabAt(1).select();
        waitUntil(() -> count(main, R.id.rv_match) == 10);
        View loader = main.findViewById(R.id.loader_match);
        // The pull and the stop both happen while the test holds the server's monitor, and stop
        // runs on its own thread.
        synchronized (server) { // the page is on its way when the server goes
            pullUp(main, R.id.rv_match, R.id.loader_match);
            // mRefreshing is the loader's private spinner flag, read by reflection to prove the
            // page request is in flight.
            assertTrue(ReflectionHelpers.<Boolean>getField(loader, "mRefreshing"));
            new Thread(server::stop).start();
            // The failed page must clear the spinner rather than leave it running.
            waitUntil(() -> !ReflectionHelpers.<Boolean>getField(loader, "mRefreshing"));
        }
        // Nothing is appended after the failure.
        assertEquals(10, count(main, R.id.rv_match));
    }

    @Test
    public void theTabKeepsItsPagesAndANewStartFiltersGoods() throws Exception {
        MainActivity main = matchTab();
        ((TabLayout) main.findViewById(R.id.tabLayout_match)).getTabAt(1).select();
        waitUntil(() -> count(main, R.id.rv_match) == 10);
        click(main, R.id.tv_main_home);
        click(main, R.id.tv_main_match);
        // Leaving for the home tab and coming back keeps the pager on 搭配 and keeps its ten loaded
        // plans.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_matchPurchase)).getCurrentItem());
        assertEquals(10, count(main, R.id.rv_match));
        filter(main, "北欧");
        waitUntil(() -> count(main, R.id.rv_match) == 2);

        // started again after leaving on 搭配: the filter of 单品 lists the goods categories
        MainActivity again = matchTab();
        filter(again, "镜类");
        waitUntil(() -> count(again, R.id.rv_good) == 1);
    }
}
