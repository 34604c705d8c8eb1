/*
 * Reads a byte buffer in sequence through one index cursor shared by every reader. The integer
 * readers are big-endian and throw ParseException when too few bytes remain; skip moves the cursor
 * without reading.
 */
package com.valnevel.iso;

import java.util.ArrayList;
import java.util.List;

import org.spongycastle.util.Arrays;

public class ISOImporter {
	
	public ISOImporter(byte[] buffer) {
		this.buffer = buffer;
	}

	private byte [] buffer;
	private int index;

	public String getS(int size){
		byte[] b =  Arrays.copyOfRange(buffer, index, index + size);
		index += size;
		// Decodes with the platform default charset.
		return new String(b);
	}
	
	public List<Byte> getV(int size){
		byte[] a = new byte[size];
		get(a);
		List<Byte> ls = new ArrayList<Byte>();
		
		for(int i = 0; i < size; i++){
			ls.add(a[i]);			
		}		
		return ls;
	}
	
	public void get(byte [] b){
		for(int i = 0; i < b.length; i++){
			b[i] = (buffer[index++]);
		}
	}

	public short get8() throws ParseException{
		if(index >= buffer.length)
			throw new ParseException("get8() out of bounds");
		
		return (short)(buffer[index++] & 0xff);
	}

	public int get16() throws ParseException {
		
		// Needs two bytes, so index must be at most length - 2.
		if(index >= buffer.length - 1)
			throw new ParseException("get16() out of bounds");
		
		int val = buffer[index++] & 0xff;
		val <<= 8;
		val |= buffer[index++] & 0xff;
			
		return val;
	}
	
	public int get24() throws ParseException {
		
		if(index >= buffer.length - 2)
			throw new ParseException("get24() out of bounds");
		
		// Bytes 01 02 03 give 0x010203, which is 66051.
		int val = buffer[index++] & 0xff;
		val <<= 8;
		val |= buffer[index++] & 0xff;
		val <<= 8;
		val |= buffer[index++] & 0xff;
			
		return val;
	}

	public int get32() throws ParseException {
		if(index >= buffer.length - 3)
			throw new ParseException("get32() out of bounds");
		
		// The first byte is not masked, so its sign carries into the result: FF FF FF FE gives -2,
		// not 4294967294.
		int val = buffer[index++];
		val <<= 8;
		val |= buffer[index++] & 0xff;
		val <<= 8;
		val |= buffer[index++] & 0xff;
		val <<= 8;
		val |= buffer[index++] & 0xff;
		return val;
	}

	public void skip(int size) {
		index += size;		
	}
	
	
}
