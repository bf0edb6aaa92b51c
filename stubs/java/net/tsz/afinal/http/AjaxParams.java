/*
 * Stand-in for the afinal library's AjaxParams: a small working replacement written for this
 * project. It holds the text fields and files of one FinalHttp POST.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> mFields = new LinkedHashMap<>();
    private final Map<String, File> mFiles = new LinkedHashMap<>();

    public void put(String key, String value) {
        mFields.put(key, value);
    }

    /** Adds a file part; the post then goes as multipart/form-data. */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        mFiles.put(key, file);
    }

    public Map<String, String> getFields() {
        return mFields;
    }

    public Map<String, File> getFiles() {
        return mFiles;
    }
}
