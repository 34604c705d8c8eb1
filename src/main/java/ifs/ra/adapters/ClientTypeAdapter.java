package ifs.ra.adapters;

import android.content.Context;

import ifs.ra.obj.ClientType;

/**
 * Spinner adapter of the client types (individual, entity) by description.
 */
public class ClientTypeAdapter extends TextSpinnerAdapter<ClientType> {

    public ClientTypeAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(ClientType item) {
        return item.getDescription();
    }
}
