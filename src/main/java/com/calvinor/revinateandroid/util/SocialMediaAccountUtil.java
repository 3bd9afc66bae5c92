/*
 * Keeps known Facebook and Twitter accounts in two static lists that setSocialAccountList rebuilds
 * and other code reads. The lists are null until the first set call, so the getters can return
 * null. isAbleSocialMediaAccounts treats a null list and an empty list alike.
 */
package com.calvinor.revinateandroid.util;

import com.calvinor.revinateandroid.bo.SocialMediaAccount;

import java.util.ArrayList;
import java.util.List;

public class SocialMediaAccountUtil {

    private static List<SocialMediaAccount> sTwitterAccountList;
    private static List<SocialMediaAccount> sFacebookAccountList;

    public static boolean isAbleSocialMediaAccounts(SocialMediaAccount.AccountType type) {
        switch (type) {
            case FACEBOOK:
                return sFacebookAccountList != null && !sFacebookAccountList.isEmpty();
            case TWITTER:
                return sTwitterAccountList != null && !sTwitterAccountList.isEmpty();
        }
        // Reached for any other account type, such as UNKNOW.
        return false;
    }

    /**
     * Clears and reuses existing lists instead of replacing them, so lists previously returned by
     * the getters see the new contents. A null argument leaves both lists empty.
     */
    public static void setSocialAccountList(List<SocialMediaAccount> socialAccounts) {
        if (sFacebookAccountList != null) {
            sFacebookAccountList.clear();
        } else {
            sFacebookAccountList = new ArrayList<>();
        }
        if (sTwitterAccountList != null) {
            sTwitterAccountList.clear();
        } else {
            sTwitterAccountList = new ArrayList<>();
        }

        if (socialAccounts != null) {
            for (SocialMediaAccount account : socialAccounts) {
                switch (account.getAccountType()) {
                    case FACEBOOK:
                        sFacebookAccountList.add(account);
                        break;
                    case TWITTER:
                        sTwitterAccountList.add(account);
                        break;
                    // UNKNOW accounts are logged by user name and kept out of both lists.
                    case UNKNOW:
                        LogIt.w(SocialMediaAccountUtil.class, "Social account ignored" +
                                "name: " + account.getAccountUserName());
                        break;
                }
            }
        }
    }

    public static List<SocialMediaAccount> getTwitterAccountList() {
        return sTwitterAccountList;
    }

    public static List<SocialMediaAccount> getFacebookAccountList() {
        return sFacebookAccountList;
    }

}
