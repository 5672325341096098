/*
 * Exercises UserDaoHelper against the greenDAO database under Robolectric. Before each test the
 * helper singleton is cleared and initialised again with the application. Users built by one
 * factory are inserted and then read back by user id, by login flag and by date. The cases cover
 * an insert that updates a repeated user_id, the online user, logging out and the latest user.
 */
package greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UserDaoHelper over the greenDAO classes and a real user.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDaoHelperTest {

    private UserDaoHelper helper;

    @Before
    public void setUp() {
        // the helper is a process-wide singleton; each test gets its own database
        UserDaoHelper.helper = null;
        UserDaoHelper.init(RuntimeEnvironment.getApplication());
        helper = UserDaoHelper.getInstance();
    }

    /**
     * Every field gets a value, including token "token<userId>" and 10 points, so an update can be
     * checked field by field. The date is now unless the caller replaces it.
     */
    private static User user(int userId, String name, boolean isLogin) {
        User user = new User();
        user.setUser_id(userId);
        user.setName(name);
        user.setToken("token" + userId);
        user.setPoints(10);
        user.setIsMan(true);
        user.setIsLogin(isLogin);
        user.setDate(new java.util.Date());
        return user;
    }

    @Test
    public void insertUpdatesTheRowWithTheSameUserId() {
        helper.insert(user(7, "first", false));
        // The generated id of the first row is kept to show that the second insert for user 7
        // reuses that row instead of adding a new one.
        Long id = helper.getUserById(7).getId();

        helper.insert(user(7, "second", true));
        helper.insert(user(8, "other", false));

        // Three inserts leave two rows, one each for users 7 and 8, and user 7's row carries the
        // second insert's name.
        assertEquals(2, helper.getUsers().size());
        User stored = helper.getUserById(7);
        assertEquals(id, stored.getId());
        assertEquals("second", stored.getName());
        assertEquals("token7", stored.getToken());
        assertEquals(Integer.valueOf(10), stored.getPoints());
        assertEquals(Boolean.TRUE, stored.getIsMan());
    }

    @Test
    public void onlineUserIsTheOneLoggedIn() {
        // With an empty database, getOnlineUser gives null rather than throwing.
        assertNull(helper.getOnlineUser());
        helper.insert(user(1, "offline", false));
        helper.insert(user(2, "online", true));

        // Only user 2 was inserted with isLogin true, so it is the user returned.
        assertEquals(Integer.valueOf(2), helper.getOnlineUser().getUser_id());
    }

    @Test
    public void setLoginOutKeepsTheRowButNobodyIsOnline() {
        helper.insert(user(3, "me", true));

        helper.setLoginOut();

        assertNull(helper.getOnlineUser());
        assertEquals(1, helper.getUsers().size());
        assertFalse(helper.getUserById(3).getIsLogin());

        // with nobody online there is no one to log out
        helper.setLoginOut();
        // A second logout with nobody online must neither fail nor delete the stored row.
        assertEquals(1, helper.getUsers().size());
    }

    @Test
    public void lastIsTheLatestStoredUser() {
        assertNull(helper.getLast());
        User newer = user(4, "newer", true);
        // The user with the later date is inserted first, so getLast must return it rather than
        // the row inserted last.
        newer.setDate(new java.util.Date(2000));
        User older = user(5, "older", false);
        older.setDate(new java.util.Date(1000));
        helper.insert(newer);
        helper.insert(older);

        assertEquals("newer", helper.getLast().getName());
    }
}
