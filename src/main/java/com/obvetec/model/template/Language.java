/*
 * Content languages, each mapped to a fixed numeric code. findByCode scans the constants and
 * returns the one with that code, or null when none matches.
 */
package com.obvetec.model.template;

import java.io.Serializable;

public enum Language implements Serializable {
    ar(13),fr(10),ge(11),ru(12),en(3),fa(2);
    private final int code;

    Language(int code) {
        this.code=code;
    }

    public int getCode()
    {
        return  code;
    }

    public static Language findByCode(int code){
        for(Language v : values()){
            if( v.getCode() == code){
                return v;
            }
        }
        return null;
    }
}
