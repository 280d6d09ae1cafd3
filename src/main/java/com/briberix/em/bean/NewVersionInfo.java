/*
 * Plain holder of an offered app version: code, description, download URL, md5 string and update
 * flags.
 */
package com.briberix.em.bean;

/**
 * 新版本信息
 */
public class NewVersionInfo {
    public int versionCode;
    public String description;
    public String downloadUrl;
    public String md5;
    public boolean needDownload;
    //是否强制更新
    public boolean mustUpdate;
    public boolean autoDownload;
    public boolean ignored;
}
