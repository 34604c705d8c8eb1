/*
 * Pairs a hash algorithm code with a byte array and moves the pair across Android Parcels. The
 * parcel layout is the type code as an int, then the data length as an int, then the bytes only
 * when the length is positive. The Parcel constructor reads back in that same order. HashType
 * gives each constant a fixed int code, and getHashType turns a code back into its constant.
 */
package com.renreria.signature.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Hash implements Parcelable{

    private HashType type;
    private byte[] data;
    
    public Hash(HashType type, byte[] data) {
        this.type = type;
        this.data = data;
    }
    
    /**
     * Reads the fields in the order writeToParcel wrote them; a length of 0 leaves data null
     * rather than an empty array.
     */
    public Hash(Parcel in) {
        this.type = HashType.getHashType(in.readInt());
        int size = in.readInt();
        if(size > 0){
            data = new byte[size];
            in.readByteArray(data);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        // Null and zero-length data are both written as length 0, so an empty array comes back as
        // null after a round trip.
        if(data != null && data.length > 0){
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }else{
            dest.writeInt(0);
        }
    }
    
    /**
     * Android rebuilds a Hash from a parcel by calling createFromParcel, which goes through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public Hash createFromParcel(Parcel in) {  
            return new Hash(in);  
        }  
  
        public Hash[] newArray(int size) {  
            return new Hash[size];  
        }  
    }; 

    public byte[] getData() {
        return data;
    }

    public HashType getType() {
        return type;
    }

    public enum HashType{
        KeyNone(0),
        KeyMD5(1),
        KeySHA1(2),
        KeySHA224(3),
        KeySHA256(4),
        KeySHA384(5),
        KeySHA512(6);
        
        private int value;
        
        private HashType(int value) {
            this.value = value;
        }
        
        
        /**
         * Reverses getValue; for example 4 gives KeySHA256, while any code outside 0 to 6 matches
         * no case and yields null.
         */
        public static HashType getHashType(int type){
            HashType retType = null;
            switch(type){
                case 1:retType=HashType.KeyMD5;break;
                case 2:retType=HashType.KeySHA1;break;
                case 3:retType=HashType.KeySHA224;break;
                case 4:retType=HashType.KeySHA256;break;
                case 5:retType=HashType.KeySHA384;break;
                case 6:retType=HashType.KeySHA512;break;
                case 0:retType=HashType.KeyNone;break;
            }
            return retType;
            
        }

        public int getValue() {
            return value;
        }
    }
    
}
