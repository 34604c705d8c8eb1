package com.valnevel.ut;

import com.valnevel.ut.exception.UniformDeviateException;

public class UniformDeviate {
	private static byte VERSION = 1;

	private long inext;

	private long inextp;

	private long[] ma = new long[55];

	private long seed;

	/**
	 * get_big
	 * 
	 * @return big value
	 */
	public static long	getBig() { // big number
		return 1000000000;
	}

	/**
	 * get_default_seed
	 * 
	 * @return default seed
	 */
	public static long	getDefaultSeed() {
		return 161803398;
	}

	/**
	 * get_factor
	 * 
	 * @return factor
	 */
	public static double getFactor() { 
		return 1.0/ (double) getBig();
	}

	/**
	 * Constructor seeded from the current time
	 */
	public UniformDeviate() {
		this.seed = generateSeed();
		restart();
	}

	/**
	 * Constructor
	 * 
	 * @param seed
	 *            initial seed
	 */
	public UniformDeviate(long seed) {
		this.seed = (seed < 0) ? -seed : seed;
		restart();
	}

	private long generateSeed() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Get a value between 0 and 1
	 * 
	 * @return value
	 */
	public double getValue() {
	    long mj;
	
	    inext++;
	    if(inext == 55) {
	        inext = 0;
	    }
	    inextp++;
	    if(inextp == 55) {
	        inextp = 0;
	    }
	    mj = ma[(int) inext] - ma[(int) inextp];
	    if(mj < 0) {
	        mj += getBig();
	    }
	    ma[(int) inext] = mj;
	    return mj * getFactor();
	}

	private void restart() {
		long mj;
		long mk;
		long i;
		long ii;
		
		mj = seed % getDefaultSeed();
		mk = (getDefaultSeed() - mj) % getBig();
		ma[54] = mk;
		mj = 1;
		for (i = 0; i < 54; i++) {
			ii = (21*i + 20) % 55;
			ma[(int)ii] = mj;
			mj = mk - mj;
			if (mj < 0) {
				mj += getBig();
			}
			mk = ma[(int)ii];
		}
		inext = 54;
		inextp = 30;
		for (int j = 0; j < 4; j++) {
			for (int k = 0; k < 55; k++) {
				ma[k] = ma[k] - ma[(k + 31) % 55];
				if (ma[k] < 0) {
					ma[k] = ma[k] + getBig();
				}
			}
		}
	}

	/**
	 * Get a special integer
	 * 
	 * @param max
	 *            maximum value
	 * @return a special integer value
	 */
	public int getValue(int max) {
		return (int) (max * getValue());
	}

	/**
	 * Read from an Importer object
	 * 
	 * @param importer input
	 * @throws UniformDeviateException if the version does not match
	 */
	public void read(Importer importer) throws UniformDeviateException {
		if (importer.i8() != VERSION) {
			throw new UniformDeviateException("Invalid version");
		}
		seed = importer.i32();
		inext = importer.i32();
		inextp = importer.i32();
		for (int i = 0; i < 55; i++) {
			ma[i] = importer.i32();
		}
	}

	/**
	 * Write to an Exporter object
	 * 
	 * @param exporter output
	 */
	public void write(Exporter exporter) {
		exporter.i8((short) VERSION);
		exporter.i32(seed);
		exporter.i32(inext);
		exporter.i32(inextp);
		for (int i = 0; i < 55; i++) {
			exporter.i32(ma[i]);
		}
	}

	public long getSeed() {
		return seed;
	}

	

}
