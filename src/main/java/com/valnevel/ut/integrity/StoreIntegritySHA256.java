/*
 * Ties the SHA256 integrity type to StoreIntegrityType with no key, so the stored value is a plain
 * digest. The target defaults to the integrity stream id.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

public class StoreIntegritySHA256 extends StoreIntegrityType
{
    public StoreIntegritySHA256( StreamStore store )
    {
        this( store, StreamId.StreamId_ut_Integrity );
    }
    
    public StoreIntegritySHA256( StreamStore store, StreamId streamId )
    {
        this( IntegrityType.SHA256, store, streamId );
    }
    
    private StoreIntegritySHA256( IntegrityType type, StreamStore store, StreamId streamId )
    {
        super( type, store, streamId, null );
    }
}
