/*
 * Robolectric tests of the home tab's flows against the stub ApiServer: city choice, the hotline,
 * guides, experience halls, publishing a demand, the designer map, plan browsing, filtering and
 * paging, plan and space details, favourites, sharing, comments, praise, and booking with payment.
 * Shared helpers lay out a RecyclerView tall enough to bind the wanted row, tap views inside rows,
 * poll row counts, run the main looper around toolbar menu actions, and drive the chooser screens
 * and filter popups. Some tests stop the server and start a new one, assigning it back to the
 * inherited server field for what follows. The map draws nothing here, so find walks AMap's
 * internal object graph by reflection and shown reads the markers it finds.
 */
package com.home.softoutfit.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.api.maps.MarkerObject;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.discovery.TaoOrderActivity;
import com.home.softoutfit.module.home.MatchPlanDetailActivity;
import com.home.softoutfit.module.home.PlanCommentActivity;
import com.home.softoutfit.module.home.PlanDetailActivity;
import com.home.softoutfit.module.home.PublishDemandActivity;
import com.home.softoutfit.module.my.MyCollectActivity;
import com.home.softoutfit.module.my.MyDemandActivity;
import com.home.softoutfit.module.my.MyPayOrderActivity;
import com.home.softoutfit.stubserver.ApiServer;
import com.home.softoutfit.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone's screen: on Robolectric's default one no plan card is wholly shown, which keeps pull-to-refresh off. */
@Config(qualifiers = "w360dp-h760dp")
public class HomeJobsTest extends JobTestBase {

