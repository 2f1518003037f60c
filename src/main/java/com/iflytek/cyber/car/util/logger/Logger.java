/*
 * Appends log lines and raw byte dumps to files under "xiaofeilog" on external storage. The
 * directory for the day and the file name for the hour are built once when the class loads, so
 * every write in the process goes to the folder and hour file of that moment. d passes through
 * SaveToSD only while IsRecord is set. SaveToSD creates the root, day folder and file if needed,
 * then appends one text line. createFileWithByte appends bytes to a named file in the same day
 * folder.
 */
package com.iflytek.cyber.car.util.logger;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Android 写入SD卡Log日志工具类，将日志写入SD卡
 */
public class Logger {
    /**
     * Set to true and never changed in this class, so d always writes.
     */
    private static boolean IsRecord = true; // 是否记录日志

    /**
     * SimpleDateFormat holds state and is not thread-safe. These shared instances assume calls do
     * not overlap.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DAY_DIR_FORMAT = new SimpleDateFormat(
            "yyyyMMdd");
    private static final SimpleDateFormat HOUR_FILE_FORMAT = new SimpleDateFormat(
            "HH");

    /**
     * Parent of ExternalStorePath. SaveToSD creates it first because mkdir makes only one level.
     */
    private static final String RootStorePath = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + "xiaofeilog"
            + File.separator;
    private static final String ExternalStorePath = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + "xiaofeilog"
            + File.separator
            + DAY_DIR_FORMAT.format(new Date()) + File.separator;

    /**
     * The hour of class loading plus ".txt", for example "14.txt".
     */
    private static final String FileName = HOUR_FILE_FORMAT.format(new Date())
            + ".txt";

    /** 调试信息 **/
    public static void d(String tag, String msg) {
        if (IsRecord) {
            try {
                SaveToSD(tag, msg);
            } catch (Exception e) {
                // Failures are only printed, so logging never throws into the caller.
                e.printStackTrace();
            }
        }

    }

    // 获取外置SD卡路径
    public static List<String> getExtSDCardPath() {

        List<String> lResult = new ArrayList<String>();

        try {

            Runtime rt = Runtime.getRuntime();

            Process proc = rt.exec("mount");

            InputStream is = proc.getInputStream();

            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader br = new BufferedReader(isr);

            String line;

            while ((line = br.readLine()) != null) {

                if (line.contains("extSdCard")) {

                    String[] arr = line.split(" ");

                    // The second space-separated field of a mount line is taken as the mount
                    // point.
                    String path = arr[1];

                    File file = new File(path);

                    // Only paths that exist as directories are kept.
                    if (file.isDirectory()) {

                        lResult.add(path);

                    }

                }

            }

            isr.close();

        } catch (Exception e) {

        }

        // If anything throws, the exception is swallowed and the paths gathered so far are
        // returned, possibly an empty list.
        return lResult;

    }

    /**
     * Each call opens the file, appends one line and closes it again. The level written is always
     * "DEBUG".
     */
    public static void SaveToSD(String tag, String msg) {

        String error = "DEBUG";

        RandomAccessFile mRandomFile = null;

        try {

            // 创建根目录 比如SD卡或者扩展卡
            File root = new File(RootStorePath);
            if (!root.exists()) {
                // mkdir creates only the last folder, so the root must exist before the day folder
                // is made.
                root.mkdir();
            }
            // 创建按日期存放日志的目录
            File parent = new File(ExternalStorePath);
            if (!parent.exists()) {
                parent.mkdir();
            }

            // 创建日志文件
            File file = new File(ExternalStorePath + FileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            // 时间、级别、标签和内容
            StringBuffer sb = new StringBuffer();

            // One line looks like "time: DEBUG: tag: msg" with a newline at the end.
            sb.append(DATEFORMAT.format(new Date()) + ": " + error + ": " + tag + ": " + msg + "\n");

            // 追加到文件末尾
            mRandomFile = new RandomAccessFile(file, "rw");

            // Moving to the current length makes the write append instead of overwriting earlier
            // lines.
            mRandomFile.seek(file.length());

            // Encoded as UTF-8 so that Chinese text keeps its bytes. Errors here are ignored and
            // the line is lost.
            mRandomFile.write(sb.toString().getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {

        } finally {

            // The file is closed in finally so the handle is released even when a write fails.
            if (mRandomFile != null) {

                try {

                    mRandomFile.close();

                } catch (IOException e) {
                }

            }
        }

    }

    /**
     * Appends data to fileName in the day folder, creating the folders with mkdirs and creating
     * the file if needed. Repeated calls with the same name add to the end of the file.
     */
    public static void createFileWithByte(byte[] data,String fileName) {
        File sdCard = new File(Logger.ExternalStorePath);
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }
        File file = new File(Logger.ExternalStorePath + fileName);

        RandomAccessFile mRandomFile = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            mRandomFile = new RandomAccessFile(file, "rw");

            // Seeking to the end makes repeated calls add to the file rather than replace it.
            mRandomFile.seek(file.length());

            mRandomFile.write(data);

        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            if (mRandomFile != null)
                try {
                    mRandomFile.close();

                } catch (IOException e) {

                }
        }
    }

}
