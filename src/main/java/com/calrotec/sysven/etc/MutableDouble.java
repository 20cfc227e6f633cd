/*
 * Holds one Double, starting at 0.0 unless one is given; anyone can read it, but only same-package
 * code can change it.
 */
package com.calrotec.sysven.etc;

public class MutableDouble {
    private Double val;

    public MutableDouble() {
        this.val = 0.0;
    }
    public MutableDouble(double value) {
        this.val = value;
    }

    public Double getVal() {
        return this.val;
    }

    void setVal(double value) {
        this.val = value;
    }
}
