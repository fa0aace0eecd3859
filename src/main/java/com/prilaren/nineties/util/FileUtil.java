/*
 * Static file helpers for loading shader text through EncryptShaderUtil, reading and overwriting
 * whole text files, copying a directory tree, extracting a zip into a directory and reading asset
 * text. The methods share no state and none calls another. Most of them catch their own exceptions
 * and print or log them. They then report failure by returning null, false or an empty string, or
 * by stopping silently, instead of throwing.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * 读取shaders文件夹下的shader
     */
    public static String loadShader(Context context,String shader) {
        // The context argument is not used; the asset path is always "shaders/" followed by the
        // given name.
        return EncryptShaderUtil.instance.getShaderStringFromAsset("shaders/" + shader);
    }

    /**
     * 读取文本文件的全部内容
     */
    public static String readTextFile(String path) {
        File file = new File(path);
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null){
                // readLine strips line terminators and nothing is appended between lines, so a
                // file holding lines "a" and "b" yields "ab".
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException such as a missing file or a read error, so callers
        // must handle null.
        return null;
    }

    /**
     * 写入文本内容到文件
     * 文件不存在时会自动创建
     * 原文件的内容将会被清除
     *
     * @param text 写入的内容
     * @param path 写入的目标文件路径
     * @return 写入的成功与否
     */
    public static boolean writeTextFile(String text, String path) {
        BufferedWriter writer = null;
        try {
            // FileWriter opens the path without append, so an existing file is truncated and a
            // missing one is created.
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(text);
            // Closing flushes the buffered text, and true is returned only after the close
            // succeeds.
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the writer is closed if it was opened, and false is returned.
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 拷贝文件夹下的全部内容
     * @param source 要拷贝的源文件夹
     * @param target 拷贝到的目标文件夹
     */
    public static void copyDirectory(File source, File target) {
        try {
            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up later as an exception caught below.
            if(!target.exists()) target.mkdirs();

            File[] files = source.listFiles();
            // listFiles returns null when source is not a readable directory, and in that case
            // nothing is copied.
            if (files == null) return;
            for(File file:files) {
                File copiedFile = new File(target,file.getName());
                if(file.isFile()) {
                    if(!copiedFile.exists()) copiedFile.createNewFile();
                    FileInputStream inputStream = new FileInputStream(file);
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(copiedFile);
                        // Copies in chunks of 5120 bytes and writes only len bytes of each read,
                        // so a short final chunk is not padded.
                        byte[] buffer = new byte[1024 * 5];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer,0,len);
                        }
                        outputStream.flush();
                    } finally {
                        try {
                            if (outputStream != null) outputStream.close();
                        } finally {
                            inputStream.close();
                        }
                    }
                }else if(file.isDirectory()){
                    // Subdirectories recurse with the matching child of target, which the
                    // recursive call creates with mkdirs.
                    copyDirectory(file,copiedFile);
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole copy at that point, and files already copied stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * 解压文件
     *
     * @param zipFile zip文件
     * @param target  要解压到的目标目录 会自动新建此文件夹
     * @return true可以确定为解压成功，false不确定成功与否 需进一步验证
     */
    public static boolean unzip(File zipFile, String target) {
        File directory = new File(target);
        if (!directory.exists()) directory.mkdirs();

        ZipInputStream zipIn = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(zipFile);
            zipIn = new ZipInputStream(inputStream);
            ZipEntry entry = zipIn.getNextEntry();

            // A single 1 MB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 1024];
            // Every entry's resolved path must start with this prefix. The trailing separator
            // stops a sibling such as /out2 from matching /out.
            String targetPath = directory.getCanonicalPath() + File.separator;

            while (entry != null) {
                // skip entries whose path would leave the target directory
                if (!new File(target + File.separator + entry.getName()).getCanonicalPath().startsWith(targetPath)) {
                    // The stream must be advanced before continue, or the loop would test the same
                    // entry forever.
                    entry = zipIn.getNextEntry();
                    continue;
                }
                if (!entry.isDirectory()) {
                    // if the entry is a file, extracts it
                    File outputFile = FileUtils.createFile(target + File.separator + entry.getName());

                    FileOutputStream fileOut = new FileOutputStream(outputFile);

                    try {
                        int read;
                        // read returns data of the current entry only and gives -1 at its end, so
                        // each loop copies exactly one entry.
                        while ((read = zipIn.read(buffer)) > 0) {
                            fileOut.write(buffer, 0, read);
                        }
                    } finally {
                        fileOut.close();
                    }
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(target + File.separator + entry.getName());
                    // mkdir creates only the last path level, so its parent must already exist.
                    if (!dir.exists()) dir.mkdir();
                }
                entry = zipIn.getNextEntry();
            }

            zipIn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returned after any exception, including one partway through the archive, so some entries
        // may already have been written.
        return false;
    }

    public static String readAssetText(Context c, String file) {
        AssetManager am = c.getAssets();
        try {
            InputStream is = am.open(file);
            // available() is taken as the full asset size and a single read fills the array; the
            // bytes are decoded with the platform default charset.
            final byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();

            return new String(bytes);
        } catch (Exception e) {
            Log.e("FileUtil", "getStringFromAsset: " + e.getMessage());
        }
        // On any error the message is logged and an empty string is returned instead of null.
        return "";
    }
}
