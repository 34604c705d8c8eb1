/*
 * Pairs a key type code with optional key bytes and moves the pair across Android Parcels. Each
 * parcel holds the type code as an int, then the value length as an int, then the bytes only when
 * the length is positive. The Parcel constructor reads back in that same order. Type gives each
 * constant a fixed int code, and getKey maps a code back.
 */
package com.renreria.signature.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Key implements Parcelable{

    private Type type;
    private byte[] value;
    
    /**
     * Leaves value null, so writeToParcel writes a length of 0 for this key.
     */
    public Key(Type type) {
        this(type,null);
    }
    
    public Key(Type type, byte[] value) {
        this.type = type;
        this.value = value;
    }
    
    /**
     * Reads the fields in the order writeToParcel wrote them; a length of 0 leaves value null.
     */
    public Key(Parcel in) {
        this.type = Type.getKey(in.readInt());
        int size = in.readInt();
        if(size > 0){
            value = new byte[size];
            in.readByteArray(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        // Null and zero-length values are both written as length 0, so an empty array comes back
        // as null.
        if(value != null && value.length > 0){
            dest.writeInt(value.length);
            dest.writeByteArray(value);
        }else{
            dest.writeInt(0);
        }
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public Key createFromParcel(Parcel in) {  
            return new Key(in);  
        }  
  
        public Key[] newArray(int size) {  
            return new Key[size];  
        }  
    }; 

    public Type getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public enum Type {
        KeyNone(0),
        KeyMD5(1),
        KeySHA1(2),
        KeySHA224(3),
        KeySHA256(4),
        KeySHA384(5),
        KeySHA512(6),
        KeyMD5MAC(7);

        private int value;
        
        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverses getValue; for example 7 gives KeyMD5MAC, while any code outside 0 to 7 yields
         * null.
         */
        public static Type getKey(int type) {
            Type keyType = null;
            switch (type) {
                case 1: keyType = KeyMD5; break;
                case 2: keyType = KeySHA1; break;
                case 3: keyType = KeySHA224; break;
                case 4: keyType = KeySHA256; break;
                case 5: keyType = KeySHA384; break;
                case 6: keyType = KeySHA512; break;
                case 7: keyType = KeyMD5MAC; break;
                case 0: keyType = KeyNone; break;
            }
            return keyType;
        }

    }
}
