// Replacement (working) for the chat SDK's io.rong.database.ConversationDatabase: the chat client's
// local SQLite store: the messages of each signed-in user, mute states, blacklist and drafts.
package io.rong.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * 本地会话库（rong_im.db）。OWNER 列是登录用户的 id，换号登录互不影响
 */
public class ConversationDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "rong_im.db";
    private static final int DB_VERSION = 1;

    private static ConversationDatabase helper;
    private static DraftDao draftDao;

    private final Context context;

    private ConversationDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * 在 RongIM.init 里打开（换了 Application 就重新打开）
     */
    public static synchronized void init(Context context) {
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new ConversationDatabase(context.getApplicationContext());
            draftDao = new DraftDao(new DaoConfig(helper.getWritableDatabase(), DraftDao.class));
        }
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static DraftDao getDraftDao() {
        return draftDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 消息：DIRECTION 0 发出 / 1 收到；IS_READ 只对收到的消息有意义
        db.execSQL("CREATE TABLE MESSAGE (OWNER TEXT NOT NULL, MESSAGE_ID INTEGER NOT NULL, TYPE TEXT NOT NULL, " +
                "TARGET_ID TEXT NOT NULL, SENDER_ID TEXT, DIRECTION INTEGER, OBJECT_NAME TEXT, CONTENT TEXT, " +
                "SENT_TIME INTEGER, IS_READ INTEGER, PRIMARY KEY (OWNER, MESSAGE_ID))");
        // 免打扰
        db.execSQL("CREATE TABLE CONVERSATION_STATUS (OWNER TEXT NOT NULL, TYPE TEXT NOT NULL, TARGET_ID TEXT NOT NULL, " +
                "STATUS TEXT, PRIMARY KEY (OWNER, TYPE, TARGET_ID))");
        // 黑名单
        db.execSQL("CREATE TABLE BLACKLIST (OWNER TEXT NOT NULL, USER_ID TEXT NOT NULL, PRIMARY KEY (OWNER, USER_ID))");
        DraftDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
