/*
 * Holds one accident record as plain fields: two long values, a byte array and two int values,
 * filled either through the five-argument constructor or the setters, with no checks on any value.
 */
package com.zalravo.blackbox.vo;

public class AccidentData {

    private long idx;
    private long starttime;
    /**
     * The array is stored and handed back by reference, so bytes a caller changes after
     * setThumbdata or getThumbdata also change here.
     */
    private byte[] thumbdata;
    private int regdt;
    private int delyn;

    public AccidentData() {

    }

    public AccidentData(long idx, long starttime, byte[] thumbdata, int regdt, int delyn) {
        this.idx = idx;
        this.starttime = starttime;
        this.thumbdata = thumbdata;
        this.regdt = regdt;
        this.delyn = delyn;
    }

    public int getDelyn() {
        return delyn;
    }

    public long getIdx() {
        return idx;
    }

    public int getRegdt() {
        return regdt;
    }

    public long getStarttime() {
        return starttime;
    }

    public byte[] getThumbdata() {
        return thumbdata;
    }

    public void setDelyn(int delyn) {
        this.delyn = delyn;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    public void setRegdt(int regdt) {
        this.regdt = regdt;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setThumbdata(byte[] thumbdata) {
        this.thumbdata = thumbdata;
    }
}
