/*
 * Feeds values into a digest algorithm chosen once through setType and caches the resulting
 * digest. Each add overload turns its value into bytes with a ByteBuffer and passes them to
 * add(byte[]), which clears the cached digest so that the next getHash recomputes it. setType must
 * be called before any add, and clear returns the object to the unset state.
 */
package com.valnevel.sx.sigcom;

import com.valnevel.sx.exception.HashException;
import com.valnevel.ut.hash.HashAlg;
import com.valnevel.ut.hash.MD5;
import com.valnevel.ut.hash.SHA1;
import com.valnevel.ut.hash.SHA224;
import com.valnevel.ut.hash.SHA256;
import com.valnevel.ut.hash.SHA384;
import com.valnevel.ut.hash.SHA512;
import com.valnevel.ut.integrity.StoreIntegrity;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

/*!
 * @brief Utility class used to create integrity data.
 */
public class Hash {

    /**
     * NONE means no algorithm has been chosen; setType is accepted only while the type is NONE.
     */
    private StoreIntegrity.IntegrityType type = StoreIntegrity.IntegrityType.NONE;
    private HashAlg alg;
    /**
     * The cached digest; null means it has not been computed yet or was invalidated by a later
     * add.
     */
    private byte[] hash;

    /*!
    * @brief clear hash calculation
    */
    public void clear()
    {
        // Resets the existing algorithm's running state and sets the type back to NONE, so setType
        // may be called again.
        if(alg!=null)
        {
            alg.reset();
        }
        hash = null;
        type = StoreIntegrity.IntegrityType.NONE;
    }
    /*!
    * @brief set integrity hash algorithm
    */

    public void setType(StoreIntegrity.IntegrityType t)
    {
        // setType(NONE) leaves the type at NONE, so a later setType call is still allowed after
        // it.
        if(type != StoreIntegrity.IntegrityType.NONE)
            throw new HashException("Type has already a value");
        switch(t)
        {
            case MD5:
                alg = new MD5();
                break;
            case NONE:
                alg = null;
                break;
            case SHA1:
                alg = new SHA1();
                break;
            case SHA224:
                alg = new SHA224();
                break;
            case SHA256:
                alg = new SHA256();
                break;
            case SHA384:
                alg = new SHA384();
                break;
            case SHA512:
                alg = new SHA512();
                break;
            // Reached for any enum constant not listed above.
            default:
                throw new HashException("Type not supported");
        }
        type = t;
    }

    public void add(boolean val){
        // A boolean is hashed as a single byte, 1 for true and 0 for false.
        ByteBuffer bb = ByteBuffer.allocate(1);
        byte byteVar = (byte)(val? 1: 0);
        bb.put(byteVar);
        byte[] result = bb.array();
        add(result);
    }

    public void add(byte val){
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.put(val);
        add(bb.array());
    }

    public void add(char val){
        // ByteBuffer is big-endian by default, so add('A') feeds the bytes 00 41; char and short
        // take 2 bytes, int and float 4, long and double 8.
        ByteBuffer bb = ByteBuffer.allocate(Character.SIZE/Byte.SIZE);
        bb.putChar(val);
        add(bb.array());
    }

    public void add(short val){
        ByteBuffer bb = ByteBuffer.allocate(Short.SIZE/Byte.SIZE);
        bb.putShort(val);
        add(bb.array());
    }

    public void add(int val){
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        bb.putInt(val);
        add(bb.array());
    }

    public void add(long val){
        ByteBuffer bb = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
        bb.putLong(val);
        add(bb.array());
    }

    public void add(float val){
        // The float's IEEE bit pattern is hashed, not its text form.
        ByteBuffer bb = ByteBuffer.allocate(Float.SIZE/Byte.SIZE);
        bb.putFloat(val);
        add(bb.array());
    }

    public void add(double val){
        ByteBuffer bb = ByteBuffer.allocate(Double.SIZE/Byte.SIZE);
        bb.putDouble(val);
        add(bb.array());
    }

    public void add(String str){
        // getBytes uses the platform default charset, so the same text can yield different bytes
        // and a different digest on platforms with different defaults.
        byte[] bytes = str.getBytes();
        add(bytes);
    }

    public void add(byte[] value)
    {
        if(type == StoreIntegrity.IntegrityType.NONE)
            throw new HashException("No hash type defined");
        if(alg == null)
            throw new HashException("Unexpected call to Hash.Add");
        // Dropping the cached digest makes the next getHash include this data.
        hash = null;
        alg.update(value);
    }

    public byte[] getHash() throws NoSuchAlgorithmException {
        // Computed once and then reused; if setType was never called, alg is null and this throws
        // NullPointerException.
        if(hash == null)
            hash = alg.flush();
        return hash;
    }

    public StoreIntegrity.IntegrityType getType()
    {
        return type;
    }

    /**
     * Overrides the cached digest with the given array reference; getHash returns it until the
     * next add or clear.
     */
    public void setHash(byte[] valueP)
    {
        hash = valueP;
    }
}
