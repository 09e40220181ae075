/*
 * Value object for one download, built by DownloadManager.add. It holds the source URL, the target
 * directory and file name, and bundleid, which holds the package name passed to add. The fields
 * are set only in the constructor.
 */
package com.robot.tuling.util;

/*****
 * 一个下载：地址、保存目录、文件名、所属包名
 */
public class FilePoint {
    private String url;
    private String filePath;
    private String fileName;
    private String bundleid;

    public FilePoint(String url, String filePath, String fileName, String bundleid) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.bundleid = bundleid;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBundleid() {
        return bundleid;
    }
}
