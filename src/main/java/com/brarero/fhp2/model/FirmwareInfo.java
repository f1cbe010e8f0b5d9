/*
 * A plain holder with getters and setters. PullXMLReader fills name, url, md5 and log from the
 * XML, while check is never set here and stays false until some caller sets it.
 */
package com.brarero.fhp2.model;

/**
 * One firmware of device_firmware.xml; check marks it downloaded with a matching MD5.
 */
public class FirmwareInfo {
    private String name;
    private String url;
    /**
     * FileUtil.getFileMD5 yields 32 lower-case hex digits, so an equals test against it only
     * matches if the XML holds the same form.
     */
    private String md5;
    private String log;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
