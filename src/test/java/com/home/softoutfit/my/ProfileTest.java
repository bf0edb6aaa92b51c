/*
 * Robolectric tests of the personal data screen. Each row opens an editor screen, the editor acts,
 * and its result is handed back to the data screen. A later login and reload must then show the
 * values as the server stores them. edit fixes that order (click, follow, settle, act, giveBack),
 * and modify fills it in for the plain text editors. Other tests check that styles confirmed twice
 * after a network error are stored once, that a refused or failed call closes its progress dialog
 * and shows a message, and that a designer gets his own rows.
 */
package com.home.softoutfit.my;

import android.app.Activity;
import android.view.View;

import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.my.ModifyPersonDataActivity;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.module.my.PersonDataActivity;
import com.home.softoutfit.stubserver.ApiServer;
import com.home.softoutfit.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MyJobBase {

    /**
     * A step against the editor screen that may throw checked exceptions, so lambdas can call the
     * base class helpers.
     */
    private interface Editor {
        void on(Activity screen) throws Exception;
    }

    /** Opens the row's editor, lets it act, hands its result back. */
    private static void edit(Activity data, int row, Editor editor) throws Exception {
        click(data, row);
        Activity screen = follow(data);
        // The editor is settled before the callback touches its views.
        settle();
        editor.on(screen);
        // Without this hand-back the data screen never receives the editor's result, so its row
        // would keep the old text.
        giveBack(data, screen);
    }

    private static void modify(Activity data, int row, String value) throws Exception {
        edit(data, row, m -> {
            type(m, R.id.et_modifyPersonData, value);
            menu(m, R.id.modifyPersonData_commit);
        });
    }

    private static Activity openData() throws Exception {
        Activity data = launch(PersonDataActivity.class);
        waitUntil(() -> shown(data, R.id.lly_personData_container));
        return data;
    }

    private static String rows(Activity data, int... rows) {
        // The rows' texts joined by single spaces, with the trailing space trimmed, e.g. "a", "b"
        // give "a b".
        StringBuilder shown = new StringBuilder();
        for (int row : rows) {
            shown.append(text(data, row)).append(' ');
        }
        return shown.toString().trim();
    }

    /** The rows as a later read shows them: after a new login, from the server. */
    private static String reread(String phone, int... rows) throws Exception {
        // The new login starts a fresh session, so the screen opened next shows the server's
        // stored values rather than what the last editor returned.
        login(phone, PASSWORD);
        return rows(openData(), rows);
    }

    @Test
    public void ownerEditsProfile() throws Exception {
        login(OWNER, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        click(main, R.id.lly_my_login);
        Activity data = follow(main);
        waitUntil(() -> shown(data, R.id.lly_personData_container));

        modify(data, R.id.lly_personData_trueName, "王大明");
        edit(data, R.id.lly_personData_gender, m -> {
            click(m, R.id.rBtn_modifyPersonData_girl);
            menu(m, R.id.modifyPersonData_commit);
        });
        edit(data, R.id.lly_personData_city, city -> {
            waitUntil(() -> withText(city, "杭州市") != null);
            withText(city, "杭州市").performClick();
            menu(city, R.id.selectCity_commit);
        });
        edit(data, R.id.lly_personData_style, style -> {
            withText(style, "北欧").performClick();
            withText(style, "日式").performClick();
            menu(style, R.id.style_confirm);
        });
        // The apartment editor has no commit item. The click alone ends it and returns the choice.
        edit(data, R.id.lly_personData_apartment, apartment -> withText(apartment, "复式").performClick());
        int[] rows = {R.id.tv_personData_trueName, R.id.tv_personData_gender, R.id.tv_personData_city,
                R.id.tv_personData_style, R.id.tv_personData_apartment};
        // On screen right after editing, the styles read "a;b;". The reread below shows the
        // server's form, joined by "、".
        assertEquals("王大明 女 杭州市 北欧;日式; 复式", rows(data, rows));

        click(data, R.id.lly_personData_portrait);
        takePhoto(data);
        waitUntil(() -> "头像修改成功".equals(toast()));
        // Right after the upload, the stored portrait is the local file the camera wrote. After a
        // reread it is a URL under the server's /upload/ path.
        assertEquals(ModifyPortraitDialogFragment.sFilePath, PreferenceUtils.getUserPortrait(data));

        menu(data, android.R.id.home);
        giveBack(main, data);
        assertEquals("王大明", text(main, R.id.tv_my_name));

        assertEquals("王大明 女 杭州市 北欧、日式 复式", reread(OWNER, rows));
        assertTrue(PreferenceUtils.getUserPortrait(main).startsWith(server.url() + "/upload/"));
    }

    @Test
    public void stylesConfirmedAgainAfterANetworkErrorAreSentOnce() throws Exception {
        login(OWNER, PASSWORD);
        Activity data = openData();
        edit(data, R.id.lly_personData_style, style -> {
            withText(style, "北欧").performClick();
            // The first confirm is sent with the server stopped, so it fails.
            server.stop();
            menu(style, R.id.style_confirm);
            waitUntil(() -> "网络错误".equals(toast()));
            // A new server is started and the owner logs in again, then the same editor confirms a
            // second time.
            server = ApiServer.start();
            login(OWNER, PASSWORD);
            menu(style, R.id.style_confirm);
        });
        // A single "北欧;" shows the style was added once, not once per confirm.
        assertEquals("北欧;", text(data, R.id.tv_personData_style));
    }

    @Test
    public void aRefusedOrFailedCallEndsItsDialogWithAMessage() throws Exception {
        Activity modify = launch(ModifyPersonDataActivity.class); // with no session the server refuses
        type(modify, R.id.et_modifyPersonData, "王大明");
        menu(modify, R.id.modifyPersonData_commit);
        waitUntil(() -> "请先登录".equals(toast()));
        // The progress dialog is closed and the editor stays open after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modify.isFinishing());

        login(OWNER, PASSWORD);
        server.stop();
        Activity data = launch(PersonDataActivity.class);
        waitUntil(() -> "网络错误".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed load leaves the data container hidden.
        assertFalse(shown(data, R.id.lly_personData_container));

        // Cleared so the next "网络错误" must come from the commit on the editor opened first.
        ShadowToast.reset();
        menu(modify, R.id.modifyPersonData_commit);
        waitUntil(() -> "网络错误".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void designerSeesDesignerRowsAndAddsToTheStylesHeHas() throws Exception {
        login(DESIGNER, PASSWORD);
        Activity data = openData();
        // The normal user's rows are gone for a designer.
        assertEquals(View.GONE, data.findViewById(R.id.lly_personData_normalUser).getVisibility());
        modify(data, R.id.lly_personData_company, "木棉花软装");
        edit(data, R.id.lly_personData_designerStyle, style -> {
            withText(style, "日式").performClick();
            menu(style, R.id.style_confirm);
        });
        // The designer's three existing styles are kept, and the newly picked one is appended
        // after them.
        assertEquals("现代简约;北欧;新中式;日式;", text(data, R.id.tv_personData_designerStyle));
        assertEquals("木棉花软装 现代简约、北欧、新中式、日式",
                reread(DESIGNER, R.id.tv_personData_company, R.id.tv_personData_designerStyle));
    }
}
