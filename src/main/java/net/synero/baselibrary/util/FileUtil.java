/*
 * Static file helpers for existence checks, deletion, UTF-8 text reading, name and extension
 * splitting, and string writing. Existence checks treat blank paths as missing. Writing reports
 * errors as a message instead of throwing. fileExists(String) goes through toFile and isBlank, and
 * the two name helpers share getFileNamePart.
 */
package net.synero.baselibrary.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 文件处理方法 1、获取文件后缀名、文件名等 2、文件存在判断 3、删除文件 4、读取文本型文件 5、字符串写入文件
 */
public class FileUtil {

    /**
     * 判断文件路径是否存在
     *
     * @param filePath
     * @return boolean
     */
    public static boolean fileExists(String filePath) {
        // A null, empty or whitespace-only path becomes a null File, which the overload below
        // reports as missing.
        return fileExists(toFile(filePath));
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     * @return boolean
     */
    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 将字符串的路径转换成文件类型
     *
     * @param filePath
     * @return File
     */
    public static File toFile(String filePath) {
        return isBlank(filePath) ? null : new File(filePath);
    }

    /**
     * Returns true for null, for an empty string and for a string made only of whitespace.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }

        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 删除文件
     *
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        // A null path makes the File constructor throw NullPointerException. Otherwise any
        // failure, including a missing file or a non-empty directory, returns false.
        File file = new File(filePath);
        return file.delete();
    }

    // 以UTF-8读取文本文件内容，读取失败返回空字符串
    public static String readFile(Context context, String fileName) {
        String res = "";
        InputStream in = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            in = new FileInputStream(fileName);
            inputReader = new InputStreamReader(in, Charset.forName("UTF-8"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine strips line terminators, so lines are joined with nothing between them: a
            // file holding a, a newline and b returns ab.
            while ((line = bufReader.readLine()) != null)
                res += line;
        } catch (IOException ex) {
            // Any read error, including a missing file, discards partly read text and returns an
            // empty string.
            res = "";
        } finally {
            try {
                // Closing the BufferedReader also closes the streams it wraps; the later close
                // calls then have no further effect.
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 通过传入参数得到文件相应信息
     *
     * @param filePath 完整文件路径
     * @param type     filename表示文件名(不含后缀) fileext表示文件后缀
     * @return String
     */
    private static String getFileNamePart(String filePath, String type) {
        File file = new File(filePath);
        String fileName = file.getName();
        // lastIndexOf keeps only the last part as the extension, with its dot: b.tar.gz gives name
        // b.tar and extension .gz.
        int index = fileName.lastIndexOf(".");
        // 若无后缀，直接返回文件名
        if (index < 0) {
            // With no dot, both callers get the whole name, so the extension of readme is readme.
            return fileName;
        }
        // A name starting with a dot, such as .nomedia, has index 0, giving an empty name and the
        // whole name as extension.
        if (type.equals("filename")) {
            fileName = fileName.substring(0, index);
        } else if (type.equals("fileext")) {
            fileName = fileName.substring(index, fileName.length());
        }
        return fileName;
    }

    /**
     * 获取文件名
     *
     * @param filePath
     * @return String
     */
    public static String getFileNameNoExtension(String filePath) {
        return getFileNamePart(filePath, "filename");
    }

    /**
     * 获取文件拓展名
     *
     * @param filePath
     * @return String
     */
    public static String getFileExtension(String filePath) {
        return getFileNamePart(filePath, "fileext");
    }

    /**
     * 获取文件名
     *
     * @param fullFilename
     * @return String
     */
    public static String getFileName(String fullFilename) {
        if ((fullFilename != null) && !fullFilename.equals("")) {
            // A backslash is looked for only when there is no forward slash, so x\y/z.txt gives
            // z.txt; null or empty input returns null.
            int slash = fullFilename.lastIndexOf('/');

            if (slash == -1) {
                slash = fullFilename.lastIndexOf('\\');

                if (slash == -1) {
                    return fullFilename;
                }
            }
            return fullFilename.substring(slash + 1);
        }
        return null;
    }

    /**
     * 字符串写入文件
     *
     * @param filePath 文件路径
     * @param str      需要写入的字符串
     * @param append   是否追加
     * @return String 为""则写入成功
     */
    public static String writeFile(Context context, String filePath,
                                   String str, boolean append) {
        String res = "";
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            // Missing parent directories are created first so the stream can be opened.
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);

            // getBytes uses the platform default charset; append chooses between adding to the end
            // and replacing the content.
            fos.write(str.getBytes());
            fos.flush();
        } catch (Exception e) {
            res = "文件存储失败，失败原因：" + e.getMessage();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // A close failure also replaces the result, so an empty string means both the
                // write and the close succeeded.
                res = "文件存储失败，失败原因：" + e.getMessage();
            }
        }
        return res;
    }


}
