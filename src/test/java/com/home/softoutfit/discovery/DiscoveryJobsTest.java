/*
 * Robolectric tests of the discovery tab, run against the test API server. They cover a designer
 * taking open demands from the order list and from a demand's detail, reading and paging the
 * designer circle feed, publishing posts with a camera photo, a gallery photo or text only, and
 * commenting and replying on a post. Each test logs in, launches MainActivity and switches to the
 * discovery tab through discovery. It then opens a tile with open, takes the activity that follow
 * returns and waits for server-loaded views before asserting on their texts and toasts. The
 * helpers build on each other in that order: discovery first, then open, then feed.
 */
package com.home.softoutfit.discovery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.my.DemandDetailActivity;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.module.my.RobOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发现: 淘订单, 设计圈 (read, post, comment and reply). */
public class DiscoveryJobsTest extends JobTestBase {

    /**
     * Logs in before launching, so the MainActivity created here starts with that phone's session;
     * the discovery tab is then clicked, and tiles are clicked on this returned activity.
     */
    private static MainActivity discovery(String phone) throws Exception {
        login(phone, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_discovery);
        return main;
    }

    /**
     * Clicks a discovery tile on main and returns the activity that click started, as follow gives
     * it; settle is called on the new screen before it is handed back.
     */
    private static Activity open(MainActivity main, int tile) throws Exception {
        click(main, tile);
        Activity next = follow(main);
        settle();
        return next;
    }

    /**
     * Returns the list only once it has a child view, because rows arrive after the screen's load;
     * a feed that never fills leaves the outcome to waitUntil.
     */
    private static ListView feed(Activity circle) throws Exception {
        final ListView lv = (ListView) circle.findViewById(R.id.lv_designer_comment);
        waitUntil(() -> lv.getChildCount() > 0);
        return lv;
    }

