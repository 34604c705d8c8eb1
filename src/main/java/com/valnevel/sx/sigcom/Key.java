package com.valnevel.sx.sigcom;

import com.valnevel.ut.integrity.StoreIntegrity;

/*!
 * @brief Key value with its integrity type
 */
public class Key {

    private StoreIntegrity.IntegrityType type;
    private byte[] value;

    /*!
    * \brief get integrity type of the key
    */
    public StoreIntegrity.IntegrityType getType()
    {
        return type;
    }

    public byte[] getvalue()
    {
        return value;
    }

    public void set(StoreIntegrity.IntegrityType t, byte[] v)
    {
        type = t;
        // The array reference is kept as given, so later changes to the caller's array show
        // through getvalue().
        value = v;
    }
}
