/*
 * Gives subclasses the application's database handle, fetched on first attach, and a shortcut for
 * starting another activity.
 */
package com.yy.ppmh.yinzldemo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.yy.ppmh.VehicleApp;
import com.yy.ppmh.framework.db.AfeiDb;

/**
 * Base of the app's fragments: the app's database and launch(Class).
 */
public class VehicleFragment extends Fragment {
    public AfeiDb afeiDb;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Skipped when the handle is already set, so a re-attached fragment keeps it; if the
        // application instance is null, the field stays null and subclasses must cope with that.
        if (afeiDb == null && VehicleApp.getInstance() != null) {
            afeiDb = VehicleApp.getInstance().getAfeiDb();
        }
    }

    public void launch(Class<?> cls) {
        // getActivity() is null while the fragment is detached, so call this only while it is
        // attached.
        startActivity(new Intent(getActivity(), cls));
    }
}