    /**
     * Reads the resource id the row's sex icon drawable was created from, through Robolectric's
     * drawable shadow, so it can be compared with R.mipmap ids.
     */
    private static int sexIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_designer_circle_sex)).getDrawable()).getCreatedFromResId();
    }

    /** Drags up on a load-more container whose list is scrolled to its end, as a user asks for the next page. */
    private static void copyImage(String name, File to) throws Exception {
        // Copies the classpath resource /img/<name> into the given file, overwriting it;
        // try-with-resources closes both streams, and a missing resource leaves in null, so
        // readAllBytes throws.
        try (InputStream in = DiscoveryJobsTest.class.getResourceAsStream("/img/" + name); FileOutputStream out = new FileOutputStream(to)) {
            out.write(in.readAllBytes());
        }
    }

    /** Picks 拍照 (0) or 从相册选择 (1) in the dialog the post screen opens with. */
    private static Intent choosePhoto(Activity talk, int which) {
        // The latest dialog is taken as the photo-source picker; checking that it contains the 拍照
        // item confirms this before an item is chosen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("拍照"));
        dialogItem(which);
        // Choosing an item starts an activity for a result; its Intent is returned so the test can
        // answer it with receiveResult.
        return shadowOf(talk).getNextStartedActivity();
    }

    @Test
    public void designerTakesOpenDemands() throws Exception {
        // The first order page holds 10 open demands, and row 0 is 黄浦公寓软装; taking it removes it,
        // so the count goes from 10 to 9 and its title leaves the list.
        Activity tao = open(discovery(DESIGNER), R.id.lly_discovery_taoOrder);
        final RecyclerView rows = (RecyclerView) tao.findViewById(R.id.recycleView_taoOrder);
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(texts(rows.getChildAt(0)).startsWith("抢单\n黄浦公寓软装\n"));
        rows.getChildAt(0).findViewById(R.id.btn_taoOrder_robOrder).performClick();
        waitUntil(() -> "抢单成功".equals(toast()));
        settle();
        assertEquals(9, rows.getAdapter().getItemCount());
        assertFalse(texts(rows).contains("黄浦公寓软装"));

        // After the removal, row 0 is 松江新房全屋, taken here from its detail screen; a successful take
        // hides the detail's take button.
        rows.getChildAt(0).findViewById(R.id.rly_taoOrder).performClick();
        Activity detail = follow(tao);
        settle();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("松江新房全屋"));
        click(detail, R.id.btn_demandDetail_robOrder);
        waitUntil(() -> detail.findViewById(R.id.btn_demandDetail_robOrder).getVisibility() == View.GONE);

        // Both demands the designer took, one from the list and one from the detail, then appear
        // in the designer's own order list.
        Activity orders = launch(RobOrderActivity.class);
        settle();
        String mine = texts(orders.getWindow().getDecorView());
        assertTrue(mine, mine.contains("黄浦公寓软装") && mine.contains("松江新房全屋"));

        // As the owner, demand 12's detail shows the block of designers who took it and a button
        // reading 查看进度.
        login(OWNER, PASSWORD);
        Activity owners = launch(DemandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandDetailActivity.class).putExtra("demand_id", "12"));
        settle();
        assertEquals(View.VISIBLE, owners.findViewById(R.id.lly_demandDetail_robDesigner).getVisibility());
        assertEquals("查看进度", text(owners, R.id.btn_demandDetail_orderDeal));
    }

    @Test
    public void takingNeedsADesignerAndAFreeDemand() throws Exception {
        // Logged out, the nearby-designer tile only shows the 请先登录 prompt and starts no activity.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_discovery);
        click(main, R.id.lly_discovery_nearbyDesigner);
        assertTrue(dialogTexts().contains("请先登录"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // An owner sees the designer-only tile group hidden, and demand 11's detail shows no take
        // button.
        main = discovery(OWNER);
        assertEquals(View.GONE, main.findViewById(R.id.lly_discovery_designerItem).getVisibility());
        Activity owners = launch(DemandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandDetailActivity.class).putExtra("demand_id", "11"));
        settle();
        assertEquals(View.GONE, owners.findViewById(R.id.btn_demandDetail_robOrder).getVisibility());

        // The designer takes row 0's demand from its detail and then tries the same row from the
        // list; the server answers 该需求已被抢, and the list still counts all 10 rows.
        Activity tao = open(discovery(DESIGNER), R.id.lly_discovery_taoOrder);
        final RecyclerView rows = (RecyclerView) tao.findViewById(R.id.recycleView_taoOrder);
        waitUntil(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.rly_taoOrder).performClick();
        Activity detail = follow(tao);
        settle();
        click(detail, R.id.btn_demandDetail_robOrder);
        waitUntil(() -> "抢单成功".equals(toast()));
        rows.getChildAt(0).findViewById(R.id.btn_taoOrder_robOrder).performClick();
        waitUntil(() -> "该需求已被抢".equals(toast()));
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void readsTheCircleAndItsNextPage() throws Exception {
        Activity circle = open(discovery(DESIGNER), R.id.ll_goto_designer_circle);
        ListView lv = feed(circle);
        // The first feed page has 10 posts; the first post's header, its MM-dd HH:mm time, its
        // content, 2 images and its comment block with a reply and 更多 are checked.
        assertEquals(10, lv.getAdapter().getCount());
        View first = lv.getChildAt(0);
        assertTrue(texts(first).startsWith("赵建国\n简居设计事务所\n"));
        assertTrue(text(circle, R.id.tv_designer_circle_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("地中海风格的儿童房", ((android.widget.TextView) first.findViewById(R.id.tv_designer_circle_content)).getText().toString());
        assertEquals(2, ((GridView) first.findViewById(R.id.gv_designer_circle_image)).getAdapter().getCount());
        assertEquals("陈雨桐:配色很舒服\n赵建国回复陈雨桐:谢谢，用的是莫兰迪色\n更多\n", texts(first.findViewById(R.id.ll_designer_circle_comment)));

        ((ScrollView) lv.getParent()).scrollTo(0, lv.getHeight());
        // Scrolling the ScrollView parent by the list's height brings the list's end into view,
        // and a -200 drag on the loader then requests the next page, which brings the count from
        // 10 to 12.
        drag(circle.findViewById(R.id.loader_designer_circle), -200);
        waitUntil(() -> lv.getAdapter().getCount() == 12);
        assertTrue(texts(lv.getChildAt(11)).startsWith("李婉清\n"));

        // the first post's author is a man, the second's a woman: a row reused for the second shows her sign
        assertEquals(R.mipmap.ic_sex_men, sexIcon(lv.getChildAt(0)));
        assertEquals(R.mipmap.ic_sex_women, sexIcon(lv.getAdapter().getView(1, lv.getChildAt(0), lv)));
    }

    @Test
    public void postsAPhotoFromTheCamera() throws Exception {
        MainActivity main = discovery(DESIGNER);
        Activity circle = open(main, R.id.ll_goto_designer_circle);
        shadowOf(circle).clickMenuItem(R.id.add_circle_photo);
        final Activity talk = follow(circle);
        // Item 0 is the camera; red.png is written to ModifyPortraitDialogFragment.sFilePath, so
        // that a file exists at that path before RESULT_OK arrives with no data Intent.
        Intent camera = choosePhoto(talk, 0);
        copyImage("red.png", new File(ModifyPortraitDialogFragment.sFilePath));
        shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);
        type(talk, R.id.et_talk, "客厅改造完成");
        shadowOf(talk).clickMenuItem(R.id.designer_circle_talk_publish);
        // Publishing closes the post screen after the upload, so the toast is only read once the
        // screen is finishing.
        waitUntil(talk::isFinishing);
        assertEquals("发布成功", toast());

        // Reopening the circle from main shows the new post first: by 李婉清 (the designer), stamped
        // 刚刚, with the typed text and 1 image.
        View first = feed(open(main, R.id.ll_goto_designer_circle)).getChildAt(0);
        assertTrue(texts(first), texts(first).startsWith("李婉清\n北京尚品软装设计有限公司\n刚刚\n客厅改造完成\n"));
        assertEquals(1, ((GridView) first.findViewById(R.id.gv_designer_circle_image)).getAdapter().getCount());
    }

    @Test
    public void aPostNeedsTextAndTakesAGalleryPhoto() throws Exception {
        Activity circle = open(discovery(DESIGNER), R.id.ll_goto_designer_circle);
        shadowOf(circle).clickMenuItem(R.id.add_circle_photo);
        final Activity talk = follow(circle);
        // Item 1 is the gallery; its result carries a file Uri for a copy of green.png in the post
        // screen's cache directory.
        Intent gallery = choosePhoto(talk, 1);
        File picked = new File(talk.getCacheDir(), "picked.png");
        copyImage("green.png", picked);
        shadowOf(talk).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Text of spaces only counts as empty: the screen toasts 请填写说说内容 and stays open, and the
        // photo picked earlier stays for the next attempt.
        type(talk, R.id.et_talk, "   ");
        shadowOf(talk).clickMenuItem(R.id.designer_circle_talk_publish);
        assertEquals("请填写说说内容", toast());
        assertFalse(talk.isFinishing());
        type(talk, R.id.et_talk, "相册里的卧室");
        shadowOf(talk).clickMenuItem(R.id.designer_circle_talk_publish);
        waitUntil(talk::isFinishing);
        assertEquals("发布成功", toast());
        // A freshly launched circle screen lists the gallery post first.
        Activity after = launch(com.home.softoutfit.module.discovery.DesignerCircleActivity.class);
        assertTrue(texts(feed(after).getChildAt(0)).contains("相册里的卧室"));
    }

    @Test
    public void postsTextWithoutAPhoto() throws Exception {
        Activity circle = open(discovery(DESIGNER), R.id.ll_goto_designer_circle);
        shadowOf(circle).clickMenuItem(R.id.add_circle_photo);
        final Activity talk = follow(circle);
        // A cancelled gallery pick leaves the post without a photo; it still publishes, and its
        // row's image grid holds 0 items.
        shadowOf(talk).receiveResult(choosePhoto(talk, 1), Activity.RESULT_CANCELED, null);
        type(talk, R.id.et_talk, "只有文字的一条");
        shadowOf(talk).clickMenuItem(R.id.designer_circle_talk_publish);
        waitUntil(talk::isFinishing);
        assertEquals("发布成功", toast());
        View first = feed(launch(com.home.softoutfit.module.discovery.DesignerCircleActivity.class)).getChildAt(0);
        assertTrue(texts(first).contains("只有文字的一条"));
        assertEquals(0, ((GridView) first.findViewById(R.id.gv_designer_circle_image)).getAdapter().getCount());
    }

    @Test
    public void commentsAndRepliesOnAPost() throws Exception {
        MainActivity main = discovery(DESIGNER);
        Activity circle = open(main, R.id.ll_goto_designer_circle);
        // Opens the first post's detail, whose comment list starts with 2 rows.
        feed(circle).getChildAt(0).findViewById(R.id.ll_goto_designer_circle_details).performClick();
        final Activity post = follow(circle);
        final ListView comments = (ListView) post.findViewById(R.id.ex_lv_comment);
        waitUntil(() -> comments.getChildCount() == 2);
        assertEquals("地中海风格的儿童房", text(post, R.id.tv_designer_circle_content));

        // Sending with an empty field toasts 请填写评论！ and adds no row.
        click(post, R.id.btn_send);
        assertEquals("请填写评论！", toast());
        type(post, R.id.et_comment, "配色很高级");
        click(post, R.id.btn_send);
        waitUntil(() -> comments.getChildCount() == 3);
        assertEquals("李婉清\n刚刚\n回复\n配色很高级\n", texts(comments.getChildAt(2)));

        // Tapping 回复 on the second comment makes the next send a reply to its author, 王小明. The
        // reply is shown inside that comment's row, so the row count stays at 3.
        comments.getChildAt(1).findViewById(R.id.tv_circle_comment_reply).performClick();
        type(post, R.id.et_comment, "是布艺沙发");
        click(post, R.id.btn_send);
        waitUntil(() -> texts(comments).contains("李婉清回复王小明:是布艺沙发"));
        assertEquals(3, comments.getChildCount());
        assertEquals("评论成功！", toast());

        // Back in the feed, the first post's counter reads 5 after the new comment and the reply.
        View first = feed(open(main, R.id.ll_goto_designer_circle)).getChildAt(0);
        assertEquals("5", ((android.widget.TextView) first.findViewById(R.id.tv_designer_circle_message_time)).getText().toString());
    }
}
