/*
 * Checks whether a package name equals one of four fixed camera package names, one method per
 * name; each calls equals on the argument, so a null name throws NullPointerException.
 */
package com.image.singleselector.file;

public class CameraPackages {
    private static String cameraXPackage = "com.camera.x";


    public static boolean isCamCamera(String packageName) {
        if(packageName.equals("com.cuji.cam.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isCameraX(String packageName) {
        if(packageName.equals(cameraXPackage)) {
            return true;
        }
        return false;
    }

    public static boolean isMixCamera(String packageName) {
        if(packageName.equals("com.camera.mix.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isS10Camera(String packageName) {
        if(packageName.equals("com.camera.one.s10.camera")) {
            return true;
        }
        return false;
    }

}
