/*
 * Holds one Integer, starting at 0 unless one is given; it is readable everywhere, but only
 * same-package code can change it.
 */
package com.calrotec.sysven.etc;

public class MutableInteger {
    private Integer val;

    public MutableInteger() {
        this.val = 0;
    }
    public MutableInteger(int value) {
        this.val = value;
    }

    public Integer getVal() {
        return this.val;
    }

    void setVal(int value) {
        this.val = value;
    }
}