    static void idle() {
        // Runs the main looper's tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the list row at position (the list is laid out tall enough first). */
    static View row(Activity a, int listId, int position) {
        return row((RecyclerView) a.findViewById(listId), position);
    }

    static View row(RecyclerView rv, int position) {
        // Measures and lays out the list at an exact 1080x20000, so that holders are bound for far
        // positions; a row that was never laid out has no holder, and itemView would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(Activity a, int listId, int position, int viewId) {
        // Clicks the child view viewId inside the row, after row has laid the list out.
        row(a, listId, position).findViewById(viewId).performClick();
    }

    static void waitCount(Activity a, int listId, int n) throws Exception {
        // Polls until count reports exactly n rows; a list that passes n never matches.
        waitUntil(() -> count(a, listId) == n);
    }

    static String list(Activity a, int listId) {
        return texts(a.findViewById(listId));
    }

    /** Taps an item of the screen's toolbar menu. */
    static void pick(Activity a, int toolbarId, int itemId) {
        // Idles before the action so the toolbar's menu is in place, and again after it so work
        // the action posted runs before the caller asserts.
        idle();
        ((Toolbar) a.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void chooseMyCity() throws Exception {
        MainApplication.cityName = "上海市"; // the located city
        MainActivity main = launch(MainActivity.class);
        assertEquals("上海市", text(main, R.id.tv_homepage_city));
        click(main, R.id.lly_homepage_city);
        Activity city = follow(main);
        // The city list has 8 rows; row 2 is 广州市, which giveBack hands back to main as the chosen
        // city.
        waitCount(city, R.id.rv_selectCity, 8);
        tap(city, R.id.rv_selectCity, 2, R.id.tv_city);
        giveBack(main, city);
        assertEquals("广州市", text(main, R.id.tv_homepage_city));

        click(main, R.id.lly_homepage_city);
        Activity again = follow(main);
        // Tapping the located-city entry restores the value set in MainApplication.cityName, 上海市.
        click(again, R.id.tv_location_city);
        giveBack(main, again);
        assertEquals("上海市", text(main, R.id.tv_homepage_city));
    }

    @Test
    public void callTheHotline() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // The phone item shows a dialog with the hotline number; confirming it starts an
        // ACTION_DIAL intent for tel:4000000000.
        pick(main, R.id.homepage_toolbar, R.id.homePage_phone);
        assertTrue(dialogTexts().contains("4000000000"));
        confirmDialog();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void theBannerShowsItsPagesAgainAfterATabSwitch() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_match);
        click(main, R.id.tv_main_home);
        // After switching to the match tab and back, the banner pager has 2 child views.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.main_scrollViewPage)).getChildCount());
    }

    @Test
    public void readGuides() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_homePage_lookStrategy);
        Activity look = follow(main);
        // The guide screen lists 6 rows; row 2 opens the 美式乡村 guide, whose image opens a screen
        // containing 攻略详情.
        assertEquals(6, count(look, R.id.recycleView_strategy));
        tap(look, R.id.recycleView_strategy, 2, R.id.iv_strategy);
        Activity strategy = follow(look);
        assertEquals("美式乡村", text(strategy, R.id.tv_strategy_style));
        click(strategy, R.id.iv_strategyImage);
        Activity detail = follow(strategy);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("攻略详情"));
    }

    @Test
    public void areYouADesigner() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_homePage_isDesigner);
        // Logged out, the designer tile starts LoginActivity; logged in as a designer, it shows a
        // dialog and starts nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(DESIGNER, PASSWORD);
        MainActivity again = launch(MainActivity.class);
        click(again, R.id.lly_homePage_isDesigner);
        assertTrue(dialogTexts().contains("你是设计师，并且已经登录"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void visitExperienceHalls() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_homePage_dearExperience);
        Activity halls = follow(main);
        // The first page has 10 halls, one pull adds 2 for 12, and a second pull on the last page
        // adds none.
        waitCount(halls, R.id.recycleView_museum, 10);
        pullUp(halls, R.id.recycleView_museum, R.id.loader_museum);
        waitCount(halls, R.id.recycleView_museum, 12);
        pullUp(halls, R.id.recycleView_museum, R.id.loader_museum); // the last page
        settle();
        assertEquals(12, count(halls, R.id.recycleView_museum));

        // Hall 0's detail loads its name and address, and its indicator strip has 3 children; the
        // phone row's dialog then starts a tel: intent.
        tap(halls, R.id.recycleView_museum, 0, R.id.rly_museum);
        Activity hall = follow(halls);
        waitUntil(() -> text(hall, R.id.tv_museumDetail_name).equals("软装到家体验馆·徐汇店"));
        assertEquals("徐汇路100号", text(hall, R.id.tv_museumDetail_address));
        assertEquals(3, ((ViewGroup) hall.findViewById(R.id.lly_museumDetail_indicator)).getChildCount());
        click(hall, R.id.lly_museumDetail_phone);
        assertTrue(dialogTexts().contains("021-61234567"));
        confirmDialog();
        assertEquals("tel:021-61234567", shadowOf(hall).getNextStartedActivity().getDataString());
    }

    /** Opens the chooser behind the row, picks its items and hands the choice back. */
    static void choose(Activity publish, int rowId, int... positions) throws Exception {
        click(publish, rowId);
        Activity chooser = follow(publish);
        for (int p : positions) {
            tap(chooser, R.id.recycleView_apartment, p, R.id.tv_demand);
        }
        // A single-choice chooser finishes itself on the tap, while a multi-choice one stays open
        // and needs its toolbar confirm, so the confirm is picked only while the chooser is still
        // open.
        if (!chooser.isFinishing()) {
            pick(chooser, R.id.toolBar_apartment, R.id.style_confirm);
        }
        giveBack(publish, chooser);
    }

    @Test
    public void publishADemand() throws Exception {
        server.stop(); // offline: the screen says so once, and closes its dialog
        launch(PublishDemandActivity.class);
        waitUntil(() -> "网络错误".equals(toast()));
        assertEquals("", dialogTexts());
        // The restarted server replaces the stopped one in the inherited field, so later steps and
        // other helpers use it.
        server = ApiServer.start();

        MainActivity loggedOut = launch(MainActivity.class);
        // Logged out, the publish tab only shows the 请先登录! prompt.
        click(loggedOut, R.id.tv_main_publish);
        assertTrue(dialogTexts().contains("请先登录!"));

        login(OWNER, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_publish);
        Activity publish = follow(main);
        // The form container turns visible only after the screen's data loads; committing the
        // empty form then toasts 请输入标题.
        waitUntil(() -> publish.findViewById(R.id.lly_publishDemand_container).getVisibility() == View.VISIBLE);
        pick(publish, R.id.toolBar_publishDemand, R.id.publishDemand_commit);
        assertEquals("请输入标题", toast());
        type(publish, R.id.et_publishDemand_title, "静安三居室软装");
        type(publish, R.id.et_publishDemand_area, "120");
        choose(publish, R.id.lly_publishDemand_apartment, 2);
        // Style rows 0 and 2 are picked together and shown as 现代简约;新中式;, each followed by a
        // semicolon; apartment row 2 shows later as 三室两厅 in the owner's list.
        choose(publish, R.id.lly_publishDemand_style, 0, 2);
        assertEquals("现代简约;新中式;", text(publish, R.id.tv_publishDemand_style));
        // The upload row starts ACTION_PICK; the answer points at a temporary file that holds only
        // the four PNG signature bytes.
        click(publish, R.id.lly_publishDemand_uploadApartmentImage);
        Intent gallery = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File plan = File.createTempFile("floor", ".png");
        plan.deleteOnExit();
        Files.write(plan.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        // Budget row 3 reads 5-10万; with no address the commit then toasts 请输入所在小区.
        choose(publish, R.id.lly_publishDemand_budget, 3);
        assertEquals("5-10万", text(publish, R.id.tv_publishDemand_budget));
        type(publish, R.id.et_publishDemand_content, "希望简洁明亮，预算内多用布艺");
        pick(publish, R.id.toolBar_publishDemand, R.id.publishDemand_commit);
        assertEquals("请输入所在小区", toast());
        type(publish, R.id.et_publishDemand_address, "静安区静安花园");
        assertTrue(plan.delete()); // the picked image can no longer be read: nothing is sent
        pick(publish, R.id.toolBar_publishDemand, R.id.publishDemand_commit);
        // With the picked file gone, the commit toasts 请选择户型图 and leaves no dialog showing.
        assertEquals("请选择户型图", toast());
        assertEquals("", dialogTexts());
        // Rewriting the same path makes the picked Uri readable again, so the next commit succeeds
        // and finishes the screen.
        Files.write(plan.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        pick(publish, R.id.toolBar_publishDemand, R.id.publishDemand_commit);
        waitUntil(() -> "发布成功".equals(toast()));
        assertTrue(publish.isFinishing());

        // The new demand shows first both in the owner's demand list and, after logging in as the
        // designer, in the open order list.
        Activity mine = launch(MyDemandActivity.class);
        waitUntil(() -> count(mine, R.id.recycleView_myDemand) > 0);
        String first = texts(row(mine, R.id.recycleView_myDemand, 0));
        assertTrue(first, first.contains("静安三居室软装") && first.contains("三室两厅"));
        login(DESIGNER, PASSWORD);
        Activity tao = launch(TaoOrderActivity.class);
        waitUntil(() -> count(tao, R.id.recycleView_taoOrder) > 0);
        assertTrue(texts(row(tao, R.id.recycleView_taoOrder, 0)).contains("静安三居室软装"));
    }

    /**
     * The first object under o (fields, elements, map values) that test accepts: under Robolectric
     * the map draws nothing and getMapScreenMarkers is empty, so markers and the marker listener
     * are read from AMap's own (obfuscated) state.
     */
    static Object find(Object o, Predicate<Object> test, int depth, IdentityHashMap<Object, Object> seen) throws Exception {
        // The branch ends on null, on depth past 6, or on an object already visited; seen compares
        // by identity, so cycles and shared objects are walked once.
        if (o == null || depth > 6 || seen.put(o, o) != null) return null;
        if (test.test(o)) return o;
        // Maps are searched by their values and collections by their elements; map keys are never
        // searched.
        if (o instanceof Map || o instanceof Collection) {
            for (Object child : o instanceof Map ? ((Map<?, ?>) o).values() : (Collection<?>) o) {
                Object hit = find(child, test, depth + 1, seen);
                if (hit != null) return hit;
            }
        } else if (!o.getClass().isArray() && !o.getClass().getName().matches("(java|android|org)\\..*")) {
            // Fields are read from the object's class and every superclass below Object.
            for (Class<?> k = o.getClass(); k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    // Static and primitive fields are skipped, as are fields that trySetAccessible
                    // cannot open, so f.get is only called on accessible fields.
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || !f.trySetAccessible()) continue;
                    Object hit = find(f.get(o), test, depth + 1, seen);
                    if (hit != null) return hit;
                }
            }
        }
        return null;
    }

    /** designer id:sex code (0 men, 2 women, 3 company) of each marker, and the marker of each id. */
    static String shown(Map<?, ?> markers, Map<String, Marker> byId) {
        // The TreeSet sorts entries as strings, so "10:2" comes before "2:2", as the expected
        // women list shows.
        TreeSet<String> out = new TreeSet<>();
        for (Object m : markers.values()) {
            // Each marker's object is cast to MarkerObject; byId keeps the last marker seen for
            // each designer id, across calls.
            MarkerObject o = (MarkerObject) ((Marker) m).getObject();
            out.add(o.designer_id + ":" + o.sex);
            byId.put(o.designer_id, (Marker) m);
        }
        return out.toString();
    }

    @Test
    public void findDesignersOnTheMap() throws Exception {
        MainApplication.geoLat = 39.91;
        MainApplication.geoLng = 116.40;
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_homePage_findDesigner);
        Activity map = follow(main);
        ViewGroup frame = (ViewGroup) map.findViewById(R.id.fly_basicMap);
        // The MapView is taken as the frame's last child.
        AMap amap = ((MapView) frame.getChildAt(frame.getChildCount() - 1)).getMap();
        Predicate<Object> markerMap = o -> o instanceof Map && !((Map<?, ?>) o).isEmpty()
                && ((Map<?, ?>) o).values().iterator().next() instanceof Marker;
        // Each poll starts find with a new seen map, since a reused one would skip objects already
        // visited; the first non-empty map whose first value is a Marker is used as the marker
        // store.
        waitUntil(() -> find(amap, markerMap, 0, new IdentityHashMap<>()) != null);
        Map<?, ?> markers = (Map<?, ?>) find(amap, markerMap, 0, new IdentityHashMap<>());
        assertEquals(24, markers.size());

        Map<String, Marker> byId = new HashMap<>();
        // Each filter tap changes which markers the store holds: 11 men with code 0, 2 companies
        // with code 3 and 11 women with code 2, which adds up to the 24 found at first.
        click(map, R.id.tv_map_men);
        assertEquals("[13:0, 14:0, 15:0, 16:0, 17:0, 18:0, 19:0, 20:0, 21:0, 22:0, 23:0]", shown(markers, byId));
        click(map, R.id.tv_map_company);
        assertEquals("[24:3, 25:3]", shown(markers, byId));
        click(map, R.id.tv_map_women);
        assertEquals("[10:2, 11:2, 12:2, 2:2, 3:2, 4:2, 5:2, 6:2, 7:2, 8:2, 9:2]", shown(markers, byId));

        ((AMap.OnMarkerClickListener) find(amap, o -> o instanceof AMap.OnMarkerClickListener, 0, new IdentityHashMap<>())).onMarkerClick(byId.get("2"));
        // Designer 2's marker, code 2 in shown, is passed to the listener found in AMap's state;
        // the started intent carries designer_sex "1", not the marker's code.
        assertEquals("1", shadowOf(map).peekNextStartedActivity().getStringExtra("designer_sex")); // the women icon
        Activity profile = follow(map);
        waitUntil(() -> text(profile, R.id.tv_designer_name).equals("李婉清"));
    }

    static Activity findPlan() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_homePage_findScheme);
        Activity find = follow(main);
        // Waits for the first 5 set-meal cards before returning the find-plan screen.
        waitCount(find, R.id.rv_setMealScheme, 5);
        return find;
    }

    /** Opens the filter list under the header and picks its row (0 is 全部). */
    static void filter(Activity find, int header, int position) {
        click(find, header);
        // The filter list is the latest popup window the application shadow recorded, and picking
        // a row must close it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row((RecyclerView) pop.getContentView().findViewById(R.id.rv_stylePlan), position).findViewById(R.id.tv_stylePlan).performClick();
        assertFalse(pop.isShowing());
    }

    /** The first plan card's detail (plan 1), loaded. */
    Activity openPlan() throws Exception {
        Activity find = findPlan();
        tap(find, R.id.rv_setMealScheme, 0, R.id.lly_plan);
        Activity detail = follow(find);
        // The designer name is filled only once the detail has loaded, so a non-empty name marks
        // the load as done.
        waitUntil(() -> text(detail, R.id.tv_planDetail_designerName).length() > 0);
        return detail;
    }

    Activity openSpace(Activity detail) throws Exception {
        click(detail, R.id.iv_planDetail_planImage);
        Activity space = follow(detail);
        waitUntil(() -> text(space, R.id.tv_matchPlanDetail_planName).length() > 0);
        return space;
    }

    static int star(Activity detail) {
        // Idles first so the collect item's icon is updated, then returns the R.mipmap id it was
        // created from.
        idle();
        return shadowOf(((Toolbar) detail.findViewById(R.id.toolBar_planDetail)).getMenu()
                .findItem(R.id.planDetail_collect).getIcon()).getCreatedFromResId();
    }

    @Test
    public void browseAndFilterPlans() throws Exception {
        Activity find = findPlan();
        assertTrue(list(find, R.id.rv_setMealScheme).contains("现代简约·暖阳两居\n一室一厅\n现代简约"));
        // One pull adds a 6th card, and a second pull on the last page adds none.
        pullUp(find, R.id.rv_setMealScheme, R.id.loader_mealPlan);
        waitCount(find, R.id.rv_setMealScheme, 6);
        pullUp(find, R.id.rv_setMealScheme, R.id.loader_mealPlan); // the last page: nothing more
        settle();
        assertEquals(6, count(find, R.id.rv_setMealScheme));
        ((RecyclerView) find.findViewById(R.id.rv_setMealScheme)).scrollToPosition(0);
        idle();
        // A pull-down from the top refreshes back to page 1, with 5 cards.
        pullDown(find, R.id.rf_mealPlan);
        waitCount(find, R.id.rv_setMealScheme, 5);
        server.stop(); // a refresh that fails: loading more does not add page 1 again
        pullDown(find, R.id.rf_mealPlan);
        // Waits for the failed refresh to stop its spinner before the server is back.
        waitUntil(() -> !((SwipeRefreshLayout) find.findViewById(R.id.rf_mealPlan)).isRefreshing());
        server = ApiServer.start();
        pullUp(find, R.id.rv_setMealScheme, R.id.loader_mealPlan);
        settle();
        assertEquals(5, count(find, R.id.rv_setMealScheme));

        // Each header keeps its own choice, and the list is filtered by all of them together: 1
        // card, then 0, then 1.
        filter(find, R.id.tv_findPlan_style, 2); // 北欧
        waitCount(find, R.id.rv_setMealScheme, 1);
        assertTrue(list(find, R.id.rv_setMealScheme).contains("北欧原木·森林小屋"));
        filter(find, R.id.tv_findPlan_hue, 4); // and 蓝色系: none
        waitCount(find, R.id.rv_setMealScheme, 0);
        filter(find, R.id.tv_findPlan_style, 0); // any style, still 蓝色系
        waitCount(find, R.id.rv_setMealScheme, 1);
        assertTrue(list(find, R.id.rv_setMealScheme).contains("美式"));
    }

    @Test
    public void wholePlansPageOnFromTheFirstPageOfANewFilter() throws Exception {
        Activity find = findPlan();
        ((TabLayout) find.findViewById(R.id.tabLayout_findPlan)).getTabAt(1).select();
        // On tab 1, reapplying 全部 户型 reloads page 1 with 5 rows, and a pull-up then reaches the
        // 6th, so paging restarts from the new filter's first page.
        waitCount(find, R.id.rv_plan, 5);
        filter(find, R.id.tv_findPlan_apartment, 0); // 全部 户型: the same six plans again
        settle();
        assertEquals(5, count(find, R.id.rv_plan));
        pullUp(find, R.id.rv_plan, R.id.loader_plan);
        waitCount(find, R.id.rv_plan, 6);
    }

    @Test
    public void viewAPlanAndPickASpace() throws Exception {
        Activity d = openPlan();
        // Plan 1's header fields are joined with | so they can be compared in one assertion.
        assertEquals("李婉清|现代简约·暖阳两居|一室一厅|现代简约|58|￥500", text(d, R.id.tv_planDetail_designerName) + "|"
                + text(d, R.id.tv_planDetail_planName) + "|" + text(d, R.id.tv_planDetail_apartment) + "|"
                + text(d, R.id.tv_planDetail_style) + "|" + text(d, R.id.tv_planDetail_area) + "|" + text(d, R.id.tv_planDetail_bookingPrice));
        // Three spaces; tapping space 1 (卧室) changes the total from ￥6800 to ￥8000 and the space
        // that the image opens.
        assertEquals("客厅\n卧室\n餐厅\n", list(d, R.id.rv_apartment));
        assertEquals("搭配总价：￥6800", text(d, R.id.tv_planDetail_totalPrice));
        tap(d, R.id.rv_apartment, 1, R.id.fly_spaceImage);
        row(d, R.id.rv_apartment, 1); // lays the strip out again
        assertEquals("搭配总价：￥8000", text(d, R.id.tv_planDetail_totalPrice));
        Activity space = openSpace(d); // the image now is the bedroom's
        assertEquals("现代简约·暖阳两居 · 卧室", text(space, R.id.tv_matchPlanDetail_planName));
    }

    @Test
    public void favouriteAPlan() throws Exception {
        Activity loggedOut = openPlan();
        // Logged out, collecting toasts 请先登录 and the star stays the border icon.
        pick(loggedOut, R.id.toolBar_planDetail, R.id.planDetail_collect);
        waitUntil(() -> "请先登录".equals(toast()));
        assertEquals(R.mipmap.ic_star_border_white, star(loggedOut));

        login(OWNER, PASSWORD); // plan 1 is among the owner's favourites
        Activity detail = openPlan();
        assertEquals(R.mipmap.ic_star_black, star(detail));
        pick(detail, R.id.toolBar_planDetail, R.id.planDetail_collect);
        // Unfavouriting removes the plan from the collection list; favouriting again sets the
        // black star, and the list then starts with ￥23400.
        waitUntil(() -> "已取消收藏".equals(toast()));
        assertEquals(R.mipmap.ic_star_border_white, star(detail));
        assertFalse(collectedPlans().contains("现代简约·暖阳两居"));
        pick(detail, R.id.toolBar_planDetail, R.id.planDetail_collect);
        waitUntil(() -> "已收藏".equals(toast()));
        assertEquals(R.mipmap.ic_star_black, star(detail));
        assertTrue(collectedPlans().startsWith("￥23400"));
    }

    /**
     * Opens the collection screen's plans tab and returns its list's text.
     */
    static String collectedPlans() throws Exception {
        Activity collect = launch(MyCollectActivity.class);
        click(collect, R.id.btn_myCollect_plans);
        settle();
        return list(collect, R.id.recycleView_collect_plan);
    }

    @Test
    public void shareAPlan() throws Exception {
        Activity detail = openPlan();
        assertEquals("", dialogTexts());
        // Share shows a dialog with the plan's name and attributes, and an image URL built from
        // the running server's url().
        pick(detail, R.id.toolBar_planDetail, R.id.planDetail_share);
        assertEquals("分享\n现代简约·暖阳两居,一室一厅,现代简约,58,白色系\n" + server.url() + "/img/beige.png\n关闭\n", dialogTexts());
    }

    static Intent plan(Class<? extends Activity> cls, String id) {
        // Builds an intent for a plan screen that carries the id as the string extra plan_id.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("plan_id", id);
    }

    @Test
    public void anUnknownPlanClosesTheLoadingDialog() throws Exception {
        // Plan 99 is not on the server, so each detail screen toasts 方案不存在 and closes its loading
        // dialog; ShadowToast.reset clears the first toast so that the second wait cannot pass on
        // it.
        launch(PlanDetailActivity.class, plan(PlanDetailActivity.class, "99"));
        waitUntil(() -> "方案不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        launch(MatchPlanDetailActivity.class, plan(MatchPlanDetailActivity.class, "99"));
        waitUntil(() -> "方案不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void praiseASpaceSentWithoutItsProducts() throws Exception {
        // With the products key removed from the first space row on the server, space 101 arrives
        // without products, and praising it must still raise 10 to 11.
        rowsOfServer("spaces").get(0).remove("products"); // space 101
        login(OWNER, PASSWORD);
        Activity space = launch(MatchPlanDetailActivity.class, plan(MatchPlanDetailActivity.class, "101"));
        waitUntil(() -> text(space, R.id.tv_matchPlanDetail_praiseNum).equals("10"));
        click(space, R.id.lly_matchPlanDetail_praise);
        waitUntil(() -> text(space, R.id.tv_matchPlanDetail_praiseNum).equals("11"));
    }

    @Test
    public void viewASpacesProductsAndPraiseIt() throws Exception {
        login(OWNER, PASSWORD);
        Activity space = openSpace(openPlan());
        ExpendedGridView products = (ExpendedGridView) space.findViewById(R.id.rv_matchPlanDetail_product);
        // 3 products; product 1's image, on a view built by getView with no recycled view, opens a
        // screen that shows 美式沙发.
        assertEquals(3, products.getAdapter().getCount());
        assertTrue(list(space, R.id.lly_matchPlanDetail_container).contains("美式沙发\n￥358"));
        products.getAdapter().getView(1, null, products).findViewById(R.id.iv_productImage).performClick();
        Activity good = follow(space);
        waitUntil(() -> list(good, android.R.id.content).contains("美式沙发"));

        // Praise toggles from 10 to 11 and back to 10, and a freshly opened space shows 10 as
        // well.
        click(space, R.id.lly_matchPlanDetail_praise);
        waitUntil(() -> text(space, R.id.tv_matchPlanDetail_praiseNum).equals("11"));
        click(space, R.id.lly_matchPlanDetail_praise);
        waitUntil(() -> text(space, R.id.tv_matchPlanDetail_praiseNum).equals("10"));
        assertEquals("10", text(openSpace(openPlan()), R.id.tv_matchPlanDetail_praiseNum));
    }

    @Test
    public void readAndWritePlanComments() throws Exception {
        login(OWNER, PASSWORD);
        Activity space = openSpace(openPlan());
        click(space, R.id.lly_matchPlanDetail_planComment);
        Activity comments = follow(space);
        // Pages hold 10 comments, and a pull brings 12; an empty send only toasts, a new comment
        // becomes row 0 with 13 rows, and reopening shows it first on page 1.
        waitCount(comments, R.id.recycleView_planComment, 10);
        pullUp(comments, R.id.recycleView_planComment, R.id.loader_planComment);
        waitCount(comments, R.id.recycleView_planComment, 12);
        pullUp(comments, R.id.recycleView_planComment, R.id.loader_planComment); // the last page
        settle();
        assertEquals(12, count(comments, R.id.recycleView_planComment));

        click(comments, R.id.btn_planComment_comment); // empty
        waitUntil(() -> "请输入评论内容".equals(toast()));
        assertEquals(12, count(comments, R.id.recycleView_planComment));
        type(comments, R.id.et_planComment_comment, "配色很温馨，想要同款");
        click(comments, R.id.btn_planComment_comment);
        waitUntil(() -> "评论成功".equals(toast()));
        assertEquals(13, count(comments, R.id.recycleView_planComment));
        String top = texts(row(comments, R.id.recycleView_planComment, 0));
        assertTrue(top, top.startsWith("王小明\n") && top.endsWith("配色很温馨，想要同款\n"));
        click(space, R.id.lly_matchPlanDetail_planComment);
        Activity again = follow(space);
        waitCount(again, R.id.recycleView_planComment, 10);
        assertTrue(texts(row(again, R.id.recycleView_planComment, 0)).endsWith("配色很温馨，想要同款\n"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentWithoutAPortraitShowsTheDefaultOne() throws Exception {
        Activity comments = launch(PlanCommentActivity.class, plan(PlanCommentActivity.class, "101"));
        waitCount(comments, R.id.recycleView_planComment, 10);
        RecyclerView rv = (RecyclerView) comments.findViewById(R.id.recycleView_planComment);
        View row = row(rv, 1); // 孙强's portrait
        ImageView portrait = (ImageView) row.findViewById(R.id.iv_planComment_portrait);
        // Waits until Picasso has put its drawable into row 1's portrait; rebinding that same
        // holder to position 2 must then replace it with the default portrait rather than keep the
        // loaded image.
        waitUntil(() -> portrait.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(row), 2); // 赵丽 has none
        assertTrue(texts(row).startsWith("赵丽\n"));
        assertEquals(R.mipmap.ic_default_portrait, shadowOf(portrait.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookAPlanAndPayTheDeposit() throws Exception {
        Activity loggedOut = findPlan();
        tap(loggedOut, R.id.rv_setMealScheme, 0, R.id.btn_mealPlan_booking);
        assertTrue(dialogTexts().contains("请先登录!"));
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        login(OWNER, PASSWORD);
        Activity find = findPlan();
        ((TabLayout) find.findViewById(R.id.tabLayout_findPlan)).getTabAt(1).select();
        filter(find, R.id.tv_findPlan_style, 4); // 美式: plan 12, with no deposit order yet
        waitCount(find, R.id.rv_plan, 1);
        tap(find, R.id.rv_plan, 0, R.id.btn_mealPlan_booking);
        Activity booking = follow(find);
        assertEquals("美式复古·老宅新生", text(booking, R.id.tv_bookingBalance_name));
        assertEquals("定金￥1000", text(booking, R.id.tv_bookingBalance_price));
        // Until a pay result arrives the status stays 未支付, and the screen the booking started
        // shows 已取消.
        click(booking, R.id.btn_bookingBalance_pay);
        waitUntil(() -> shadowOf(booking).peekNextStartedActivity() != null); // the pay request went to WeChat
        assertEquals("未支付", text(booking, R.id.tv_bookingBalance_status));
        assertEquals("已取消", text(follow(booking), R.id.tv_payResult));

        // The unpaid tab lists this booking first, marked 未支付(点击支付).
        Activity orders = launch(MyPayOrderActivity.class);
        click(orders, R.id.btn_myPayOrder_unPay);
        waitCount(orders, R.id.recycleView_unPayOrder, 10);
        String first = texts(row(orders, R.id.recycleView_unPayOrder, 0));
        assertTrue(first, first.contains("美式复古·老宅新生") && first.contains("未支付(点击支付)"));

        // A response with errCode 0 is written into a Bundle with toBundle and passed as extras to
        // WXPayEntryActivity, which shows 支付成功.
        BaseResp paid = new BaseResp(5);
        paid.errCode = 0;
        Bundle b = new Bundle();
        paid.toBundle(b);
        Activity done = launch(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b));
        assertEquals("支付成功", text(done, R.id.tv_payResult));
    }

    @Test
    public void theDetailScreensBookTheirPlan() throws Exception {
        login(OWNER, PASSWORD);
        Activity detail = openPlan();
        // Both the plan detail and its space screen open the booking for plan 1 with a ￥500
        // deposit.
        click(detail, R.id.btn_planDetail_booking);
        assertEquals("定金￥500", text(follow(detail), R.id.tv_bookingBalance_price));
        Activity space = openSpace(detail);
        click(space, R.id.btn_matchPlanDetail_buy);
        Activity buy = follow(space);
        assertEquals("现代简约·暖阳两居", text(buy, R.id.tv_bookingBalance_name));
        assertEquals("定金￥500", text(buy, R.id.tv_bookingBalance_price));
    }
}
