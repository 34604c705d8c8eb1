/*
 * Wraps image bytes: the constructor detects the format from the leading bytes and, only for PNG,
 * decodes width, height and pixels through PNGManager. Other formats leave width and height 0 and
 * pixels null. getPng encodes pixels back to PNG and writes them to a stream.
 */
package com.valnevel.graphics;

import com.valnevel.graphics.png.PNGManager;

import java.io.IOException;
import java.io.OutputStream;

public class Image {
	
	public Image(byte[] b) throws IOException {
		mime = Mime.getMime(b);
		
		if(mime == Mime.PNG){
			loadPng(b);	
		}
	}
	
	private void loadPng(byte[] data) throws IOException{
		PNGManager.PNGData png = PNGManager.getPNGDataFromMemory(data);
		this.width = png.getWidth();
		this.height = png.getHeight();
		this.pixels = png.getPixels(); 
	}
	
	private int width;
	public int getWidth() {
		return width;
	}

	private int height;
	public int getHeight() {
		return height;
	}

	private Mime mime;
	private int pixels[];
	
	public enum Mime {		
		JPG(new byte[]{(byte)0xFF, (byte)0xD8, (byte)0xFF}) , PNG(new byte[]{(byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}), UNKNOW(new byte[]{});
		
		private byte[] head;
	
		Mime(byte[]h){this.head = h;}
		
		/**
		 * Checks constants in declaration order, skipping UNKNOW, whose empty header would match
		 * any input.
		 */
		public static Mime getMime(byte[] b){
			for(Mime m : Mime.values()){
				if(m != UNKNOW && isType(b, m))
					return m;
			}
			
			return UNKNOW;
		}
		
		private static boolean isType(byte[] b, Mime m){
			// Compares only the first head.length bytes, so b must hold at least that many.
			for(int i = 0; i < m.head.length; i++){
				if(b[i] != m.head[i])
					return false;
			}
			
			return true;
		}
	}

	public static void getPng(int[] pixels, int width, int height, OutputStream out2) throws IOException{
		byte[] data = PNGManager.writePNGToMemory(width, height, pixels);
		out2.write(data);
	}

	public int[] getPixels() {
		return pixels;
	}
	
	
}
