/*
 * Ties the MD5MAC integrity type to StoreIntegrityType and passes the caller's key to the keyed
 * hash. If no stream id is given, the target is the integrity stream id.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

public class StoreIntegrityMD5MAC extends StoreIntegrityType
{
    public StoreIntegrityMD5MAC( StreamStore store, byte[] key )
    {
        this( store, StreamId.StreamId_ut_Integrity, key );
    }
    
    public StoreIntegrityMD5MAC( StreamStore store, StreamId streamId, byte[] key )
    {
        this( IntegrityType.MD5MAC, store, streamId, key );
    }
    
    private StoreIntegrityMD5MAC( IntegrityType type, StreamStore store, StreamId streamId, byte[] key )
    {
        super( type, store, streamId, key );
    }
}
