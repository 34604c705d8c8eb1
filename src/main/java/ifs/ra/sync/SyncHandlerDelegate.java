/*
 * Callbacks through which a handler passes on its messages and reports that it finished, with a
 * success flag.
 */
package ifs.ra.sync;

public interface SyncHandlerDelegate {
    public void catchHandlerMessage(SyncHandler handler);
    public void syncDone(boolean ok, SyncHandler handler);
}
