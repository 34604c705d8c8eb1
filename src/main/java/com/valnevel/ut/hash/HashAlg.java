package com.valnevel.ut.hash;

import java.security.NoSuchAlgorithmException;

/**
 * Hash algorithm interface:
 * 
 *   resets the state.
 *   feeds the data into hash algorithm state.
 *   returns the hash result.
 *
 */
public abstract class HashAlg 
{
    /**
     * Resets the hash algorithm state
     */
	public abstract void reset();
	
	/**
	 * Feeds the data and updates the hash algorithm state
	 * @param buf Data to update the hash state
	 */
	public abstract void update( byte[] buf );
	
	/**
	 * Returns the hash result.
	 * @return Hash value
	 * @throws NoSuchAlgorithmException If no provider is found for the desired algorithm
	 */
	public abstract byte[] flush() throws NoSuchAlgorithmException;
}
