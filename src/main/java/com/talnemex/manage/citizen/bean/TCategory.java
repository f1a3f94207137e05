/*
 * Data holder for one complaint department or category. CategoryAdapter shows only the name. id
 * and create_time have getters, while introduce, update_time, emp_id and handling_time are set but
 * never read back here.
 */
package com.talnemex.manage.citizen.bean;

/**
 * 投诉部门 / 投诉类别
 */
public class TCategory {
    private int id;
    private String name;
    private String introduce;
    private String create_time;
    private String update_time;
    private int emp_id;
    /**
     * An int field, so it stays 0 when never set.
     */
    private int handling_time;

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

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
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

    public void setEmp_id(int emp_id) {
        this.emp_id = emp_id;
    }

    public void setHandling_time(int handling_time) {
        this.handling_time = handling_time;
    }
}
