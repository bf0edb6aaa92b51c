/*
 * Robolectric tests of the settings screen and of the My tab's entries. They cover feedback,
 * including its empty-field checks, the about text, the rating intent with and without a market
 * app, a pushed notification that opens the message screen, and which entries need a login or show
 * for each role.
 */
package com.home.softoutfit.my;

import android.app.Activity;
import android.content.Intent;

import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.MessageActivity;
import com.home.softoutfit.module.my.FeedbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MyJobBase {

    @Test
    public void settingsGiveFeedbackAboutAndRating() throws Exception {
        Activity setting = fromMy(OWNER, R.id.lly_my_setting);
        click(setting, R.id.lly_setting_feedBack);
        Activity feedback = follow(setting);
        type(feedback, R.id.et_feedback_content, "收藏夹希望能按时间排序");
        type(feedback, R.id.et_feedback_phone, OWNER);
        shadowOf(feedback).clickMenuItem(R.id.feedback_commit);
        // Submitting finishes the feedback screen. The success toast is read after that.
        waitUntil(feedback::isFinishing);
        assertEquals("反馈成功", toast());

        click(setting, R.id.lly_setting_about);
        assertTrue(texts(follow(setting).getWindow().getDecorView()).contains("家居软装方案、单品与设计师服务"));

        click(setting, R.id.lly_setting_grade);
        // Rating starts an ACTION_MAIN intent with the app-market category instead of naming a
        // market.
        Intent market = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, market.getAction());
        assertTrue(market.hasCategory("android.intent.category.APP_MARKET"));
        // With no market installed the screen says so and stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(setting, R.id.lly_setting_grade);
        assertEquals("未找到应用市场", toast());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyFields() throws Exception {
        login(OWNER, PASSWORD);
        Activity feedback = launch(FeedbackActivity.class);
        type(feedback, R.id.et_feedback_phone, OWNER);
        shadowOf(feedback).clickMenuItem(R.id.feedback_commit);
        // The content is checked first, then the phone. Each refusal is read at once without
        // waiting.
        assertEquals("请输入反馈信息", toast());
        type(feedback, R.id.et_feedback_content, "很好用");
        type(feedback, R.id.et_feedback_phone, "");
        shadowOf(feedback).clickMenuItem(R.id.feedback_commit);
        assertEquals("请输入您的手机号", toast());
        settle();
        // After settling the screen is still open, so neither refusal submitted anything.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void anOpenedPushShowsItsMessage() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The broadcast carries the opened-notification action with the app's package as category
        // and target. The ALERT extra is the text the message screen must show.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(pkg).setPackage(pkg).putExtra("cn.jpush.android.ALERT", "李婉清确认了您的预约"));
        settle();
        // The started screen is read from the application, since no activity of the app is running
        // to start it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        Activity message = launch(MessageActivity.class, opened);
        assertEquals("李婉清确认了您的预约", text(message, R.id.tv_message));
    }

    @Test
    public void myEntriesNeedALoginAndFollowTheRole() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        // Without a login each of these entries shows a login dialog and starts nothing. The login
        // row alone starts LoginActivity.
        for (int entry : new int[]{R.id.lly_myAttention, R.id.lly_myCollect, R.id.lly_my_setting, R.id.lly_my_demand}) {
            click(main, entry);
            assertTrue(dialogTexts().contains("请先登录！"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        click(main, R.id.lly_my_login);
        started(main, LoginActivity.class);

        for (String phone : new String[]{OWNER, DESIGNER}) {
            login(phone, PASSWORD);
            MainActivity my = launch(MainActivity.class);
            click(my, R.id.tv_main_my);
            // Owners see only the normal items and designers only the designer items.
            assertEquals(phone.equals(OWNER), shown(my, R.id.lly_my_normalItem));
            assertEquals(phone.equals(DESIGNER), shown(my, R.id.lly_my_designerItem));
        }
    }
}
