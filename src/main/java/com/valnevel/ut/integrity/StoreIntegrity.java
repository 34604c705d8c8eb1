package com.valnevel.ut.integrity;

import com.valnevel.ut.DependencyIterator;
import com.valnevel.ut.StreamEnumerator;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.hash.HashAlg;
import com.valnevel.ut.hash.MD5;
import com.valnevel.ut.hash.MD5MAC;
import com.valnevel.ut.hash.SHA1;
import com.valnevel.ut.hash.SHA224;
import com.valnevel.ut.hash.SHA256;
import com.valnevel.ut.hash.SHA384;
import com.valnevel.ut.hash.SHA512;
import com.valnevel.ut.stream.BlobTypeStream;

import java.util.ArrayList;
import java.util.List;

/**
 * StoreIntegrity class for calculating and check integrity of {@link StreamStore} data stream symbols:
 *   
 *   reads all the streams of the {@link StreamStore} through the {@link StreamEnumerator} interface and stores their ids in an array.
 *   feeds the symbols of the streams into the integrity algorithm.
 *   reads the integrity value of the streams from {@link StreamStore}.
 *   stores the integrity value into the stream identified with the stream id passed to constructor as parameter.
 *   checks integrity of the streams by calculating the actual hash value and compare with the value read.
 *   returns integrity status according to the check result.
 *
 */
public abstract class StoreIntegrity implements StreamEnumerator
{
    /**
     * These numbers are written into the integrity stream's type field and read back by getType.
     * Renumbering them would misread stores that already exist.
     */
    public enum IntegrityType
    {
        NONE( 0 ),
        MD5( 1 ),
        SHA1( 2 ),
        SHA224( 3 ),
        SHA256( 4 ),
        SHA384( 5 ),
        SHA512( 6 ),
        MD5MAC( 7 );
        
        private int value;
        
        private IntegrityType( int value )
        {
            this.value = value;
        }
        
        /**
         * Codes outside 0 to 7 give null. Callers compare types by reference, so an unknown code
         * never matches any type.
         */
        static public IntegrityType getType( int value )
        {
            IntegrityType type;
            switch ( value )
            {
            case 0: type = NONE;
            break;
            case 1: type = MD5;
            break;
            case 2: type = SHA1;
            break;
            case 3: type = SHA224;
            break;
            case 4: type = SHA256;
            break;
            case 5: type = SHA384;
            break;
            case 6: type = SHA512;
            break;
            case 7: type = MD5MAC;
            break;
            default:
                type = null;
            break;
            }
            return type;
        }
        
        public int getValue()
        {
            return value;
        }
    }
	
	public enum IntegrityStatus
	{
	    OK,
	    FAIL,
	    MISSING, 
	    WRONG_TYPE,
	    INSUFFICIENT_DATA,
	    UNCERTAIN,
	    NOT_SUPPORTED
	}
	
	/**
	 * The type is null when the stored code is not a known IntegrityType.
	 */
	public class IntegrityInfo
	{
	    public IntegrityType type;
	    public byte[] data;
	}
	
	private StreamStore store;
	private StreamId streamId;
	/**
	 * These are the ids of the streams covered by the hash. Their order is the order the data is
	 * fed to the algorithm, which changes the result.
	 */
	private List<Integer> idArr;
	
	/**
	 * Constructor of the {@link StoreIntegrity} class:
	 *   passes the parameter {@link StreamStore} to member variable.
	 *   passes the parameter stream id (of {@link StreamId} type) to member variable.
	 * @param store The {@link StreamStore} that store the integrity informations
	 * @param streamId Stream id to store the integrity value
	 */
	public StoreIntegrity( StreamStore store, StreamId streamId )
	{
	    idArr = new ArrayList<Integer>();
		this.store = store;
		this.streamId = streamId;
	}
	
	/**
	 * Constructor of the {@link StoreIntegrity} class:
	 *   passes the parameter {@link StreamStore} to member variable.
	 *   sets the stream id as {@link StreamId#StreamId_ut_Integrity} to member variable.
	 * @param store The {@link StreamStore} that store the integrity informations
	 */
	public StoreIntegrity( StreamStore store )
	{
		this( store, StreamId.StreamId_ut_Integrity );
	}
	
