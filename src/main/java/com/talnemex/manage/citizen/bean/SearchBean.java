/*
 * Serializable record of one complaint returned by a search. It holds the content, contact phone,
 * address, coordinates, status code, reply and reply time, three file paths, and timestamps.
 * pname, cname, update_time and delay_time have setters only; every other field also has a getter.
 * SearchAdapter reads content, status and create_time.
 */
package com.talnemex.manage.citizen.bean;

import java.io.Serializable;

/**
 * 查询到的一条投诉
 */
public class SearchBean implements Serializable {
    /**
     * A fixed id, so Java serialization does not compute one from the class layout.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String content;
    private String phone;
    private String address;
    private String pname;
    private String cname;
    /**
     * Both coordinates stay 0.0 when never set.
     */
    private double latitude;
    private double longitude;
    /**
     * SearchAdapter maps this code to a label. Values 0 to 5 index its STATUS array, and any other
     * value is shown as empty.
     */
    private int status;
    private String content_reply;
    private String reply_time;
    /**
     * Three separate file paths. Each is null when never set.
     */
    private String file1;
    private String file2;
    private String file3;
    private String create_time;
    private String update_time;
    private String delay_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent_reply() {
        return content_reply;
    }

    public void setContent_reply(String content_reply) {
        this.content_reply = content_reply;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public String getFile1() {
        return file1;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public String getFile2() {
        return file2;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public String getFile3() {
        return file3;
    }

    public void setFile3(String file3) {
        this.file3 = file3;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setDelay_time(String delay_time) {
        this.delay_time = delay_time;
    }
}
