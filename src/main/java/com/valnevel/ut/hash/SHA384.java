/*
 * Hashes the buffered bytes with the platform's SHA-384 MessageDigest on flush.
 */
package com.valnevel.ut.hash;

import java.security.NoSuchAlgorithmException;

public class SHA384 extends BaseAlg
{
	public SHA384()
	{
		super();
	}
	
	@Override
    public byte[] flush() throws NoSuchAlgorithmException
	{
		return flush( "SHA-384" );
	}
}
