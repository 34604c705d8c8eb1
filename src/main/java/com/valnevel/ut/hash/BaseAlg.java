/*
 * Stores every byte passed to update in a list, and at flush hashes the whole buffer at once with
 * a named MessageDigest algorithm that each subclass picks. reset empties the buffer.
 */
package com.valnevel.ut.hash;

import com.valnevel.ut.ArrayConversion;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlg extends HashAlg
{
    protected List<Byte> data;
    
	public BaseAlg()
	{
	    data  = new ArrayList<Byte>();
		reset();
	}
	
	@Override
	public void reset()
	{
		data.clear();
	}
	
	@Override
	public void update( byte[] buf )
	{
	    for ( int i = 0; i < buf.length; ++i )
	    {
	        data.add( buf[i] );
	    }
	}

    @Override
    public abstract byte[] flush() throws NoSuchAlgorithmException;
    
    /**
     * The buffer is not cleared here, so repeated flushes hash the same bytes.
     */
    public byte[] flush( String alg ) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance( alg );
        return md.digest( ArrayConversion.toByteArray( data ) );
    }	
}
