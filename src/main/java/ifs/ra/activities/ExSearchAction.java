/*
 * Overrides the base search screen's hooks to add two choices, an operation type and a section.
 * getBundle stores the ids the line arrived with. getViews builds filtered lists, shows them in
 * spinners and preselects the matching entries. putResult reads the spinner positions back against
 * those same lists. getBundle has to run before getViews for the preselection to find anything,
 * and getViews before putResult, which reads the spinners it sets.
 */
package ifs.ra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.adapters.AveriaTipoAdapter;
import ifs.ra.adapters.SectionTypeAdapter;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Section;

import java.util.ArrayList;

/**
 * SearchAction for a workfile line (ExMainFragment, request code 110): besides the operation and
 * the workshop it sets the operation type and, where the account works with sections (section
 * type 2 or 3), the section, and returns them as action_type_id and section_type_id.
 */
public class ExSearchAction extends SearchAction {

    /**
     * The ids the line came with; they preselect the spinners and are returned unchanged when
     * nothing valid is selected.
     */
    private int actionTypeId = 0;
    private long sectionTypeId = 0;
    /**
     * Filtered copies of the global lists; spinner positions index straight into them, so adapter
     * and list must keep the same order.
     */
    private final ArrayList<AveriaTipo> actionTypes = new ArrayList<>();
    private final ArrayList<Section> sections = new ArrayList<>();
    private Spinner spActionType, spSectionType;

    @Override
    protected int getLayout() {
        return R.layout.ex_search_action;
    }

    @Override
    protected void getBundle(Bundle b) {
        super.getBundle(b);
        actionTypeId = b.getInt("action_type_id");
        sectionTypeId = b.getLong("section_type_id");
    }

    @Override
    protected void getViews() {
        super.getViews();

        // Entries with a null or non-positive id are dropped, so they can never be chosen or
        // returned.
        for (AveriaTipo t : Globals.getvActionTypes(this)) {
            if (t.getId() != null && t.getId() > 0) actionTypes.add(t);
        }
        AveriaTipoAdapter typeAdapter = new AveriaTipoAdapter(this);
        typeAdapter.addAll(actionTypes);
        typeAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spActionType = findViewById(R.id.spActionType);
        spActionType.setAdapter(typeAdapter);
        // There is no break: if two entries share the id the last one is selected, and if none
        // matches the spinner keeps its default position.
        for (int i = 0; i < actionTypes.size(); i++) {
            if (actionTypes.get(i).getId() == actionTypeId) spActionType.setSelection(i);
        }

        // Sections are offered only when the account's section type is 2 or 3, and then only
        // sections of type 2 or 3; otherwise the list stays empty and the spinner is hidden.
        if (Globals.getvSectionType(this) == 2 || Globals.getvSectionType(this) == 3) {
            for (Section s : Globals.getvSections(this)) {
                if (s.getType() != null && (s.getType() == 2 || s.getType() == 3)) sections.add(s);
            }
        }
        SectionTypeAdapter sectionAdapter = new SectionTypeAdapter(this);
        sectionAdapter.addAll(sections);
        spSectionType = findViewById(R.id.spSectionType);
        spSectionType.setAdapter(sectionAdapter);
        spSectionType.setVisibility(sections.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId() == sectionTypeId) spSectionType.setSelection(i);
        }
    }

    /** Without types or sections to choose from, the line keeps its own. */
    @Override
    protected void putResult(Bundle b) {
        int typePos = spActionType.getSelectedItemPosition();
        // A position outside the list, such as -1 from an empty spinner, falls back to the
        // incoming id.
        b.putInt("action_type_id", typePos >= 0 && typePos < actionTypes.size() ? actionTypes.get(typePos).getId() : actionTypeId);
        int sectionPos = spSectionType.getSelectedItemPosition();
        b.putLong("section_type_id", sectionPos >= 0 && sectionPos < sections.size() ? sections.get(sectionPos).getId() : sectionTypeId);
    }
}
