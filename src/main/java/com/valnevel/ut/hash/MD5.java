/*
 * Hashes the buffered bytes with the platform's MD5 MessageDigest on flush.
 */
package com.valnevel.ut.hash;

import java.security.NoSuchAlgorithmException;

public class MD5 extends BaseAlg 
{
	public MD5()
	{
		super();
	}
	
	@Override
    public byte[] flush() throws NoSuchAlgorithmException
	{
		return flush( "MD5" );
	}
}
