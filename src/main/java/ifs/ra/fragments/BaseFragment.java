/*
 * Abstract base for fragments that edit a vehicle and its reception. It keeps both objects, writes
 * them to the instance state bundle and restores them in onActivityCreated. It also reports each
 * resume to Google Analytics as a screen view and hides the keyboard on pause. Subclasses supply
 * the view lookup and the load, save, enable and colour hooks.
 */
package ifs.ra.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;

abstract public class BaseFragment extends Fragment {

    Vehicle mat_obj = null;
    Recepcion recepcion_obj = null;

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is the concrete subclass's simple name, such as AutorMainFragment.
        Tracker tracker = GoogleAnalytics.getInstance(this.getActivity()).newTracker(Globals.googleAnalyticsUA);
        if (tracker != null) {
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * The reception gets the current activity as its context, so o must not be null.
     */
    public void setRecepcion(Recepcion o) {
        recepcion_obj = o;
        recepcion_obj.activityContext = getActivity();
    }

    public void setMatricula(Vehicle m) {
        mat_obj = m;
    }

    abstract public void getViews(View v);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recepcion", recepcion_obj);
        outState.putParcelable("mat_obj", mat_obj);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored objects replace any set through setRecepcion or setMatricula; without saved
            // state the fields keep their values.
            recepcion_obj = savedInstanceState.getParcelable("recepcion");
            mat_obj = savedInstanceState.getParcelable("mat_obj");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.forceHideKeyboard(getActivity());
    }

    abstract public void toggleViews(Boolean value);

    abstract public void loadData();

    abstract public void initializeData();

    abstract public void saveData();

    abstract public void setBrandColor();

    public Vehicle getMatricula() {
        return mat_obj;
    }

    public Recepcion getRecepcion() {
        return recepcion_obj;
    }
}
