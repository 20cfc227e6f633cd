/*
 * Holds one String, starting empty unless one is given; it is readable everywhere, but only
 * same-package code can change it.
 */
package com.calrotec.sysven.etc;

public class MutableString {
    private String val;

    public MutableString() {
        this.val = "";
    }
    public MutableString(String value) {
        this.val = value;
    }

    public String getVal() {
        return this.val;
    }

    void setVal(String value) {
        this.val = value;
    }
}
