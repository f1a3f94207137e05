/*
 * Plain data holder for list items shared by several adapters: id, title, view count, image path,
 * content, creation and update time, and phone. updateTime has a setter but no getter, so nothing
 * here reads it back.
 */
package com.talnemex.manage.citizen.bean;

/**
 * 列表条目：标题、浏览量、图片、内容、时间、电话
 */
public class Bean {
    private int id;
    private String title;
    private int lookNum;
    /**
     * Path that CityHygieneAdapter appends to SERVER_URL. A null or empty value shows no icon.
     */
    private String img;
    private String content;
    private String createTime;
    private String updateTime;
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLookNum() {
        return lookNum;
    }

    public void setLookNum(int lookNum) {
        this.lookNum = lookNum;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
