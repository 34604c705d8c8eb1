/*
 * Reads and writes dependency lists, each an integer id paired with an array of integer
 * references. The wire form is a varint list count, then for each list its id, its length and its
 * entries, all as varints. When a StreamStore is attached, read caps each length at the store's
 * size() and requires every entry to name an existing stream, throwing DependencyStreamException
 * otherwise; without a store these checks on entries do not apply.
 */
package com.valnevel.ut.stream;

import com.valnevel.sd.exception.DependencyStreamException;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DependencyStream extends Stream {

    private List<DependencyList> lists;
    public DependencyStream(StreamId id) {
        super(id);

        this.lists = new ArrayList<DependencyList>();
    }

    @Override
    public void read(Importer importer) throws DependencyStreamException {
        int count;
        int limit;
        // Without a store the bound falls back to Integer.MAX_VALUE, so only negative lengths are
        // rejected.
        limit = getStore() != null ? getStore().size() : Integer.MAX_VALUE;

        // Counts down to zero; lists read here are appended to any already held.
        for (count = importer.i32v(); count-- != 0; ) {

            DependencyList list = new DependencyList();
            list.id = importer.i32v();
            int listLength = importer.i32v();
            if (listLength < 0 || listLength > limit) {
                throw new DependencyStreamException();
            }
            list.list = new int[listLength];
            for (int j = 0; j < listLength; ++j) {
                list.list[j] = importer.i32v();
                if (getStore() != null && !getStore().streamExists(list.list[j])) {
                    throw new DependencyStreamException();
                }
            }

            //TODO : possibly use a map for this
            this.lists.add(list);
        }
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(this.lists.size());
        for (DependencyList list : this.lists) {
            exporter.i32v(list.id);
            exporter.i32v(list.list.length);
            for (int j = 0; j < list.list.length; ++j) {
                exporter.i32v(list.list[j]);
            }
        }
    }

    /**
     * Appends without checking for an existing id, so duplicate ids can coexist; the array is
     * stored as given.
     */
    public void addList(int id, int[] list) {

        DependencyList dependencyList = new DependencyList();
        dependencyList.id = id;
        dependencyList.list = list;
        lists.add(dependencyList);
    }

    /**
     * Removes every list with this id, not only the first.
     */
    public void deleteList(int id) {

        for (Iterator<DependencyList> iterator = this.lists.iterator(); iterator.hasNext(); ) {
            if (iterator.next().id == id) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the array of the first list with a matching id, or null when none matches.
     */
    public int[] getList(int id) {

        for (DependencyList list : this.lists) {
            if (list.id == id) {
                return list.list;
            }
        }
        return null;
    }

    private class DependencyList {
        private int id;
        private int[] list;
    }
}
