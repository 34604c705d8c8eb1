/*
 * Hashes the buffered bytes with the platform's SHA-256 MessageDigest on flush.
 */
package com.valnevel.ut.hash;

import java.security.NoSuchAlgorithmException;

public class SHA256 extends BaseAlg
{
	public SHA256()
	{
		super();
	}
	
	@Override
    public byte[] flush() throws NoSuchAlgorithmException
	{
		return flush( "SHA-256" );
	}
}
