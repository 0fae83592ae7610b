/*
 * Reads the signed-in user's profile fields from the Account held by AccountSingleton, and returns
 * a fixed default when no account is stored. Each getter calls isLoggedIn first, which only checks
 * that account for null, and then reads the field through a new getAccount call. saveAccount and
 * clearAccount are the only methods here that change the account, and both go through the
 * singleton. Some getters also replace an empty field with the default (age range, dance level,
 * dance role) or map a value, such as gender "0" to "". getRoleWithFallback combines several of
 * these getters to infer a role.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ixdatia.datasdk.model.Account;

/**
 * All members are static, and the class keeps no state of its own beyond the log tag.
 */
public class AccountUtils {

    /**
     * Log tag used only by the verbose logging in saveAccount and clearAccount.
     */
    private static final String TAG = "b";

    /**
     * 获取当前登录用户id
     *
     * @return
     */
    public static String getUserId() {
        // The "" default applies only when logged out; a logged-in account's id is returned as
        // stored, with no emptiness check.
        String userId = "";
        if (isLoggedIn()) {
            userId = getAccount().id;
        }
        return userId;
    }

    /**
     * 获取签名
     *
     * @return
     */
    public static String getSignature() {
        // A logged-in account's signature is returned directly even when it is empty, so the ""
        // default covers only the logged-out case.
        String signature = "";
        if (isLoggedIn()) {
            return getAccount().signature;
        }
        return signature;
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public static String getUserName() {
        String user_name = "";
        if (isLoggedIn()) {
            return getAccount().name;
        }
        return user_name;
    }

    /**
     * 获取会员等级
     *
     * @return
     */
    public static String getSign() {
        // The default is "0", not "", so logged-out callers and getRoleWithFallback see level "0";
        // a logged-in account's sign is returned unchanged.
        String sign = "0";
        if (isLoggedIn()) {
            sign = getAccount().sign;
        }
        return sign;
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    public static String getAvatar() {
        // Unlike most getters, this returns null rather than "" when logged out, so callers must
        // handle null.
        if (isLoggedIn()) {
            return getAccount().avatar;
        }
        return null;
    }

    /**
     * 获取userLevel(看见user对象)
     *
     * @return
     */
    public static String getLevel() {
        // Returns null when logged out, the same as getAvatar.
        if (isLoggedIn()) {
            return getAccount().level;
        }
        return null;
    }


    /**
     * 获取下一个会员等级
     *
     * @return
     */
    public static String getNextSign() {
        String signNext = "0";
        if (isLoggedIn()) {
            signNext = getAccount().next_sign;
        }
        return signNext;
    }

    /**
     * 获取用户类型
     *
     * @return
     */
    public static String getType() {
        String userType = "";
        if (isLoggedIn()) {
            userType = getAccount().type;
        }
        return userType;
    }

    /**
     * 获取用户 年龄
     *
     * @return
     */
    public static String getAgeRange() {
        // Falls back to "0" both when logged out and when the stored range is null or empty, so
        // callers never receive an empty value.
        String age_range = "0";
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(getAccount().age_range)) {
                age_range = getAccount().age_range;
            }
        }

        return age_range;
    }

    /**
     * 获取用户舞龄
     *
     * @return
     */
    public static String getDanceLevel() {
        // Follows the same rule as getAgeRange: "0" when logged out or when the stored value is
        // null or empty.
        String dance_level = "0";
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(getAccount().dance_level)) {
                dance_level = getAccount().dance_level;
            }
        }

        return dance_level;
    }

    public static String getMobile() {
        String mobile = "";
        if (isLoggedIn()) {
            mobile = getAccount().mobile;
        }
        return mobile;
    }

    public static String getZone() {
        String zone = "";
        if (isLoggedIn()) {
            zone = getAccount().zone;
        }
        return zone;
    }

    public static String getQq() {
        String qq = "";
        if (isLoggedIn()) {
            qq = getAccount().qq;
        }
        return qq;
    }

    public static String getWeixin() {
        String weixin = "";
        if (isLoggedIn()) {
            weixin = getAccount().weixin;
        }
        return weixin;
    }


    /*
     * 未设置舞种时，根据会员等级和用户类型推断
     * */
    public static String getRoleWithFallback() {
        // Worked cases when the dance role is "0": sign "3" gives "5"; sign "1" with type "1"
        // gives "4"; sign "0" with type "2" gives "3"; any other type leaves "0". A stored non-"0"
        // dance role is returned unchanged.
        String roler = getDanceRole();
        if (roler.equals("0")) {
            if (isLoggedIn()) {
                String sign = getSign();
                if (!TextUtils.isEmpty(sign)) {
                    // The sign must be a decimal integer string at this point, because
                    // Integer.valueOf throws on anything else.
                    int signInt = Integer.valueOf(sign);
                    if (signInt > 1) {
                        roler = "5";
                    } else { //判断普通用户的舞种
                        String danceType = getType();
                        // Only types "1" and "2" change the role; every other type keeps "0".
                        switch (danceType) {
                            case "1":
                                roler = "4";
                                break;
                            case "2":
                                roler = "3";
                                break;
                            default:
                                break;
                        }
                    }
                }

            }

        }

        return roler;
    }

    public static String getDanceRole() {
        // "0" stands for no role, both when logged out and when the stored field is null or empty;
        // getRoleWithFallback checks for exactly this value.
        String dance_role = "0";
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(getAccount().dance_role)) {
                dance_role = getAccount().dance_role;
            }
        }

        return dance_role;
    }

    public static String getToken() {
        String token = "";
        if (isLoggedIn()) {
            token = getAccount().token;
        }
        return token;
    }

    public static String getGroupId() {
        String groupId = "";
        if (isLoggedIn()) {
            groupId = getAccount().groupid;
        }
        return groupId;
    }

    public static String getGender() {
        String gender = "";
        if (isLoggedIn()) {
            gender = getAccount().gender;
            // Gender "0" counts as unset and is returned as "", the same result as when logged
            // out.
            if ("0".equals(gender)) {
                return "";
            }
        }
        return gender;
    }

    public static String getBirthdate() {
        String birthdate = "";
        if (isLoggedIn()) {
            birthdate = getAccount().birthdate;
        }
        return birthdate;
    }

    public static Account getAccount() {
        return AccountSingleton.getInstance().getAccount();
    }

    /**
     * 是否已经登录
     *
     * @return true 已登录 false 未登录
     */
    public static boolean isLoggedIn() {
        // A non-null account is the only login signal; no token or other field is checked.
        return getAccount() == null ? false : true;
    }

    /**
     * 保存登录用户信息
     *
     * @param account
     */
    public static void saveAccount(Account account) {
        Log.v(TAG, "saveAccount");
        // Replaces whatever account the singleton held, and every getter above reads it from then
        // on.
        AccountSingleton.getInstance().setAccount(account);
    }

    /**
     * 清除当前用户信息
     */
    public static void clearAccount() {
        Log.v(TAG, "clearAccount");
        AccountSingleton.getInstance().clearAccount();
    }

    // The same account values under the other names callers use.







    /** The account's "isreg" flag ("1" for a user registered before), "" when logged out. */
    public static String getNewUserFlag() {
        return isLoggedIn() && getAccount().isreg != null ? getAccount().isreg : "";
    }
}
