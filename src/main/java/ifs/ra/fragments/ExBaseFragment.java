/*
 * Base for fragments that work on a Reparation, keeping it in a field that survives recreation
 * through the saved-state bundle and declaring the view, load, save, toggle and colour hooks each
 * subclass implements.
 */
package ifs.ra.fragments;

import android.os.Bundle;
import android.view.View;

import ifs.ra.obj.Reparation;

public abstract class ExBaseFragment extends BaseFragment{
    Reparation reparation_obj = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("reparation", reparation_obj);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            // This runs after any setReparation call made before the activity was created, so a
            // restored bundle value replaces it; the key matches the one written in
            // onSaveInstanceState.
            reparation_obj = savedInstanceState.getParcelable("reparation");
        }
    }

    public Reparation getReparation(){
        return reparation_obj;
    }
    public void setReparation(Reparation pRep){
        this.reparation_obj = pRep;
    }


    public abstract void getViews(View view);
    public abstract void loadData();
    public abstract void saveData();
    public abstract void toggleViews(Boolean toggle);
    public abstract void initializeData();
    public abstract void setBrandColor();

}
