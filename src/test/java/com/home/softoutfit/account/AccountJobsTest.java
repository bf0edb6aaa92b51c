/*
 * Drives the account screens end to end against the test server: logging in from the My tab,
 * registering an owner and a designer, reading the terms, resetting a password and logging out.
 * Each test starts an activity, types into its fields, and taps buttons or options-menu items. It
 * then waits for a toast, a finishing screen or a started activity before checking the stored
 * login through PreferenceUtils. Screens that were started for a result are opened with follow and
 * closed back into their caller with giveBack. AccountRulesTest imports page and sendCode
 * statically, so those two helpers are shared.
 */
package com.home.softoutfit.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.module.my.PersonDataActivity;
import com.home.softoutfit.module.register.ProtocolActivity;
import com.home.softoutfit.module.register.UserRegisterOneActivity;
import com.home.softoutfit.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTestBase {

    /** Taps 获取验证码 and waits for the toast that the code was sent. */
    static void sendCode(Activity activity, int button) throws Exception {
        click(activity, button);
        // Blocks until the code-sent toast shows. Callers then read the code from server.smsCode
        // for the same phone, so the phone has to be typed before this tap.
        waitUntil(() -> "短信验证码已发送，请注意查收！".equals(toast()));
    }

    /** Waits for the screen to start the next one for a result. */
    static IntentForResult started(final Activity from) throws Exception {
        // peekNextStartedActivity only looks and leaves the intent queued. That is why the
        // following peekNextStartedActivityForResult still finds it, and why later calls can still
        // take it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivityForResult();
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG and returns the same file. Tests
     * tell the images apart by size: the portrait's drawable height is 30 after the gallery pick
     * and 40 after the camera one.
     */
    static File image(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Returns the pager's current page. The register tests step through page 0 (phone), page 1
     * (name, style and city) and page 2 (portrait).
     */
    static int page(Activity register) {
        return ((ViewPager) register.findViewById(R.id.viewPager_designerRegister)).getCurrentItem();
    }

    /** Fills page 1 of the designer register screen and taps 下一步. */
    static void designerPhonePage(Activity reg, String phone, String code, String password, String again, boolean terms) {
        type(reg, R.id.et_designerRegister_phone, phone);
        type(reg, R.id.et_designerResister_captcha, code);
        type(reg, R.id.et_designerRegister_password, password);
        type(reg, R.id.et_designerRegister_confirmPassword, again);
        // The checkbox is clicked, not set, so it toggles. Pass true only while the box is still
        // unchecked, as on a freshly opened screen.
        if (terms) {
            click(reg, R.id.cb_designerRegister_protocol);
        }
        // 下一步 is an options-menu item, so it is triggered through the shadow's clickMenuItem
        // rather than by a view click.
        shadowOf(reg).clickMenuItem(R.id.designerRegister_next);
    }

    @Test
    public void logInFromMyRefreshesMy() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        // Before any login, the name row of My shows the login prompt text.
        assertEquals("登录", text(main, R.id.tv_my_name));
        click(main, R.id.lly_my_login);
        final LoginActivity login = (LoginActivity) follow(main);
        type(login, R.id.et_login_phone, DESIGNER);
        type(login, R.id.et_login_password, "1234567");
        click(login, R.id.btn_login);
        // A wrong password for the designer phone must give the wrong-password toast and store no
        // login.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(PreferenceUtils.isLogin(login));

        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        // Success shows as the login screen finishing with RESULT_OK. After settle, the main
        // screen that started it has redrawn My with the designer's data.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PreferenceUtils.isLogin(main));
        // The designer account is user id 2 on the test server, and the stored cookie is a PHP
        // session cookie.
        assertEquals("2", PreferenceUtils.getUserId(main));
        assertTrue(PreferenceUtils.getCookie(main).startsWith("PHPSESSID="));
        settle();
        assertEquals("李婉清", text(main, R.id.tv_my_name));
        // A designer sees the designer items of My and not the normal ones.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_my_designerItem).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lly_my_normalItem).getVisibility());
        // the login row now opens the profile, and the next launch of Login offers the phone
        click(main, R.id.tv_main_my);
        click(main, R.id.lly_my_login);
        // getNextStartedActivity takes the intent off the queue, unlike peek. Later start checks
        // on main therefore see only newer starts.
        assertEquals(PersonDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DESIGNER, text(launch(LoginActivity.class), R.id.et_login_phone));
    }

    @Test
    public void registerOwnerThenLogIn() throws Exception {
        String phone = "13712345678";
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btn_login_userRegister);
        Activity one = follow(login);
        type(one, R.id.tv_user_tel, phone);
        sendCode(one, R.id.btn_security);
        // The server keeps the code it would send by SMS, so the test types back exactly the code
        // generated for this phone.
        type(one, R.id.tv_user_security, server.smsCode(phone));
        click(one, R.id.cb_check);
        click(one, R.id.btn_next);
        // The next screen opens only after the server has checked the code, so the test waits for
        // the start before following it.
        started(one);
        Activity two = follow(one);
        type(two, R.id.et_password, "owner88");
        type(two, R.id.et_password_sure, "owner88");
        type(two, R.id.et_nickname, "小周");
        type(two, R.id.et_name, "周新");
        click(two, R.id.btn_register);
        waitUntil(two::isFinishing);
        assertEquals("注册成功", toast());
        // Handing the finished second page back makes the first page finish as well, which the
        // next assertion proves.
        giveBack(one, two);
        assertTrue(one.isFinishing());

        login(phone, "owner88");
        // role_type is 0 for this owner account, while the designer test below reads 1.
        assertEquals("0", PreferenceUtils.getRole(login).role_type);
        assertEquals("周新", PreferenceUtils.getTrueName(login));
        assertEquals("小周", PreferenceUtils.getNickName(login));
    }

    @Test
    public void registerDesignerWithPortraitThenLogIn() throws Exception {
        String phone = "13787654321";
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btn_login_designerRegister);
        final Activity reg = follow(login);
        type(reg, R.id.et_designerRegister_phone, phone);
        sendCode(reg, R.id.btn_designerRegister_captcha);
        // designerPhonePage types the phone once more. The terms box starts unchecked here, so
        // passing true ticks it.
        designerPhonePage(reg, phone, server.smsCode(phone), "design66", "design66", true);
        // Turning to page 1 waits for the server's code check, so the test polls the pager.
        waitUntil(() -> page(reg) == 1);

        type(reg, R.id.et_designerResister_name, "林设计");
        type(reg, R.id.et_designerResister_workYear, "6");
        type(reg, R.id.et_designerResister_company, "林氏工作室");
        ((RadioGroup) reg.findViewById(R.id.rg_designerRegister_gender)).getChildAt(1).performClick();
        click(reg, R.id.lly_designerRegister_style);
        IntentForResult toStyle = started(reg);
        // The style and city pickers are started with different request codes. Both are pinned
        // here, so a change in either shows up in this test.
        assertEquals(131074, toStyle.requestCode);
        Activity style = follow(reg);
        RecyclerView styles = (RecyclerView) style.findViewById(R.id.recycleView_apartment);
        // The style list has 8 entries, and the 2nd and 4th are tapped. The screen shows them as a
        // list ending in a semicolon, while the server stores them joined with 、 as the check
        // after login shows.
        assertEquals(8, styles.getAdapter().getItemCount());
        styles.getChildAt(1).findViewById(R.id.tv_demand).performClick();
        styles.getChildAt(3).findViewById(R.id.tv_demand).performClick();
        shadowOf(style).clickMenuItem(R.id.style_confirm);
        giveBack(reg, style);
        assertEquals("北欧;美式;", text(reg, R.id.tv_designerRegister_style));
        click(reg, R.id.lly_designerRegister_city);
        IntentForResult toCity = started(reg);
        assertEquals(131072, toCity.requestCode);
        Activity city = follow(reg);
        final RecyclerView cities = (RecyclerView) city.findViewById(R.id.rv_selectCity);
        // City rows appear later, so the test waits until at least five are laid out before
        // tapping the fifth.
        waitUntil(() -> cities.getChildCount() > 4);
        cities.getChildAt(4).findViewById(R.id.tv_city).performClick();
        giveBack(reg, city);
        assertEquals("杭州市", text(reg, R.id.tv_designerRegister_city));
        shadowOf(reg).clickMenuItem(R.id.designerRegister_next);
        // No wait is needed here: the step from page 1 to page 2 takes effect before the click
        // returns.
        assertEquals(2, page(reg));

        // a gallery pick first, then a photo from the camera: the last one shows and is uploaded
        ImageView portrait = (ImageView) reg.findViewById(R.id.iv_designerRegister_portrait);
        click(reg, R.id.iv_designerRegister_portrait);
        // Item 1 of the portrait dialog starts the gallery pick and item 0 the camera. Each one
        // has its own request code.
        dialogItem(1);
        IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(262145, gallery.requestCode);
        File picked = image(new File(reg.getCacheDir(), "picked.png"), 30, 30);
        // The gallery result carries the file's URI, and the portrait then shows the 30x30 image.
        shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(30, portrait.getDrawable().getIntrinsicHeight());
        click(reg, R.id.iv_designerRegister_portrait);
        dialogItem(0);
        IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(262144, camera.requestCode);
        // The camera result carries no data, so the screen takes the image from
        // ModifyPortraitDialogFragment.sFilePath. A 20x40 image is written there before the result
        // is delivered, and a height of 40 proves it replaced the gallery pick.
        image(new File(ModifyPortraitDialogFragment.sFilePath), 20, 40);
        shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(40, portrait.getDrawable().getIntrinsicHeight());
        click(reg, R.id.btn_designerRegister_commit);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());

        login(phone, "design66");
        assertEquals("1", PreferenceUtils.getRole(login).role_type);
        assertEquals("0", PreferenceUtils.getGender(login));
        assertEquals("林设计", PreferenceUtils.getTrueName(login));
        assertEquals("林氏工作室", PreferenceUtils.getCompany(login));
        assertEquals("6", PreferenceUtils.getWorkYear(login));
        assertEquals("北欧、美式", PreferenceUtils.getUser(login).designer_info.beGoodAtStyleText);
        assertEquals("杭州市", PreferenceUtils.getUser(login).designer_info.city);
        // The server names the uploaded portrait with a .jpg ending, even though the test wrote
        // PNG data.
        assertTrue(PreferenceUtils.getUserPortrait(login).endsWith(".jpg"));
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        assertEquals("林设计", text(main, R.id.tv_my_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_my_designerItem).getVisibility());
    }

    @Test
    public void readTheTermsFromEitherRegisterScreen() throws Exception {
        UserRegisterOneActivity one = launch(UserRegisterOneActivity.class);
        click(one, R.id.tv_provision);
        Activity terms = follow(one);
        assertTrue(terms instanceof ProtocolActivity);
        WebView web = (WebView) terms.findViewById(R.id.webView_protocol);
        // The terms screen loads a bundled asset, and the asset must contain the user-agreement
        // title.
        assertEquals("file:///android_asset/readProtocol.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(terms.getAssets().open("readProtocol.html").readAllBytes(), "UTF-8").contains("用户协议"));

        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btn_login_designerRegister);
        Activity reg = follow(login);
        click(reg, R.id.tv_designerRegister_protocol);
        assertTrue(follow(reg) instanceof ProtocolActivity);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_findPassword);
        Activity find = follow(login);
        type(find, R.id.et_user_tel, OWNER);
        sendCode(find, R.id.btn_security);
        type(find, R.id.et_user_security, server.smsCode(OWNER));
        // The find-password screen reuses the designer register screen's next menu item id.
        shadowOf(find).clickMenuItem(R.id.designerRegister_next);
        started(find);
        Activity modify = follow(find);
        type(modify, R.id.et_password, "fresh99");
        type(modify, R.id.et_password_sure, "fresh99");
        click(modify, R.id.btn_modify);
        waitUntil(modify::isFinishing);
        assertEquals("密码修改成功", toast());
        // Giving the modify screen's result back makes the find screen finish.
        giveBack(find, modify);
        assertTrue(find.isFinishing());

        final LoginActivity old = launch(LoginActivity.class);
        type(old, R.id.et_login_phone, OWNER);
        type(old, R.id.et_login_password, PASSWORD);
        click(old, R.id.btn_login);
        // The old password is refused now, and the new one logs in as user id 1.
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(PreferenceUtils.isLogin(old));
        login(OWNER, "fresh99");
        assertEquals("1", PreferenceUtils.getUserId(old));
    }

    @Test
    public void logOutForgetsLoginAndCookie() throws Exception {
        login(OWNER, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        assertEquals("王小明", text(main, R.id.tv_my_name));
        click(main, R.id.lly_my_login);
        Activity data = follow(main);
        click(data, R.id.btn_personData_exit);
        assertTrue(dialogTexts().contains("确定要退出吗？"));
        // Confirming the exit dialog finishes the profile screen, clears the login and empties the
        // cookie before the next line runs. The profile screen then starts the login screen.
        confirmDialog();
        assertTrue(data.isFinishing());
        assertFalse(PreferenceUtils.isLogin(main));
        assertEquals("", PreferenceUtils.getCookie(main));
        Activity login = follow(data);
        assertTrue(login instanceof LoginActivity);
        login.onBackPressed();
        // Backing out of login and idling the main looper lets My show the logged-out prompt
        // again. Its login row then starts the login screen, not the profile.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录", text(main, R.id.tv_my_name));
        click(main, R.id.lly_my_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
