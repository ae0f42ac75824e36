/*
 * Initializes the SDK's shared static services from an Activity, then tries to replace three of
 * them with classes loaded from a bundled jar. init installs the built-in constants, utilities and
 * auth API and starts the login, SDK and API helpers. It then copies the DExt.jar asset into
 * app-private storage, loads it with a DexClassLoader, and swaps in its classes. If copying fails
 * or a class is missing, the built-in versions stay in place. Code that reads these static fields,
 * such as the login activity's use of utils, expects init to have run first.
 */
package com.obratix.android;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.obratix.android.api.ApiManager;
import com.obratix.android.api.AuthApi;
import com.obratix.android.api.DefaultAuthApi;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.LoginHelper;
import com.obratix.android.helper.SdkHelper;
import com.obratix.android.utils.DefaultUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdkLoader {
    /**
     * These fields stay null until init runs.
     */
    public static AuthApi authApi = null;
    public static LoginHelper loginHelper = null;
    public static SdkHelper sdkHelper = null;
    public static IConstant constants = null;
    public static ApiManager apiManager = null;
    public static IUtils utils = null;

    @SuppressLint("NewApi")
    public static void init(Activity activity) {
        constants = new SdkConstant();
        utils = new DefaultUtils();
        authApi = new DefaultAuthApi();

        loginHelper = LoginHelper.getInstance().init(activity);
        sdkHelper = SdkHelper.getInstance().init(activity);
        apiManager = ApiManager.getInstance();
        apiManager.init(activity);
        apiManager.start(activity);

        // The jar lives under the files directory, inside a folder named after the package. The
        // optimized dex output goes under the cache directory.
        final String jarPath = activity.getFilesDir().getAbsolutePath() + "/jars/" + activity.getPackageName() + "/DExt.jar";
        final String dexPath = activity.getCacheDir().getAbsolutePath() + "/sdkCache";

        //Copy jar from assets to target dir.
        try (InputStream is = activity.getResources().getAssets().open("DExt.jar")) {
            File jar = new File(jarPath);
            // Any existing jar is deleted first so the copy always reflects the current asset.
            if (jar.exists()) {
                jar.delete();
            }
            if (!jar.getParentFile().exists()) {
                jar.getParentFile().mkdirs();
            }
            // The copy is done in 1 KB chunks. If createNewFile returns false nothing is copied,
            // but class loading below still runs on whatever is at jarPath.
            if (jar.createNewFile()) {
                int len;
                byte[] buffer = new byte[1024 * 1];

                try (FileOutputStream fos = new FileOutputStream(jar)) {
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException while opening or copying the asset ends init early, so the built-in
            // constants, utils and authApi stay in use.
            return;
        }

        File codeDir = new File(dexPath);
        if (codeDir.exists()) {
            codeDir.delete();
        }
        codeDir.mkdirs();

        // The activity's class loader is the parent, so IConstant, IUtils and AuthApi resolve to
        // the app's own classes and the casts below can succeed.
        DexClassLoader classLoader = new DexClassLoader(jarPath, dexPath, null,
                activity.getClassLoader());

        // The three replacements run in order. If one class fails, the ones before it stay
        // replaced and the rest keep their defaults. For example, a missing DUtils leaves
        // constants as DConstant but utils and authApi as built-ins.
        try {
            constants = (IConstant) classLoader.loadClass("com.obratix.android.DConstant").newInstance();
            utils = (IUtils) classLoader.loadClass("com.obratix.android.utils.DUtils").newInstance();
            authApi = (AuthApi) classLoader.loadClass("com.obratix.android.api.DBSGameSdkAuthApi").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // ignore
        }
    }
}
