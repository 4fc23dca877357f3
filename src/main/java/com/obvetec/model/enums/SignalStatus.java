/*
 * Signal states, each tagged with a numeric key and a flag saying whether the state is final.
 * getById maps a key back to its constant.
 */
package com.obvetec.model.enums;

public enum SignalStatus{
    /**
     * Keys run 0 to 16 in declaration order. PENDING, OPEN and every name ending in h are
     * non-final; all the others are final.
     */
    PENDING(0,false),OPEN(1,false),EXPIRED(2,true),TPh(3,false),TP(4,true),SLh(5,false),
    SL(6,true),TPh_SLh(7,false),TPh_SL(8,true),SLh_TPh(9,false),SLh_TP(10,true),
    TPh_SLh_TP(11,true),SLh_TPh_SL(12,true),NO(13,true),ANALYSE(14,true),ACTIVE(15,true),PASS(16,true);

    public int key;

    public boolean isFinal;

    SignalStatus(int value,boolean isFinal) {
        this.isFinal=isFinal;
        key =value;
    }

    public int getKey() {
        return key;
    }

    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Enum constants are shared, so setFinal and setKey change that state for every user of the
     * constant, and getById then matches the new key.
     */
    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Scans in declaration order and returns the first constant with that key, or null when none
     * has it.
     */
    public static SignalStatus getById(int requestedId) {

        for (SignalStatus status : values()) {
            if (status.getKey() == requestedId)
                return status;
        }

        return null;
    }
}
