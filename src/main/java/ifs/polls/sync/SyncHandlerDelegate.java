/*
 * Callbacks a SyncHandler calls on its handler thread when a request ends.
 */
package ifs.polls.sync;

public interface SyncHandlerDelegate {
	public void syncDone(boolean successful, SyncHandler sender);
	public void catchHandlerMessage(SyncHandler sender);
}
