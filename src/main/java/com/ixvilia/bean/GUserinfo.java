/*
 * Holds a game character's details for SdkManager.submitUserInfo, which passes them to the role
 * report: server id, role name, two levels, fight value, VIP level and online time. It has no
 * setters, so values are fixed at construction.
 */
package com.ixvilia.bean;

/**
 * 用户角色信息
 */
public class GUserinfo {

    private int sid;
    private String rname;
    private int glevel;
    private int relevel;
    /**
     * Kept as a String while every other stat is an int.
     */
    private String fightvalue;
    private int viplevel;
    private int onlinetime;

    /**
     * Several int parameters sit next to each other, so callers must keep the exact positional
     * order.
     */
    public GUserinfo(int sid, String rname, int glevel, int relevel, String fightvalue, int viplevel, int onlinetime) {
        this.sid = sid;
        this.rname = rname;
        this.glevel = glevel;
        this.relevel = relevel;
        this.fightvalue = fightvalue;
        this.viplevel = viplevel;
        this.onlinetime = onlinetime;
    }

    public int getSid() {
        return sid;
    }

    public String getRname() {
        return rname;
    }

    public int getGlevel() {
        return glevel;
    }

    public int getRelevel() {
        return relevel;
    }

    public int getViplevel() {
        return viplevel;
    }

    public String getFightvalue() {
        return fightvalue;
    }

    public int getOnlinetime() {
        return onlinetime;
    }
}
