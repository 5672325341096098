/*
 * Plain mutable holder for one row of the USER table, with boxed fields so that any column can be
 * null. UserDao reads the getters when binding an insert or update and builds instances through
 * the full constructor when reading a cursor. After an insert it writes the generated row id back
 * through setId.
 */
package greendao;

/**
 * Entity mapped to table USER (greenDAO 1.3 entity form).
 * 本地保存的用户，同一时间只有一个 isLogin 为 true。
 */
public class User {

    /**
     * Primary key mapped to _id; it is null before insert, and SQLite then assigns the row id.
     */
    private Long id;
    /**
     * Separate from id and stored in the INTEGER column USER_ID.
     */
    private Integer user_id;
    private String token;
    private String rctoken;
    private String name;
    private String avatar;
    private Integer points;
    private String needs;
    private String city;
    private String area;
    /**
     * Stored as 1 or 0 in IS_MAN; null stays null.
     */
    private Boolean isMan;
    private String phone_number;
    private String password;
    /**
     * Stored as 1 or 0 in IS_LOGIN, and read back as true for any nonzero value.
     */
    private Boolean isLogin;
    /**
     * Persisted as epoch milliseconds from getTime(), so it is restored exactly to the
     * millisecond.
     */
    private java.util.Date date;

    /**
     * Leaves every field null; the three-argument readEntity can then fill such an instance from a
     * cursor.
     */
    public User() {
    }

    /**
     * Argument order matches the column positions 0 to 14 in UserDao.Properties, which readEntity
     * relies on when it passes cursor values positionally.
     */
    public User(Long id, Integer user_id, String token, String rctoken, String name, String avatar, Integer points, String needs, String city, String area, Boolean isMan, String phone_number, String password, Boolean isLogin, java.util.Date date) {
        this.id = id;
        this.user_id = user_id;
        this.token = token;
        this.rctoken = rctoken;
        this.name = name;
        this.avatar = avatar;
        this.points = points;
        this.needs = needs;
        this.city = city;
        this.area = area;
        this.isMan = isMan;
        this.phone_number = phone_number;
        this.password = password;
        this.isLogin = isLogin;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by UserDao after an insert, to store the row id that SQLite assigned.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRctoken() {
        return rctoken;
    }

    public void setRctoken(String rctoken) {
        this.rctoken = rctoken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getNeeds() {
        return needs;
    }

    public void setNeeds(String needs) {
        this.needs = needs;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Boolean getIsMan() {
        return isMan;
    }

    public void setIsMan(Boolean isMan) {
        this.isMan = isMan;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
