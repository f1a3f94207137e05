/*
 * Data holder for one leader-mailbox message: ids, title, reply flag and times. The parent,
 * sender, recipient and update time fields have setters only, so they are written but never read
 * back here. MsgAdapter reads the title, is_reply and create_time.
 */
package com.talnemex.manage.citizen.bean;

/**
 * 领导信箱里的一封邮件
 */
public class MsgBean {
    private int id;
    private int p_id;
    private int msg_from_id;
    private int msg_to_id;
    private String title;
    /**
     * 1 means not yet replied. MsgAdapter shows any other value as replied.
     */
    private int is_reply;
    private String create_time;
    private String update_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public void setMsg_from_id(int msg_from_id) {
        this.msg_from_id = msg_from_id;
    }

    public void setMsg_to_id(int msg_to_id) {
        this.msg_to_id = msg_to_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(int is_reply) {
        this.is_reply = is_reply;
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
}
