/*
 * Pairs a form field name with a file path; MultipartRequest sends that file's bytes under the
 * name.
 */
package com.lanvaria.jxpx253778.data;

/**
 * 上传的文件：表单字段名和文件路径
 */
public class FileInfo {

    private String name;
    private String path;

    public FileInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
