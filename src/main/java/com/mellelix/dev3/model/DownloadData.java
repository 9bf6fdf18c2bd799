/*
 * Builds a download entry from a split DOWNLOAD line, taking column 1 as the file name and
 * rethrowing any failure with a prefixed message.
 */
package com.mellelix.dev3.model;

public class DownloadData {
    public String fileName;
    public static DownloadData parse(String[] parts) throws Exception {
        try {
            DownloadData downloadData = new DownloadData();
            downloadData.fileName = parts[1];
            return downloadData;
        } catch (Exception e) {
            throw new Exception("DownloadData.parse:" + e.getLocalizedMessage());
        }
    }
}