	/**
	 * When true, this takes the ids recorded as dependencies of the integrity stream by
	 * setIntegrity. Otherwise it takes every stream via setId callbacks. Either way the list is
	 * refilled.
	 */
	public void setList( boolean isDependency )
    {
	    idArr.clear();
        if ( isDependency )
        {
            DependencyIterator it = store.getDependencyIterator( streamId.getValue() );
            while ( it.isValid() )
            {
                idArr.add( it.getId() );
                it.inc();
            }
        }
        else
        {
    		store.enumerate( this );
        }
    }

	/**
	 * Reads the binary data of the collected streams from the {@link StreamStore}
	 * and passes each available one to {@link #streamData(byte[])}.
	 */
	public void enumStreamData() throws StreamStoreException
	{
	    for ( int i = 0; i < idArr.size(); ++i )
		{
		    byte[] buf = store.getStreamBinary( idArr.get( i ) );
		    // A stream with no binary data is skipped and contributes nothing to the hash.
		    if ( buf != null )
		    {
		        streamData( buf );
		    }
		}
	}
	
	public abstract void streamData( byte[] buf );
	
	/**
	 * Stores the integrity value to the {@link StreamStore}.
	 * @throws StreamStoreException 
	 */
	public void setIntegrity( IntegrityType type, byte[] hashValue ) throws StreamStoreException
	{
		// This reuses the existing integrity stream if there is one, or creates a new one under
		// the same id.
		BlobTypeStream bTypeStream = store.modifyStream( streamId, BlobTypeStream.class );
		if ( bTypeStream == null )
		{
	        bTypeStream = new BlobTypeStream( streamId );
		}
        bTypeStream.setType( type.getValue() );
		bTypeStream.setValue( hashValue );
		store.addStream( bTypeStream );
		// This records exactly which streams were hashed, so a later check covers the same set
		// even if other streams were added since.
		store.addDependency( streamId, idArr );
	}
	
	public IntegrityInfo getIntegrity()
	{
		IntegrityInfo result = null;
        BlobTypeStream bTypeStream = store.modifyStream( streamId, BlobTypeStream.class );
        if ( bTypeStream != null )
        {
            result = new IntegrityInfo();
            result.type = IntegrityType.getType( bTypeStream.getType() );
            result.data = bTypeStream.getValue();
        }

		return result;
	}
	
	/**
	 * Returns null when there is no integrity stream or its stored code is unknown.
	 */
	public static IntegrityType getIntegrityType( StreamStore streamStore )
	{
	    return getIntegrityType( StreamId.StreamId_ut_Integrity, streamStore );
	}
	
	public static IntegrityType getIntegrityType( StreamId streamId, StreamStore streamStore )
	{
	    IntegrityType type = null;
        BlobTypeStream bTypeStream = streamStore.modifyStream( streamId, BlobTypeStream.class );
        if ( bTypeStream != null )
        {
            type = IntegrityType.getType( bTypeStream.getType() );
        }
        return type;
	}
	
	@Override
	public void setId( int id )
    {
	    // The integrity stream is written after hashing, so including it would alter the value it
	    // holds. The dependency stream is excluded for the same reason.
	    if ( id != streamId.getValue() && id != StreamId.StreamId_ut_Dependency.getValue() )
	    {
	        idArr.add( id );
	    }
    }
	
	/**
	 * NONE yields null. The key is used only for MD5MAC and ignored for the rest.
	 */
	public static HashAlg getHashAlg( IntegrityType type, byte[] key )
	{
	    HashAlg result;
	    switch ( type )
	    {
	    // Any type not listed below throws.
	    default:
	        throw new IllegalArgumentException( "Not supported hash type" );
	    case NONE:
            result = null;
	    break;
	    case MD5:
	        result = new MD5();
	    break;
        case SHA1:
            result = new SHA1();
        break;
        case SHA224:
            result = new SHA224();
        break;
        case SHA256:
            result = new SHA256();
        break;
        case SHA384:
            result = new SHA384();
        break;
        case SHA512:
            result = new SHA512();
        break;
        case MD5MAC:
            result = new MD5MAC( key );
        break;
	    }
	    return result;
	}
}
