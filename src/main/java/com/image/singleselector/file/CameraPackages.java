package com.image.singleselector.file;

public class CameraPackages {
    private static String camera3 = "com.camera.x";


    public static boolean isCamCamera(String packageName) {
        if(packageName.equals("com.cuji.cam.camera")) {
            return true;
        }
        return false;
    }

    public static boolean isCameraX(String packageName) {
        if(packageName.equals(camera3)) {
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
