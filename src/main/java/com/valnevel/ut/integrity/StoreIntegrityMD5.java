/*
 * Ties the MD5 integrity type to StoreIntegrityType with no key. If no stream id is given, the
 * target is the integrity stream id.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;

public class StoreIntegrityMD5 extends StoreIntegrityType
{
	public StoreIntegrityMD5( StreamStore store )
	{
		this( store, StreamId.StreamId_ut_Integrity );
	}
	
	public StoreIntegrityMD5( StreamStore store, StreamId streamId )
	{
		this( IntegrityType.MD5, store, streamId );
	}
	
	private StoreIntegrityMD5( IntegrityType type, StreamStore store, StreamId streamId )
    {
	    super( type, store, streamId, null );
    }
}
