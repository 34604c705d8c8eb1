/*
 * Computes and checks a hash over the streams of a StreamStore for one IntegrityType. set gathers
 * the ids of all streams, hashes their binaries, and writes the type, the hash and the id
 * dependencies to the integrity stream. check reads that record back, hashes again only the
 * recorded dependency streams, and compares the two values.
 */
package com.valnevel.ut.integrity;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.hash.HashAlg;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class StoreIntegrityType extends StoreIntegrity
{
    HashAlg alg;
    IntegrityType type;
    
    public StoreIntegrityType( IntegrityType type, StreamStore store, byte[] key )
    {
        this( type, store, StreamId.StreamId_ut_Integrity, key );
    }
    
    public StoreIntegrityType( IntegrityType type, StreamStore store, StreamId streamId, byte[] key )
    {
        super( store, streamId );
        this.type = type;
        // For NONE the algorithm is null, so set stores a null hash and check hashes nothing.
        alg = getHashAlg( type , key );
    }

    @Override
    public void streamData( byte[] buf )
    {
        alg.update( buf );
    }
    
    public void set() throws NoSuchAlgorithmException, StreamStoreException
    {
        setList( false );
        byte[] hash = null;
        if ( alg != null )
        {
            // Reset before enumerating so bytes from an earlier set or check are not included in
            // this hash.
            alg.reset();
            enumStreamData();
            hash = alg.flush();
        }
        setIntegrity( type, hash );
    }
    
    public IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException
    {
        IntegrityStatus result;
        IntegrityInfo integrity = getIntegrity();
        if ( integrity != null )
        {
            if ( integrity.type == type )
            {
                // Uses the dependency ids saved by set rather than all current streams, so streams
                // added later do not change the result.
                setList( true );
                byte[] hash = null;
                if ( alg != null )
                {
                    alg.reset();
                    enumStreamData();
                    hash = alg.flush();
                }
                // Arrays.equals counts two nulls as equal, so a NONE record whose stored data
                // reads back null gives OK.
                result = Arrays.equals( hash, integrity.data ) ? IntegrityStatus.OK : IntegrityStatus.FAIL;
            }
            else
            {
                result = IntegrityStatus.WRONG_TYPE;
            }
        }
        else
        {
            result = IntegrityStatus.MISSING;
        }
        return result;
    }
}
