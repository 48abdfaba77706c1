/*
 * Checks the saved-account store and the generated-account rules: one test writes, rewrites and
 * removes accounts through SPUtils, and the other draws 2000 generated accounts and passwords from
 * OutilTool and checks their length and digit rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.UserInfoBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SdkStorageTest extends SdkTestBase {
    /**
     * Turns the stored list into account:password strings in stored order, so a single equality
     * check covers order, duplicates and passwords.
     */
    private List<String> saved() {
        List<String> out = new ArrayList<>();
        for (UserInfoBean b : SPUtils.getUserList(activity)) {
            out.add(b.getAccount() + ":" + b.getPassword());
        }
        return out;
    }

    @Test
    public void savedAccountsNewestFirstOnePerAccountRemovable() {
        SPUtils.putUserToList(activity, "alice01", "pw1", false);
        SPUtils.putUserToList(activity, "bob0002", "pw2", true);
        SPUtils.putUserToList(activity, "alice01", "pw3", false);
        // Re-adding alice01 replaces its old entry and moves it to the front, so the list keeps
        // one entry per account, newest first, and bob0002 keeps its temp flag at index 1.
        assertEquals(List.of("alice01:pw3", "bob0002:pw2"), saved());
        assertTrue(SPUtils.getUserList(activity).get(1).isIstemp());
        SPUtils.removeUser(activity, "alice01");
        assertEquals(List.of("bob0002:pw2"), saved());
    }

    @Test
    public void systemAccountAndPasswordRules() {
        for (int i = 0; i < 2000; i++) {
            String account = OutilTool.getSystemAccount();
            assertTrue(account, account.length() >= 6 && account.length() <= 16);
            assertFalse(account, account.matches("\\d{11}"));
            String pwd = OutilTool.getSystemPwd();
            assertTrue(pwd, pwd.length() >= 6 && pwd.length() <= 16);
        }
    }
}
