/*
 * Resolves a photo subdirectory of the public DCIM directory chosen by package name, creating it
 * when needed, and builds photo files inside it. newPhotoFile and fileInDirectory resolve the
 * directory again on every call, so they may create it as a side effect.
 */
package app.picker.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 获取公共的图片文件夹.
 * <p>
 * 使用 {@link Environment#getExternalStoragePublicDirectory(String)} 得到 DCIM 目录，
 * 并在其中按应用包名选择子目录；无法使用时退回外部存储根目录。
 */
public class PhotoFileUtils {

    /**
     * 获取公共照片目录。DCIM 不可用或子目录无法创建时，返回外部存储根目录
     *
     */
    public static File getPhotoDirectory(Context context) {
        File publicPicFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File directory = null;
        
        
        if (publicPicFile == null) {
            return Environment.getExternalStorageDirectory();
        }
        if (context == null) {
            // 如果未传递上下文，则返回默认目录
            directory = new File(publicPicFile, "PosterMaker");
        } else {
            // Three known package names select their own subdirectory name. Any other package,
            // like a null context, gets the default name.
            switch (context.getPackageName()) {
                case "poster.maker.art.design":
                    directory = new File(publicPicFile, "PosterMaker");
                    break;
                case "com.nice.photo.editor":
                    directory = new File(publicPicFile, "NicePhotoEditor");
                    break;
                case "com.camera.x":
                    directory = new File(publicPicFile, "Camera X");
                    break;

                default:
                    directory = new File(publicPicFile, "PosterMaker");
            }
        }

        /**
         * 首先判断公共目录是否存在，存在则直接返回。
         */
        if (directory.isDirectory()) {
            return directory;
        }

        /**
         * 不存在先判断是否是个文件，是则要删掉。
         */
        if (directory.isFile()) {
            // A plain file at the target path would make mkdirs fail, so it is removed first. The
            // delete result is not checked, and mkdirs decides the outcome.
            directory.delete();
        }

        /**
         * 如果还是不行则创建该目录，在判断创建成功不成功
         */
        if (directory.mkdirs()) {
            return directory;
        }

        /**
         * 还创建不成功就只能选择外部存储根目录。
         */
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 获取新的照片文件。
     *
     * @param context Context
     * @return File
     */
    public static File newPhotoFile(Context context) {
        long timeMillis = System.currentTimeMillis();
        // Names use the current time in milliseconds, for example 1234567890123.jpg. Two calls in
        // the same millisecond get the same name.
        String fileName = timeMillis + ".jpg";
        return fileInDirectory(context, fileName);
    }

    /**
     * 获取此公共目录下特定文件。
     *
     * @param fileName String
     * @return File
     */
    public static File fileInDirectory(Context context, String fileName) {
        File directory = getPhotoDirectory(context);
        // Returns null only when the resolved directory does not exist. That can happen only on
        // the storage root fallback, since the other return paths have confirmed or created the
        // directory.
        return (directory != null && directory.exists()) ? new File(directory, fileName) : null;
    }
}
