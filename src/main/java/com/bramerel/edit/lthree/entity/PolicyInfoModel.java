package com.bramerel.edit.lthree.entity;

/**
 * The policy service's answer: code 200 means obj.pageUrl holds the page's path on the service.
 */
public class PolicyInfoModel {
    private int code;
    private Obj obj;

    public int getCode() {
        return code;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private String pageUrl;

        public String getPageUrl() {
            return pageUrl;
        }
    }
}
