/*
 * Holds process-wide state: onCreate publishes this object for getInstance, starts Fresco and
 * opens the AfeiDb database. The signed-in UserBean lives only in memory, so it stays null until
 * setUserBean is called and is gone when the process ends.
 */
package com.yy.ppmh;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.yy.ppmh.entity.UserBean;
import com.yy.ppmh.framework.db.AfeiDb;

/**
 * The application: Fresco, the app's database and the signed-in user (kept in memory).
 */
public class VehicleApp extends Application {
    private static VehicleApp instance;
    private AfeiDb afeiDb;
    private UserBean userBean;

    public static VehicleApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because getInstance returns null until this line.
        instance = this;
        Fresco.initialize(this);
        afeiDb = AfeiDb.create(this, "DH_DB.db", BuildConfig.DEBUG);
    }

    public AfeiDb getAfeiDb() {
        return afeiDb;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
