/*
 * Serializable holder for one leader's id and nick name. LeaderAdapter shows nick_name as the row
 * text.
 */
package com.talnemex.manage.citizen.bean;

import java.io.Serializable;

/**
 * 领导
 */
public class Leader implements Serializable {
    /**
     * A fixed id, so Java serialization does not compute one from the class layout.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String nick_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
