/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao, with the Long id as key.
 * DaoMaster calls the static createTable and dropTable to manage the schema. The instance methods
 * are callbacks from the base class: bindValues fills a prepared statement for insert and update,
 * and readKey and both readEntity forms turn a cursor row starting at a given offset back into a
 * key or an entity. updateKeyAfterInsert and getKey keep the entity's id in step with SQLite's row
 * id. All of them depend on one column order, the one fixed by Properties and by the CREATE TABLE
 * statement.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER (greenDAO 1.3 DAO form).
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must stay equal to the literal 'USER' in createTable and dropTable, which do not read this
     * constant.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are position, Java type, field name, primary-key flag and column name; the
         * position must equal the column's place in CREATE TABLE and the offset readEntity uses,
         * so reordering here alone breaks reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Rctoken = new Property(3, String.class, "rctoken", false, "RCTOKEN");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Points = new Property(6, Integer.class, "points", false, "POINTS");
        public final static Property Needs = new Property(7, String.class, "needs", false, "NEEDS");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property Area = new Property(9, String.class, "area", false, "AREA");
        /**
         * Booleans and dates have no SQLite type of their own, so they are stored in INTEGER
         * columns, as 0/1 and as epoch milliseconds.
         */
        public final static Property IsMan = new Property(10, Boolean.class, "isMan", false, "IS_MAN");
        public final static Property Phone_number = new Property(11, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Password = new Property(12, String.class, "password", false, "PASSWORD");
        public final static Property IsLogin = new Property(13, Boolean.class, "isLogin", false, "IS_LOGIN");
        public final static Property Date = new Property(14, java.util.Date.class, "date", false, "DATE");
    }


    /**
     * Builds a DAO with no session; DaoSession uses the two-argument form.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so a row inserted
        // with no id gets the next row id; no column is declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'TOKEN' TEXT," + // 2: token
                "'RCTOKEN' TEXT," + // 3: rctoken
                "'NAME' TEXT," + // 4: name
                "'AVATAR' TEXT," + // 5: avatar
                "'POINTS' INTEGER," + // 6: points
                "'NEEDS' TEXT," + // 7: needs
                "'CITY' TEXT," + // 8: city
                "'AREA' TEXT," + // 9: area
                "'IS_MAN' INTEGER," + // 10: isMan
                "'PHONE_NUMBER' TEXT," + // 11: phone_number
                "'PASSWORD' TEXT," + // 12: password
                "'IS_LOGIN' INTEGER," + // 13: isLogin
                "'DATE' INTEGER);"); // 14: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS 'USER', which does not fail when the
        // table is absent; DevOpenHelper's upgrade passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // is then simply left unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indices are one-based, so each is the column's position plus one: id binds
            // at 1 and date at 15.
            stmt.bindLong(1, id);
        }

        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String rctoken = entity.getRctoken();
        if (rctoken != null) {
            stmt.bindString(4, rctoken);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(7, points);
        }

        String needs = entity.getNeeds();
        if (needs != null) {
            stmt.bindString(8, needs);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(10, area);
        }

        Boolean isMan = entity.getIsMan();
        if (isMan != null) {
            // true is written as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(11, isMan ? 1L: 0L);
        }

        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(12, phone_number);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(13, password);
        }

        Boolean isLogin = entity.getIsLogin();
        if (isLogin != null) {
            stmt.bindLong(14, isLogin ? 1L: 0L);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Milliseconds since the epoch; for example, a Date one second after the epoch binds
            // as 1000.
            stmt.bindLong(15, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset is where those columns begin in
        // the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because getInt or getLong can return 0 for
        // NULL, which would turn a missing value into a real one.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rctoken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // points
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // needs
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // area
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isMan
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone_number
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // password
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isLogin
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Same mapping as the constructing readEntity, but written into an existing instance, so
        // every field is overwritten, including those that become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRctoken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPoints(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNeeds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArea(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 maps 1 to true and 0 to false; a stored 2 would also read as true.
        entity.setIsMan(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setPhone_number(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPassword(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsLogin(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the row id from the insert, which equals _id because that column is INTEGER
        // PRIMARY KEY; writing it back lets later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null both for a null entity and for one not yet inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
