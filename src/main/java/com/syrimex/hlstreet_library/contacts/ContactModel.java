package com.syrimex.hlstreet_library.contacts;

/**
 * 通讯录联系人，按拼音首字母排序。
 */
public class ContactModel implements Comparable<ContactModel> {

    private int id;
    private String name;
    private String pinyin;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 拼音的首字母(大写)；没有拼音时为 '#'
     */
    public char getFirstChar() {
        if (pinyin == null || pinyin.length() == 0) {
            return '#';
        }
        return Character.toUpperCase(pinyin.charAt(0));
    }

    /**
     * 按首字母的字符值排序，非字母('#'、数字)排在 A 之前
     */
    @Override
    public int compareTo(ContactModel another) {
        return getFirstChar() - another.getFirstChar();
    }
}
