/*
 * Computes HMAC-MD5 over the buffered bytes with the key given at construction, and gets a fresh
 * Mac on every flush.
 */
package com.valnevel.ut.hash;

import com.valnevel.ut.ArrayConversion;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5MAC extends BaseAlg 
{
    private byte[] key;
    
	public MD5MAC( byte[] key )
	{
		super();
		this.key = key;
	}
	
	@Override
    public byte[] flush() throws NoSuchAlgorithmException
	{
        Mac m = Mac.getInstance( "HmacMD5" );
		try 
		{
			m.init( new SecretKeySpec( key, "MD5" ) );
			m.update( ArrayConversion.toByteArray( data ) );
		} 
		catch (InvalidKeyException e) 
		{
			// A bad key becomes an unchecked exception, so flush only needs to declare
			// NoSuchAlgorithmException.
			throw new IllegalArgumentException( e.toString() );
		}
		
        return m.doFinal();
	}
}
