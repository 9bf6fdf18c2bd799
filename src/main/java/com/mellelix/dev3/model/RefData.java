/*
 * Builds a reference entry from a split REFn line, reading key, target and file from columns 1 to
 * 3; fewer columns make parse throw a prefixed Exception.
 */
package com.mellelix.dev3.model;

public class  RefData {
	public String key;
	public String target;
	public String file;

    public static RefData parse(String[] parts) throws Exception {
        try {
            RefData refData = new RefData();
            refData.key = parts[1];
            refData.target = parts[2];
            refData.file = parts[3];

            return refData;
        } catch (Exception e) {
            throw new Exception("RefData.parse:" + e.getLocalizedMessage());
        }
    }
}
