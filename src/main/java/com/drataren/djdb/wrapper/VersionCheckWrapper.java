/*
 * Holds a version-check answer of url and msg strings; it implements Serializable, so it can
 * travel whole as an Intent or Bundle extra.
 */
package com.drataren.djdb.wrapper;

import java.io.Serializable;

/**
 * 版本检查 (VERSION_CHECK): a url means a newer version.
 */
public class VersionCheckWrapper implements Serializable {
    private String url;
    private String msg;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
