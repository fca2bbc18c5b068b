package com.bramerel.edit.lthree;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.bramerel.edit.lthree.util.NetworkInitializer;

import org.litepal.LitePal;

import java.io.File;

/**
 * The application: holds the single instance and the folders the editors write to.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /** The application as context (an App, so its folder getters are reachable too). */
    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Called once privacy is agreed: starts the database and the network set-up. No ad SDK. */
    public void initSdk() {
        LitePal.initialize(this);
        NetworkInitializer.initNetwork(this);
    }

    /** Saved pictures. */
    public String getSavePath() {
        return getFolder("save");
    }

    /** Intermediate pictures of the editors. */
    public String getTempPath() {
        return getFolder("temp");
    }

    /** Icons and other stored pictures. */
    public String getImgPath() {
        return getFolder("img");
    }

    public String getFilterPath() {
        return getFolder("filter");
    }

    public String getMattingPath() {
        return getFolder("matting");
    }

    // A folder under the app's external pictures folder (internal files when there is none),
    // created on demand; the path has no trailing slash.
    private String getFolder(String name) {
        File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root == null) {
            root = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
