/*
 * Every getter goes through getUser, which parses the stored JSON anew and fills missing parts, so
 * chained field reads never hit null. Every setter is read-modify-write: it gets the user, changes
 * a field and writes the whole JSON back with putUser. Writes use apply, so they reach memory at
 * once and disk in the background. saveUser is the login step. It sets the flag and drops any
 * previously chosen designer style.
 */
package com.home.softoutfit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.home.softoutfit.model.Apartment;
import com.home.softoutfit.model.DesignerInfoR;
import com.home.softoutfit.model.NormalUserInfo;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.model.User;

/**
 * The logged-in user, kept as one Gson JSON (the per-field setters edit it), the login flag,
 * the session cookie and the designer's chosen styles.
 */
public class PreferenceUtils {

    /**
     * The private preferences file that holds every key below.
     */
    private static final String FILE = "softoutfit";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_DESIGNER_STYLE = "designer_style";

    private static final Gson sGson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removing the designer style makes getDesignerStyle fall back to the new user's own
     * designer_info.style_id.
     */
    public static void saveUser(Context context, User user) {
        prefs(context).edit()
                .putString(KEY_USER, sGson.toJson(user))
                .putBoolean(KEY_LOGIN, true)
                .remove(KEY_DESIGNER_STYLE)
                .apply();
    }

    // never null, nor its role, infos and portrait
    public static User getUser(Context context) {
        // With nothing stored, the string is null and Gson returns null, so a logged-out caller
        // gets an empty User.
        User user = sGson.fromJson(prefs(context).getString(KEY_USER, null), User.class);
        if (user == null) {
            user = new User();
        }
        // The filled-in parts are not written back here; they are saved only when a setter stores
        // the user.
        if (user.role == null) {
            user.role = new Role();
        }
        if (user.normalUser_info == null) {
            user.normalUser_info = new NormalUserInfo();
        }
        if (user.designer_info == null) {
            user.designer_info = new DesignerInfoR();
        }
        if (user.portrait == null) {
            user.portrait = "";
        }
        return user;
    }

    /**
     * Overwrites only the user JSON, leaving the login flag, cookie and designer style as they
     * are.
     */
    private static void putUser(Context context, User user) {
        prefs(context).edit().putString(KEY_USER, sGson.toJson(user)).apply();
    }

    public static boolean isLogin(Context context) {
        return prefs(context).getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        prefs(context).edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public static String getCookie(Context context) {
        // Defaults to an empty string, which GsonRequest treats as having no cookie.
        return prefs(context).getString(KEY_COOKIE, "");
    }

    public static void setCookie(Context context, String cookie) {
        prefs(context).edit().putString(KEY_COOKIE, cookie).apply();
    }

    public static String getPhone(Context context) {
        return getUser(context).phone;
    }

    public static String getUserId(Context context) {
        return getUser(context).user_id;
    }

    public static Role getRole(Context context) {
        return getUser(context).role;
    }

    public static String getUserPortrait(Context context) {
        return getUser(context).portrait;
    }

    public static void setUserPortrait(Context context, String portrait) {
        User user = getUser(context);
        user.portrait = portrait;
        putUser(context, user);
    }

    public static String getNickName(Context context) {
        return getUser(context).nick_name;
    }

    public static void setNickName(Context context, String nickName) {
        User user = getUser(context);
        user.nick_name = nickName;
        putUser(context, user);
    }

    public static String getTrueName(Context context) {
        return getUser(context).truename;
    }

    public static void setTrueName(Context context, String trueName) {
        User user = getUser(context);
        user.truename = trueName;
        putUser(context, user);
    }

    public static String getGender(Context context) {
        return getUser(context).gender;
    }

    public static void setGender(Context context, String gender) {
        User user = getUser(context);
        user.gender = gender;
        putUser(context, user);
    }

    // the owner's room size
    public static String getArea(Context context) {
        return getUser(context).normalUser_info.size;
    }

    public static void setArea(Context context, String area) {
        User user = getUser(context);
        user.normalUser_info.size = area;
        putUser(context, user);
    }

    // one address for both roles
    public static String getAddress(Context context) {
        User user = getUser(context);
        // Reads designer_info when role_type is "1", else normalUser_info. setAddress writes both,
        // so either read sees the new value.
        return isDesigner(user) ? user.designer_info.address : user.normalUser_info.address;
    }

    public static void setAddress(Context context, String address) {
        User user = getUser(context);
        user.normalUser_info.address = address;
        user.designer_info.address = address;
        putUser(context, user);
    }

    public static String getCompany(Context context) {
        return getUser(context).designer_info.company;
    }

    public static void setCompany(Context context, String company) {
        User user = getUser(context);
        user.designer_info.company = company;
        putUser(context, user);
    }

    public static String getWorkYear(Context context) {
        return getUser(context).designer_info.work_year;
    }

    public static void setWorkYear(Context context, String workYear) {
        User user = getUser(context);
        user.designer_info.work_year = workYear;
        putUser(context, user);
    }

    public static String getDesc(Context context) {
        return getUser(context).designer_info.myDescription;
    }

    public static void setDesc(Context context, String desc) {
        User user = getUser(context);
        user.designer_info.myDescription = desc;
        putUser(context, user);
    }

    public static void setCity(Context context, String city) {
        User user = getUser(context);
        // Unlike setAddress, only the side matching the current role changes.
        if (isDesigner(user)) {
            user.designer_info.city = city;
        } else {
            user.normalUser_info.city = city;
        }
        putUser(context, user);
    }

    public static void setRoomStyle(Context context, Style style) {
        User user = getUser(context);
        // Only the style's name is kept in the user; its id is not stored here.
        user.normalUser_info.roomStyleText = style.style_name;
        putUser(context, user);
    }

    public static void setApartment(Context context, Apartment apartment) {
        User user = getUser(context);
        user.normalUser_info.apartmentText = apartment.apartment_name;
        putUser(context, user);
    }

    // the styles set last, else those of the login (designer_info.style_id); style_id never null
    public static Style getDesignerStyle(Context context) {
        // A missing entry parses to null, which leads to the login's style_id below.
        Style style = sGson.fromJson(prefs(context).getString(KEY_DESIGNER_STYLE, null), Style.class);
        if (style == null) {
            style = new Style();
            style.style_id = getUser(context).designer_info.style_id;
        }
        // Either source can leave style_id null, and it is turned into an empty string so callers
        // can use it directly.
        if (style.style_id == null) {
            style.style_id = "";
        }
        return style;
    }

    public static void setDesignerStyle(Context context, Style style) {
        User user = getUser(context);
        // The user JSON and the style go into one edit, so both are applied together.
        user.designer_info.beGoodAtStyleText = style.style_name;
        prefs(context).edit()
                .putString(KEY_USER, sGson.toJson(user))
                .putString(KEY_DESIGNER_STYLE, sGson.toJson(style))
                .apply();
    }

    private static boolean isDesigner(User user) {
        // Only role_type "1" counts as a designer; any other value, including null, is a normal
        // user.
        return "1".equals(user.role.role_type);
    }
}
