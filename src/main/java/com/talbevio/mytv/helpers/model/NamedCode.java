package com.talbevio.mytv.helpers.model;

public class NamedCode {
    public int code;
    public String label;

    /**
     * The third argument is accepted but never stored.
     */
    public NamedCode(int code, String label, String spare){
        this.code = code;
        this.label = label;
    }
}
