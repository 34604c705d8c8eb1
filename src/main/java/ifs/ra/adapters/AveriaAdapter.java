/*
 * Binds each Averia to a list row holding an editable description, a type spinner and two kit
 * buttons, and writes each edit straight back into the Averia objects the adapter holds. getView
 * reuses a ViewHolder kept in the row's tag. It refills the spinner from listaTiposAveria and
 * swaps in a fresh TextWatcher, so the row's one watcher edits the item at holder.position. Edits
 * are reported to the MainFragment given through setFragment, by calling setAveriasChanged and
 * checkAvaries. setFragment must therefore be called before rows are shown or any listener fires.
 * setListaTiposAveria replaces the type list used by rows bound afterwards.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.MainFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;

import java.util.ArrayList;
import java.util.Objects;

public class AveriaAdapter extends ArrayAdapter<Averia> {

    Activity context;
    /**
     * Receives change notifications and supplies getGeneralKitsSelected; it stays null until
     * setFragment is called.
     */
    MainFragment frg;

    /**
     * Types offered in every row's spinner. It starts empty, and the selection listener ignores
     * events while it has no entries.
     */
    ArrayList<AveriaTipo> listaTiposAveria = new ArrayList<AveriaTipo>();

    public AveriaAdapter(Activity context) {
        super(context, R.layout.listitem_averia);
        this.context = context;
    }

    /*
    Este metodo se ejecuta cuando creamos las lineas
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // tag. A recycled row takes the holder back from the tag, together with the listeners and
        // watcher attached at its last binding.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_averia, null);
            holder = new ViewHolder();

            holder.loadView(convertView);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }



        Averia averia = getItem(position);

        // holder.position is updated before setText, so a watcher left from an earlier binding
        // reads the item now shown. That item's text already equals the new text, so the reload
        // does not call setAveriasChanged.
        holder.position = position;
        holder.etDescripcion.setTag(getItem(position));
        holder.etDescripcion.setText(String.format("%s", averia.getAveria()));

        holder.hlfooter.setBackgroundColor(Theme.getBrandColor());

        //Configuramos el desplegable
        AveriaTipoAdapter adapter = new AveriaTipoAdapter(context);
        // A new AveriaTipoAdapter is built on every binding and filled with listaTiposAveria in
        // order, so spinner positions equal list indexes.
        adapter.setNotifyOnChange(true);
        adapter.clear();
        for (int x=0; x<listaTiposAveria.size(); x++) {
            adapter.add(listaTiposAveria.get(x));
        }

        adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        holder.spTipo.setAdapter(adapter);

        //Seleccionamos el ya guardado
        if (averia.getTipo() > 0) {
            // The loop keeps the last index whose id equals the saved type, and po stays 0 when
            // nothing matches. Example: ids [0, 4, 7] with tipo 7 give position 2. A tipo of 0 or
            // less skips setSelection entirely.
            int po = 0;
            for (int x=0;x<listaTiposAveria.size();x++) {
                if (Objects.equals(listaTiposAveria.get(x).getId(), averia.getTipo())) {
                    po = x;
                }
            }
            holder.spTipo.setSelection(po);
        }

        // On every selection the item at holder.position takes the chosen type's id and
        // checkAvaries runs, even when the id did not change. The change flag is raised only when
        // the id differs and the description is not empty, so choosing a type on a blank row is
        // not counted.
        holder.spTipo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int objectPosition, long arg3) {
                if (listaTiposAveria.size() > 0) {
                    if (!Objects.equals(getItem(holder.position).getTipo(), listaTiposAveria.get(objectPosition).getId())) {
                        //Si la averia no tiene texto no marcamos cambios.
                        if (getItem(holder.position).getAveria().compareTo("") != 0) {
                            frg.setAveriasChanged(true);
                        }
                    }
                    getItem(holder.position).setTipo(listaTiposAveria.get(objectPosition).getId());
                    frg.checkAvaries();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //Para que al añadir una nueva averia no se vean los botones de catalogos
        if (averia.getId() <= 0 && averia.getAveria().compareTo("") == 0) {
            //Tipo averia
            holder.spTipo.setVisibility(View.INVISIBLE);
            //Kits
            holder.btnKits.setVisibility(View.INVISIBLE);
            holder.btnKitsManual.setVisibility(View.INVISIBLE);
            // A row counts as new only when its id is not positive and its description is empty.
            // INVISIBLE keeps the layout space of the hidden controls, and disabling the buttons
            // stops clicks while they are hidden.
            holder.btnKits.setEnabled(false);
            holder.btnKitsManual.setEnabled(false);
        } else {
            //Tipo averia
            holder.spTipo.setVisibility(View.VISIBLE);
            //Kits
            holder.btnKits.setVisibility(View.VISIBLE);
            holder.btnKitsManual.setVisibility(View.VISIBLE);
            holder.btnKits.setEnabled(true);
            holder.btnKitsManual.setEnabled(true);
        }

        //Listener descripcion
        holder.etDescripcion.setTag(getItem(position));

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The change flag is raised when the typed text differs from the stored text,
                // ignoring case. The text is stored either way, so a case-only edit is saved
                // without being flagged.
                if (!getItem(holder.position).getAveria().equalsIgnoreCase(charSequence.toString())) {
                    frg.setAveriasChanged(true);
                }

                getItem(holder.position).setAveria(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit checkAvaries reruns. The spinner and kit buttons appear once the
                // description has any character and hide again when it is emptied.
                frg.checkAvaries();

                if (editable.length() > 0) {
                    //Tipo averia
                    holder.spTipo.setVisibility(View.VISIBLE);
                    //Kits
                    holder.btnKits.setVisibility(View.VISIBLE);
                    holder.btnKitsManual.setVisibility(View.VISIBLE);
                    holder.btnKits.setEnabled(true);
                    holder.btnKitsManual.setEnabled(true);
                } else {
                    //Tipo averia
                    holder.spTipo.setVisibility(View.INVISIBLE);
                    //Kits
                    holder.btnKits.setVisibility(View.INVISIBLE);
                    holder.btnKitsManual.setVisibility(View.INVISIBLE);
                    holder.btnKits.setEnabled(false);
                    holder.btnKitsManual.setEnabled(false);
                }


            }
        };

        // Removing the previous watcher first keeps one watcher per EditText. Without this, a
        // recycled row would stack watchers that all write to the item.
        if (holder.textWatcher != null) {
            holder.etDescripcion.removeTextChangedListener(holder.textWatcher);
        }
        holder.textWatcher = tw;
        holder.etDescripcion.addTextChangedListener(tw);

        // Losing focus reruns checkAvaries, even when nothing was typed.
        holder.etDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    frg.checkAvaries();
                }
            }
        });



        //Botones de kits
		final int itemPosition = position;
        // The kit buttons use itemPosition, captured at this binding, rather than holder.position.
        // They pass it to the main activity obtained from frg.
        holder.btnKits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getMainActivity(frg).showKitsTipoAverias(itemPosition);
            }
        });

        holder.btnKitsManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getMainActivity(frg).showKitsManual(itemPosition);
            }
        });

        // The kits button is shown as enabled when the item has kits or when
        // frg.getGeneralKitsSelected() returns 1. The manual button is shown as enabled only when
        // the item has manual kits.
        if (averia.getKits().size() > 0) {
            Theme.setImageViewEnabled(context, holder.btnKits, true);
        }
        else if(frg.getGeneralKitsSelected() == 1) {
            Theme.setImageViewEnabled(context, holder.btnKits, true);
        }
        else {
            Theme.setImageViewEnabled(context, holder.btnKits, false);
        }

        if (averia.getKitsManual().size() > 0) {
            Theme.setImageViewEnabled(context, holder.btnKitsManual, true);
        } else {
            Theme.setImageViewEnabled(context, holder.btnKitsManual, false);
        }




        return convertView;
    }

    public void setFragment(MainFragment frg) {
        this.frg=frg;
    }

    public void setListaTiposAveria(ArrayList<AveriaTipo> tipos) {
        listaTiposAveria = tipos;
    }


    /**
     * Caches the row's child views, the position last bound and the current watcher. loadView runs
     * once, when the row is inflated.
     */
    private class ViewHolder {

        public EditText etDescripcion;
        public Spinner spTipo;
        public ImageView btnKits;
        public ImageView btnKitsManual;

        public int position;

        public TextWatcher textWatcher;

        public View hlfooter;



        private void loadView(View vi) {

            etDescripcion = (EditText) vi.findViewById(R.id.etDescripcion);
            spTipo = (Spinner) vi.findViewById(R.id.spTipo);
            btnKits = (ImageView) vi.findViewById(R.id.btnKits);
            btnKitsManual = (ImageView) vi.findViewById(R.id.btnKitsManual);

            hlfooter = vi.findViewById(R.id.hlfooter);

        }
    }
}
