/*
 * Mutable bean extending BaseBean that carries a news item's title, body, summary, links, media
 * URLs, authorship, timing and notification fields, each reached through a plain getter and
 * setter. No field has an initializer, so every getter returns null until its setter is called,
 * and nothing here validates or converts values. Id-like values are split between types: the
 * class, type and topic ids are strings while id and newsid are Integers, so callers comparing
 * them across beans must convert one side.
 */
package com.solsano.kbandroid.bean;

import com.solsano.kbandroid.base.BaseBean;

public class NNewsnotifyBean extends BaseBean{
    /**
     * Integer fields are boxed and start null, so auto-unboxing one into an int before it is set
     * throws a NullPointerException.
     */
    private Integer id;

    private String newstitle;

    private String content;

    private String summary;

    private String cnwestnewsurl;

    private String newsclassid;

    private String newstypeid;

    private String topicid;

    /**
     * URL fields are stored as raw strings, and nothing here checks their format.
     */
    private String listpicurl;

    private String newsvideourl;

    /**
     * These two flags are strings, unlike isshow and isnotify which are Integers, so whoever reads
     * them decides which values count.
     */
    private String onlineforandroid;

    private String onlineforiphone;

    private String newspicurl;

    private String newspicsummary;

    private String newspictitle;

    /**
     * commentnum is a boxed count with no lower bound enforced, so a negative or null value passes
     * through unchanged.
     */
    private Integer commentnum;

    private Integer isshow;

    private String author;

    private String newsfrom;

    private String editor;

    /**
     * Time values such as createtime, notifytime and uptime are plain strings with no parsing, so
     * ordering or comparing them depends on the format the producer used.
     */
    private String createtime;

    /**
     * sort has no default; code that sorts on it must handle null entries, which throw when
     * unboxed or passed to compareTo.
     */
    private Integer sort;

    /**
     * coordinate and location are independent strings, so setting one does not update the other.
     */
    private String coordinate;

    private String location;

    /**
     * The accessors here are getNewsid and setNewsid, giving the property name newsid, while
     * LoveGuestBean exposes its field of the same name as newsId.
     */
    private Integer newsid;

    private String notifytime;

    private String uptime;

    private Integer isnotify;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCnwestnewsurl() {
        return cnwestnewsurl;
    }

    public void setCnwestnewsurl(String cnwestnewsurl) {
        this.cnwestnewsurl = cnwestnewsurl;
    }

    public String getNewsclassid() {
        return newsclassid;
    }

    public void setNewsclassid(String newsclassid) {
        this.newsclassid = newsclassid;
    }

    public String getNewstypeid() {
        return newstypeid;
    }

    public void setNewstypeid(String newstypeid) {
        this.newstypeid = newstypeid;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getListpicurl() {
        return listpicurl;
    }

    public void setListpicurl(String listpicurl) {
        this.listpicurl = listpicurl;
    }

    public String getNewsvideourl() {
        return newsvideourl;
    }

    public void setNewsvideourl(String newsvideourl) {
        this.newsvideourl = newsvideourl;
    }

    public String getOnlineforandroid() {
        return onlineforandroid;
    }

    public void setOnlineforandroid(String onlineforandroid) {
        this.onlineforandroid = onlineforandroid;
    }

    public String getOnlineforiphone() {
        return onlineforiphone;
    }

    public void setOnlineforiphone(String onlineforiphone) {
        this.onlineforiphone = onlineforiphone;
    }

    public String getNewspicurl() {
        return newspicurl;
    }

    public void setNewspicurl(String newspicurl) {
        this.newspicurl = newspicurl;
    }

    public String getNewspicsummary() {
        return newspicsummary;
    }

    public void setNewspicsummary(String newspicsummary) {
        this.newspicsummary = newspicsummary;
    }

    public String getNewspictitle() {
        return newspictitle;
    }

    public void setNewspictitle(String newspictitle) {
        this.newspictitle = newspictitle;
    }

    public Integer getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(Integer commentnum) {
        this.commentnum = commentnum;
    }

    public Integer getIsshow() {
        return isshow;
    }

    public void setIsshow(Integer isshow) {
        this.isshow = isshow;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNewsfrom() {
        return newsfrom;
    }

    public void setNewsfrom(String newsfrom) {
        this.newsfrom = newsfrom;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getNewsid() {
        return newsid;
    }

    public void setNewsid(Integer newsid) {
        this.newsid = newsid;
    }

    public String getNotifytime() {
        return notifytime;
    }

    public void setNotifytime(String notifytime) {
        this.notifytime = notifytime;
    }

    public String getUptime() {
        return uptime;
    }

    /**
     * Stores the value as given, including null.
     */
    public void setUptime(String uptime) {

        this.uptime = uptime;
    }

    public Integer getIsnotify() {
        return isnotify;
    }

    public void setIsnotify(Integer isnotify) {
        this.isnotify = isnotify;
    }
}
