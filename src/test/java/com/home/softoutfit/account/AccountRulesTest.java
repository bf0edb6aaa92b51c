/*
 * Checks the input rules of the login, owner register, designer register and find-password
 * screens, and checks that login prompts on the main screen lead to the login screen. Local checks
 * are read through tap from the toast shown right after a click, with earlier toasts cleared
 * first. Checks that need the server are awaited with replied. After a refused step the tests
 * assert that no next screen was started, the pager did not turn, or no login was stored.
 */
package com.home.softoutfit.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.register.DesignerRegisterActivity;
import com.home.softoutfit.module.register.FindPasswordActivity;
import com.home.softoutfit.module.register.UserRegisterOneActivity;
import com.home.softoutfit.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.home.softoutfit.account.AccountJobsTest.page;
import static com.home.softoutfit.account.AccountJobsTest.sendCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountRulesTest extends JobTestBase {
    private static final String NEW_PHONE = "13755556666";

    /** The toast that a tap on the view shows at once (no request). */
    static String tap(Activity activity, int id) {
        // Clearing the toasts first means a toast left from an earlier step cannot be read as this
        // tap's answer.
        ShadowToast.reset();
        click(activity, id);
        return toast();
    }

    /** Waits for the toast of a server reply. */
    static void replied(final String info) throws Exception {
        // Used after taps that send a request; their toast comes later than the click returns.
        waitUntil(() -> info.equals(toast()));
    }

    static String wrong(String code) {
        // Returns a code that surely differs from the real one: 111111, or 222222 when the real
        // code is 111111.
        return "111111".equals(code) ? "222222" : "111111";
    }

    /**
     * Unlike designerPhonePage, this sets the terms box to the given state instead of toggling it,
     * so it can be called again and again. It clears toasts first and returns the toast read after
     * the menu tap.
     */
    static String designerNext(Activity reg, String phone, String code, String password, String again, boolean terms) {
        ShadowToast.reset();
        type(reg, R.id.et_designerRegister_phone, phone);
        type(reg, R.id.et_designerResister_captcha, code);
        type(reg, R.id.et_designerRegister_password, password);
        type(reg, R.id.et_designerRegister_confirmPassword, again);
        ((CheckBox) reg.findViewById(R.id.cb_designerRegister_protocol)).setChecked(terms);
        shadowOf(reg).clickMenuItem(R.id.designerRegister_next);
        return toast();
    }

    @Test
    public void logInChecksPhoneAndPasswordBeforeAsking() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals("请输入手机号！", tap(login, R.id.btn_login));
        // 12800000001 has eleven digits and is still refused, and 1380000000 has only ten. So the
        // phone check tests more than the length.
        type(login, R.id.et_login_phone, "12800000001");
        assertEquals("请输入正确的手机号！", tap(login, R.id.btn_login));
        type(login, R.id.et_login_phone, "1380000000");
        assertEquals("请输入正确的手机号！", tap(login, R.id.btn_login));
        type(login, R.id.et_login_phone, OWNER);
        assertEquals("请输入密码！", tap(login, R.id.btn_login));
        type(login, R.id.et_login_password, "12345");
        // Five characters is below the 6-16 range.
        assertEquals("密码长度为6-16位！", tap(login, R.id.btn_login));
        settle();
        // After settle the same toast is still the latest, which shows that the short password
        // sent no request.
        assertEquals("密码长度为6-16位！", toast());
        type(login, R.id.et_login_phone, "13811112222");
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        // An unknown phone passes every local check and is then refused by the server.
        replied("账号不存在");
        assertFalse(PreferenceUtils.isLogin(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void ownerRegisterRefusesBadPhoneCodeTermsAndPasswords() throws Exception {
        UserRegisterOneActivity one = launch(UserRegisterOneActivity.class);
        // Ten digits are refused before any request is sent.
        type(one, R.id.tv_user_tel, "1375555666");
        assertEquals("请输入正确的手机号码", tap(one, R.id.btn_security));
        type(one, R.id.tv_user_tel, OWNER);
        click(one, R.id.btn_security);
        replied("该手机号已注册");
        // A phone that is already registered gets no code; the server has none stored for it.
        assertNull(server.smsCode(OWNER));
        type(one, R.id.tv_user_tel, NEW_PHONE);
        sendCode(one, R.id.btn_security);
        // The next step is checked in order: first a code is required, then the terms box, and
        // only then is the code sent to the server.
        assertEquals("请填写验证码", tap(one, R.id.btn_next));
        type(one, R.id.tv_user_security, server.smsCode(NEW_PHONE));
        assertEquals("请阅读并勾选《服务条款》", tap(one, R.id.btn_next));
        click(one, R.id.cb_check);
        type(one, R.id.tv_user_security, wrong(server.smsCode(NEW_PHONE)));
        click(one, R.id.btn_next);
        replied("验证码错误");
        // A wrong code must not open the second page.
        assertNull(shadowOf(one).peekNextStartedActivity());

        type(one, R.id.tv_user_security, server.smsCode(NEW_PHONE));
        click(one, R.id.btn_next);
        waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        Activity two = follow(one);
        type(two, R.id.et_nickname, "小周");
        type(two, R.id.et_name, "周新");
        type(two, R.id.et_password, "12345");
        type(two, R.id.et_password_sure, "12345");
        assertEquals("请填写至少6位密码", tap(two, R.id.btn_register));
        type(two, R.id.et_password, "owner88");
        type(two, R.id.et_password_sure, "owner89");
        assertEquals("确认密码不同", tap(two, R.id.btn_register));
        settle();
        // After settle, neither refusal has finished the page.
        assertFalse(two.isFinishing());
    }

    @Test
    public void designerRegisterPhonePageRefusesBadInput() throws Exception {
        final Activity reg = launch(DesignerRegisterActivity.class);
        // Each call fills every field with valid values except the one under test. The
        // one-character code passes the local check, so the rules after it can be reached.
        assertEquals("请输入手机号", designerNext(reg, "", "1", "design66", "design66", true));
        assertEquals("请输入正确的手机号！", designerNext(reg, "23755556666", "1", "design66", "design66", true));
        assertEquals("请输入验证码", designerNext(reg, NEW_PHONE, "", "design66", "design66", true));
        // Both ends of the 6-16 range are probed, with 5 and 17 characters.
        assertEquals("密码长度为6-16位", designerNext(reg, NEW_PHONE, "1", "12345", "12345", true));
        assertEquals("密码长度为6-16位", designerNext(reg, NEW_PHONE, "1", "12345678901234567", "12345678901234567", true));
        assertEquals("两次输入密码不一致", designerNext(reg, NEW_PHONE, "1", "design66", "design67", true));
        assertEquals("请同意《服务条款》", designerNext(reg, NEW_PHONE, "1", "design66", "design66", false));
        type(reg, R.id.et_designerRegister_phone, NEW_PHONE);
        sendCode(reg, R.id.btn_designerRegister_captcha);
        designerNext(reg, NEW_PHONE, wrong(server.smsCode(NEW_PHONE)), "design66", "design66", true);
        replied("验证码错误");
        // A wrong code keeps the pager on page 0, and the right one then turns it to page 1.
        assertEquals(0, page(reg));
        designerNext(reg, NEW_PHONE, server.smsCode(NEW_PHONE), "design66", "design66", true);
        waitUntil(() -> page(reg) == 1);
    }

    @Test
    public void resetPasswordRefusesUnknownPhoneWrongCodeAndBadPasswords() throws Exception {
        final FindPasswordActivity find = launch(FindPasswordActivity.class);
        assertEquals("请输入手机号码", tap(find, R.id.btn_security));
        type(find, R.id.et_user_tel, "1380000000");
        // Ten digits are refused locally, without a request.
        assertEquals("请输入正确手机号码", tap(find, R.id.btn_security));
        type(find, R.id.et_user_tel, NEW_PHONE);
        click(find, R.id.btn_security);
        // Unlike registering, the find-password screen refuses a phone that is not registered yet.
        replied("该手机号未注册");
        type(find, R.id.et_user_tel, OWNER);
        sendCode(find, R.id.btn_security);
        ShadowToast.reset();
        // Toasts are reset because the code-sent toast would otherwise still be the latest.
        shadowOf(find).clickMenuItem(R.id.designerRegister_next);
        assertEquals("请填写验证码", toast());
        type(find, R.id.et_user_security, wrong(server.smsCode(OWNER)));
        shadowOf(find).clickMenuItem(R.id.designerRegister_next);
        replied("验证码错误");
        assertNull(shadowOf(find).peekNextStartedActivity());

        type(find, R.id.et_user_security, server.smsCode(OWNER));
        shadowOf(find).clickMenuItem(R.id.designerRegister_next);
        waitUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
        Activity modify = follow(find);
        type(modify, R.id.et_password, "12345");
        type(modify, R.id.et_password_sure, "12345");
        assertEquals("请填写至少6位密码", tap(modify, R.id.btn_modify));
        type(modify, R.id.et_password, "fresh99");
        type(modify, R.id.et_password_sure, "fresh98");
        assertEquals("请填写相同的密码", tap(modify, R.id.btn_modify));
        settle();
        // The refused passwords changed nothing: the old password still logs in.
        login(OWNER, PASSWORD);
    }

    @Test
    public void loginHintsOpenLoginAndDiscoveryFollowsTheLogin() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_publish);
        // Publishing and My collection each show a login dialog whose confirm starts the login
        // screen. The two messages differ only in their exclamation mark.
        assertTrue(dialogTexts().contains("请先登录!"));
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.tv_main_my);
        click(main, R.id.lly_myCollect);
        assertTrue(dialogTexts().contains("请先登录！"));
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.tv_main_discovery);
        // While logged out, the discovery tab hides its designer items.
        assertEquals(View.GONE, main.findViewById(R.id.lly_discovery_designerItem).getVisibility());
        click(main, R.id.lly_discovery_nearbyMuseum);
        confirmDialog();
        final Activity login = follow(main);
        type(login, R.id.et_login_phone, DESIGNER);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        settle();
        // After the designer logs in from the nearby-museum prompt, the discovery tab shows
        // designer items instead of normal ones.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_discovery_designerItem).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lly_discovery_normalItem).getVisibility());
    }
}
