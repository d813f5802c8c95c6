package com.galnotra.mate;

/**
 * One entry of the promo file's "promopager" array: the image url, the name the pager's click
 * handler acts on, and a value (the coupon code).
 */
public class VPModel {

    private String src;
    private String name;
    private String value;

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
