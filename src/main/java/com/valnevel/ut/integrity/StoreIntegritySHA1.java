/*
 * Ties the SHA1 integrity type to StoreIntegrityType with no key, so the stored value is a plain
 * digest. The target defaults to the integrity stream id.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

public class StoreIntegritySHA1 extends StoreIntegrityType
{
    public StoreIntegritySHA1( StreamStore store )
    {
        this( store, StreamId.StreamId_ut_Integrity );
    }
    
    public StoreIntegritySHA1( StreamStore store, StreamId streamId )
    {
        this( IntegrityType.SHA1, store, streamId );
    }
    
    private StoreIntegritySHA1( IntegrityType type, StreamStore store, StreamId streamId )
    {
        super( type, store, streamId, null );
    }
}
