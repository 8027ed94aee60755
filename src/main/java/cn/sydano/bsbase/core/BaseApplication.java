/*
 * Application entry point. It stores itself as a static instance and derives the version-check URL
 * from ApiHost. It then sets up debug flags, the cookie store, SQLCipher's native libraries and
 * the ARouter route table, in that order.
 */
package cn.sydano.bsbase.core;

import android.app.Application;

import cn.sydano.bsbase.http.CookieStore;
import cn.sydano.bsbase.utils.AppUtils;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseApplication extends Application {
    /**
     * Class name of the root route table that the ARouter processor generates for the app module;
     * initRouter loads it by reflection.
     */
    private static final String ROUTE_ROOT = "com.alibaba.android.arouter.routes.ARouter$$Root$$app";
    private static BaseApplication instance;
    /**
     * Where the update check asks for the newest version.
     */
    public static String versionDetailUrl;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the calls below, and anything they trigger, can already use getInstance.
        instance = this;
        // Computed once here, so a later change to the base URL setting does not change this
        // value.
        versionDetailUrl = ApiHost.getBaseUrl() + "app/api/v1/versionDetail";
        AppUtils.initDebuggable(this);
        CookieStore.setContext(this);
        SQLiteDatabase.loadLibs(this);
        initRouter();
    }

    /**
     * ARouter finds routes by scanning dex files; here the groups that the annotation processor
     * generated are registered from its root class.
     */
    private void initRouter() {
        ARouter.init(this);
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        try {
            ((IRouteRoot) Class.forName(ROUTE_ROOT).newInstance()).loadInto(groups);
            for (Class<? extends IRouteGroup> group : groups.values()) {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("route table missing", e);
        }
    }
}
