/*
 * Static helpers for files: check for or create one directory directly under the external storage
 * root, delete a regular file, and copy one file's bytes into another. The two constants give a
 * hidden directory name and an image file name for callers.
 */
package com.iflytek.cyber.car.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static final String IMAGE_DIR = ".xiaofei";
    public static final String IMAGE = "ad.jpg";
    /**
     * 判断外部存储中的目录是否存在
     */
    public static  boolean isExist(String diretoryName) {

        // The path is root, separator, name, separator; exists also returns true when a plain file
        // has that name.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
        File file = new File(path + diretoryName + File.separator);
        if (file.exists()) {
            return true;
        }
        return false;
    }
    /**
     * 在外部存储中创建目录
     */
    public static  void mkdir(String dname) {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
        File file = new File(path + dname + File.separator);
        // mkdir creates only the last level and its result is ignored, so a missing parent or an
        // existing directory both pass silently.
        file.mkdir();
    }
    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A directory or missing path returns false untouched; otherwise the result of delete is
        // returned.
        if(file.isFile()&&file.exists()){
           return file.delete();
        }
        return false;

    }

    /**
     * 复制文件
     */
    public static void copy(File in ,File out){
        // Copies in 1 KB chunks and creates or overwrites out; errors are only printed and the
        // method returns normally either way, with both streams closed in finally.
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(in);
            fileOutputStream = new FileOutputStream(out);
            byte [] buf = new byte[1024];
            int len;
            while((len = fileInputStream.read(buf))>0){
                fileOutputStream.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
