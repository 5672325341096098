/*
 * Keeps one process-wide greenDAO access object for the user table in user.db, built once by init
 * and handed out by getInstance. The write methods match users on user_id rather than on the
 * primary key: insert and delete first look up the stored row by user_id and copy its primary key
 * onto the given object, so the DAO acts on that row. Login state lives in the IsLogin column,
 * which getOnlineUser reads and setLoginOut clears.
 */
package greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class UserDaoHelper {

    private UserDao userDao;
    public static UserDaoHelper helper = null;

    private UserDaoHelper(Context context) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "user.db", null);
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        userDao = daoMaster.newSession().getUserDao();
    }

    /**
     * Double-checked locking makes concurrent callers build the helper once; later calls with
     * another context are ignored.
     */
    public static void init(Context context) {
        if (helper == null){
            synchronized (UserDaoHelper.class){
                if (helper == null){
                    helper = new UserDaoHelper(context);
                }
            }
        }
    }

    /**
     * Callers must run init first, or this throws instead of returning null.
     */
    public static  UserDaoHelper getInstance() {
        if (helper == null){
            throw new NullPointerException("you must be Initialize  UserDaoHelper before used");
        }
        return helper;
    }


    //插入数据
    public void insert(User user) {
        User stored = getUserById(user.getUser_id());
        if (stored == null) {
            userDao.insert(user);
        } else {
            // Example: the stored row has id 5 and user_id 42, so the new object gets id 5 and
            // update overwrites that row instead of adding a duplicate.
            user.setId(stored.getId());
            userDao.update(user);
        }
    }

    //删除数据
    public void delete(User user) {
        User stored = getUserById(user.getUser_id());
        if (stored != null) {
            user.setId(stored.getId());
            userDao.delete(user);
        }
    }

    //删除表所有数据
    public void deleteAll() {
        userDao.deleteAll();
    }

    /**
     * Returns null when no row has this user_id.
     */
    public User getUserById(int user_id) {
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        queryBuilder.where(UserDao.Properties.User_id.eq(user_id));
        return queryBuilder.unique();
    }

    public User getOnlineUser() {
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        queryBuilder.where(UserDao.Properties.IsLogin.eq(true));
        return queryBuilder.unique();
    }

    public void setLoginOut() {
        User user = getOnlineUser();
        // Nobody logged in: there is no one to log out.
        if (user == null) return;
        user.setIsLogin(false);
        userDao.update(user);
    }


    //通过查询条件查询数据
    public User find(WhereCondition whereCondition) {
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        queryBuilder.where(whereCondition);
        return queryBuilder.unique();
    }

    //查询最后一条数据 (the latest by date; null on an empty table)
    public User getLast() {
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        return queryBuilder.orderDesc(UserDao.Properties.Date).limit(1).unique();
    }

    //通过查询条件查询数据
    public List<User> findList(WhereCondition whereCondition) {
        return userDao.queryBuilder().where(whereCondition).list();
    }

    //查询所有数据
    public List<User> getUsers() {
        return userDao.loadAll();
    }
}
