package com.common.code.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File and folder operations on paths: exists, create, copy, delete, clear, list, rename, names
 * and sizes. A delete takes folders with everything in them.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Null for a null or blank path. */
    public static File getFileByPath(String path) {
        return path == null || path.trim().length() == 0 ? null : new File(path);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return isFileExists(getFileByPath(path));
    }

    public static boolean exists(String path) {
        return isFileExists(path);
    }

    public static boolean exists(File file) {
        return isFileExists(file);
    }

    /** A file that exists and holds data, e.g. a completed font download. */
    public static boolean isFileReady(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsDir(String path) {
        return createOrExistsDir(getFileByPath(path));
    }

    /** Creates the file and its missing parent folders; true when it is there afterwards. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createOrExistsFile(String path) {
        return createOrExistsFile(getFileByPath(path));
    }

    public static boolean createFile(String path) {
        return createOrExistsFile(path);
    }

    /**
     * Copies one file, creating the target's folders; an existing target is overwritten. A bare
     * file name as the target is a copy beside the source.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        File dest = getFileByPath(destPath);
        if (src != null && dest != null && dest.getParent() == null) {
            dest = new File(src.getParentFile(), destPath);
        }
        if (src == null || dest == null || !src.isFile() || src.equals(dest)) {
            return false;
        }
        if (!createOrExistsDir(dest.getParentFile())) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies a folder with everything in it to destPath. */
    public static boolean copyDir(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        File dest = getFileByPath(destPath);
        if (src == null || dest == null || !src.isDirectory()) {
            return false;
        }
        // copying a folder into itself would never end
        if (dest.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator)) {
            return false;
        }
        if (!createOrExistsDir(dest)) {
            return false;
        }
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                String target = dest.getAbsolutePath() + File.separator + file.getName();
                boolean ok = file.isDirectory() ? copyDir(file.getAbsolutePath(), target)
                        : copyFile(file.getAbsolutePath(), target);
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean copy(String srcPath, String destPath) {
        return copyDir(srcPath, destPath);
    }

    /** Deletes a file, or a folder with everything in it. A missing file counts as deleted. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory() && !clearDirectory(file)) {
            return false;
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(getFileByPath(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    public static boolean deleteFiles(String path) {
        return deleteFile(path);
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static boolean clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!deleteFile(file)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean clearDirectory(String path) {
        return clearDirectory(getFileByPath(path));
    }

    /** The files in the folder (and in its sub-folders when recursive); empty when none. */
    public static List<File> listFilesInDir(File dir, boolean recursive) {
        List<File> list = new ArrayList<>();
        if (dir == null || !dir.isDirectory()) {
            return list;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file);
                if (recursive && file.isDirectory()) {
                    list.addAll(listFilesInDir(file, true));
                }
            }
        }
        return list;
    }

    public static List<File> listFilesInDir(String dirPath, boolean recursive) {
        return listFilesInDir(getFileByPath(dirPath), recursive);
    }

    public static List<File> listFilesInDir(File dir) {
        return listFilesInDir(dir, false);
    }

    public static List<File> listFilesInDir(String dirPath) {
        return listFilesInDir(dirPath, false);
    }

    public static List<File> listFiles(String dirPath) {
        return listFilesInDir(dirPath, false);
    }

    public static List<File> getFileList(String dirPath) {
        return listFilesInDir(dirPath, false);
    }

    public static List<File> listSortedFiles(String dirPath, Comparator<File> comparator) {
        List<File> list = listFilesInDir(dirPath, false);
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        return list;
    }

    public static ArrayList<String> listFilePaths(String dirPath, boolean recursive) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : listFilesInDir(dirPath, recursive)) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Renames in place; false when the file is missing or a file of the new name exists. */
    public static boolean rename(String path, String newName) {
        return rename(getFileByPath(path), newName);
    }

    public static boolean rename(File file, String newName) {
        if (file == null || !file.exists() || newName == null || newName.trim().length() == 0) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File newFile = new File(file.getParent(), newName);
        return !newFile.exists() && file.renameTo(newFile);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf(File.separator);
        return index == -1 ? path : path.substring(index + 1);
    }

    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    public static String getFileNameNoExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static String getFileNameNoExtension(File file) {
        return file == null ? "" : getFileNameNoExtension(file.getPath());
    }

    public static String getBaseName(String path) {
        return getFileNameNoExtension(path);
    }

    public static String getBaseName(File file) {
        return getFileNameNoExtension(file);
    }

    public static String getNameWithoutExtension(File file) {
        return getFileNameNoExtension(file);
    }

    /** The folder part of the path with its closing separator, "" without one. */
    public static String getDirName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf(File.separator);
        return index == -1 ? "" : path.substring(0, index + 1);
    }

    /** Bytes in the file, or in the folder with everything in it; -1 when it is missing. */
    public static long getFileSize(String path) {
        return getFileSize(getFileByPath(path));
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        return getLength(file);
    }

    private static long getLength(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long length = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                length += getLength(child);
            }
        }
        return length;
    }

    /** The size as text, e.g. "512B", "1.50KB", "2.25MB"; "" when the file is missing. */
    public static String getPathSize(String path) {
        long size = getFileSize(path);
        if (size < 0) {
            return "";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024.0 / 1024.0);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
    }

    /** The file's MD5 as 32 lower-case hex digits, or "" when it can't be read. */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the text to the file at path (content first, as the collage editor calls it). */
    public static boolean writeString(String content, String path) {
        return FileTextUtils.writeText(path, content);
    }

    public static boolean writeFile(String content, String path) {
        return writeString(content, path);
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
