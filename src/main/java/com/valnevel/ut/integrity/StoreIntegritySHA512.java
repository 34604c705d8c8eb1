/*
 * Ties the SHA512 integrity type to StoreIntegrityType with no key, so the stored value is a plain
 * digest. The target defaults to the integrity stream id.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

public class StoreIntegritySHA512 extends StoreIntegrityType
{
    public StoreIntegritySHA512( StreamStore store )
    {
        this( store, StreamId.StreamId_ut_Integrity );
    }
    
    public StoreIntegritySHA512( StreamStore store, StreamId streamId )
    {
        this( IntegrityType.SHA512, store, streamId );
    }
    
    private StoreIntegritySHA512( IntegrityType type, StreamStore store, StreamId streamId )
    {
        super( type, store, streamId, null );
    }
}
