/*
 * Converts a size counted in one unit (bits, bytes, kilobytes, megabytes or gigabytes) into every
 * other unit, using 8 bits per byte and 1024 between byte steps, and formats it as a short
 * readable string. Each constant overrides all ten instance methods. The long variants truncate by
 * integer division. The F variants for smaller-to-larger conversions round up to two decimals with
 * Math.ceil(x * 100) / 100, while larger-to-smaller ones just widen the long. Each constant's
 * size() passes its own conversions to the static size(), which picks the first unit that reaches
 * its threshold.
 */
package com.elnoren.files;

public enum StorageUnit {
	/**
	 * Input counts bits. UNIT_STEP is 1, so dividing by it leaves the value unchanged, and
	 * whole-unit results truncate: toBytes(15) is 15 / 8 = 1.
	 */
	BITS{
		@Override
		public long toBits(final long value){ return value / UNIT_STEP; }
		@Override
		public long toBytes(final long value){ return (value / UNIT_STEP) / BITS_PER_BYTE; }
		// Worked example: 15 bits gives 15 / 8 = 1.875; times 100 is 187.5, ceil gives 188, so the
		// result is 1.88. Any positive input yields at least 0.01.
		@Override
		public double toBytesF(final long value){ return (Math.ceil(value / (UNIT_STEP * 1.0) / (BITS_PER_BYTE * 1.0) * 100) / 100); }
		@Override
		public long toKilobytes(final long value){ return (value / UNIT_STEP / KILO_STEP) / BITS_PER_BYTE; }
		@Override
		public double toKilobytesF(final long value){ return (Math.ceil((value / (UNIT_STEP * 1.0) / KILO_STEP) / (BITS_PER_BYTE * 1.0) * 100) / 100); }
		@Override
		public long toMegabytes(final long value){ return (value / UNIT_STEP / KILO_STEP / MEGA_STEP) / BITS_PER_BYTE; }
		@Override
		public double toMegabytesF(final long value){ return (Math.ceil((value / (UNIT_STEP * 1.0) / KILO_STEP / MEGA_STEP) / (BITS_PER_BYTE * 1.0) * 100) / 100); }
		@Override
		public long toGigabytes(final long value){ return (value / UNIT_STEP / KILO_STEP / MEGA_STEP / GIGA_STEP) / BITS_PER_BYTE; }
		@Override
		public double toGigabytesF(final long value){ return (Math.ceil((value / (UNIT_STEP * 1.0) / KILO_STEP / MEGA_STEP / GIGA_STEP) / (BITS_PER_BYTE * 1.0) * 100) / 100); }
		// The bit count itself is the last fallback: for 5 bits the bytes value is 0.63, below 1,
		// so the string is "5bit".
		@Override
		public String size(final long value){ return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value)); }
	}, BYTES{
		// Input counts bytes; toBits multiplies by 8, so 3 bytes give 24 bits.
		@Override
		public long toBits(final long value){ return (value / UNIT_STEP) * BITS_PER_BYTE; }
		@Override
		public double toBytesF(final long value){ return (value / (UNIT_STEP * 1.0)); }
		@Override
		public long toBytes(final long value){ return value / UNIT_STEP; }
		@Override
		public long toKilobytes(final long value){ return (value / UNIT_STEP) / KILO_STEP; }
		// Example: 1500 bytes / 1024 = 1.4648...; times 100 is 146.48, ceil gives 147, so the
		// result is 1.47.
		@Override
		public double toKilobytesF(final long value){ return (Math.ceil((value / (UNIT_STEP * 1.0)) / KILO_STEP * 100) / 100); }
		@Override
		public long toMegabytes(final long value){ return (value / UNIT_STEP / KILO_STEP) / MEGA_STEP; }
		@Override
		public double toMegabytesF(final long value){ return (Math.ceil(((value / (UNIT_STEP * 1.0)) / KILO_STEP) / MEGA_STEP * 100) / 100); }
		@Override
		public long toGigabytes(final long value){ return (value / UNIT_STEP / KILO_STEP / MEGA_STEP) / GIGA_STEP; }
		@Override
		public double toGigabytesF(final long value){ return (Math.ceil((((value / (UNIT_STEP * 1.0)) / KILO_STEP) / MEGA_STEP) / GIGA_STEP * 100) / 100); }
		// Example for 1500 bytes: gigabytes and megabytes both round up to 0.01, below their
		// thresholds, and kilobytes is 1.47, so the result is "1.47KB".
		@Override
		public String size(final long value){ return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value)); }
	}, KILOBYTES{
		// Input counts kilobytes, and larger-to-smaller conversions multiply: 2 KB is 2048 bytes
		// and 16384 bits. Products above Long.MAX_VALUE wrap around, as Java long arithmetic does.
		@Override
		public long toBits(final long value){ return value * KILO_STEP * UNIT_STEP * BITS_PER_BYTE; }
		@Override
		public long toBytes(final long value){ return value * KILO_STEP * UNIT_STEP; }
		// This F variant only widens the long result to double, with no rounding.
		@Override
		public double toBytesF(final long value){ return toBytes(value); }
		@Override
		public long toKilobytes(final long value){ return value / UNIT_STEP; }
		@Override
		public double toKilobytesF(final long value){ return toKilobytes(value); }
		@Override
		public long toMegabytes(final long value){ return value / KILO_STEP / UNIT_STEP; }
		// Example: 1536 KB gives 1536 / 1024 = 1.5 here, while toMegabytes(1536) truncates to 1.
		@Override
		public double toMegabytesF(final long value){ return (Math.ceil(value / (KILO_STEP * 1.0) * 100) / 100); }
		@Override
		public long toGigabytes(final long value){ return (value / KILO_STEP / UNIT_STEP) / MEGA_STEP; }
		@Override
		public double toGigabytesF(final long value){ return (Math.ceil(value / (KILO_STEP * 1.0) / MEGA_STEP * 100) / 100); }
		@Override
		public String size(final long value){ return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value)); }
	}, MEGABYTES{
		// toKilobytes multiplies by MEGA_STEP, which is also 1024, so 3 MB gives 3072 KB.
		@Override
		public long toBits(final long value){ return value * MEGA_STEP * KILO_STEP * UNIT_STEP * BITS_PER_BYTE; }
		@Override
		public long toBytes(final long value){ return value * MEGA_STEP * KILO_STEP * UNIT_STEP; }
		@Override
		public double toKilobytesF(final long value){ return toKilobytes(value); }
		@Override
		public long toKilobytes(final long value){ return value * MEGA_STEP * UNIT_STEP; }
		@Override
		public long toMegabytes(final long value){ return value / UNIT_STEP; }
		@Override
		public double toMegabytesF(final long value){ return toMegabytes(value); }
		@Override
		public long toGigabytes(final long value){ return value / KILO_STEP / UNIT_STEP; }
		// Example: 512 MB gives 0.5 here, while toGigabytes(512) truncates to 0.
		@Override
		public double toGigabytesF(final long value){ return (Math.ceil(value / (KILO_STEP * 1.0) * 100) / 100); }
		@Override
		public double toBytesF(final long value){ return toBytes(value); }
		@Override
		public String size(final long value){ return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value)); }
	}, GIGABYTES{
		// toBits multiplies by 1024 three times and then by 8, which is 2^33 in all, so any input
		// of 2^30 or more overflows the long.
		@Override
		public long toBits(final long value){ return value * GIGA_STEP * MEGA_STEP * KILO_STEP * UNIT_STEP * BITS_PER_BYTE; }
		@Override
		public long toBytes(final long value){ return value * GIGA_STEP * MEGA_STEP * KILO_STEP * UNIT_STEP; }
		@Override
		public double toKilobytesF(final long value){ return toKilobytes(value); }
		@Override
		public long toKilobytes(final long value){ return value * GIGA_STEP * MEGA_STEP; }
		@Override
		public double toMegabytesF(final long value){ return toMegabytes(value); }
		@Override
		public long toMegabytes(final long value){ return value * GIGA_STEP; }
		// Same unit: toGigabytes and toGigabytesF return the input unchanged.
		@Override
		public long toGigabytes(final long value){ return value * UNIT_STEP; }
		@Override
		public double toGigabytesF(final long value){ return value; }
		@Override
		public double toBytesF(final long value){ return toBytes(value); }
		@Override
		public String size(final long value){ return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value)); }
	};
	/**
	 * UNIT_STEP of 1 is the factor for a same-unit step, so multiplying or dividing by it changes
	 * nothing.
	 */
	public static final long BITS_PER_BYTE = 8;
	public static final long UNIT_STEP = 1;
	/**
	 * Each named unit is 1024 of the one below, so one gigabyte is 1024^3 = 1,073,741,824 bytes.
	 */
	public static final long KILO_STEP = 1024;
	public static final long MEGA_STEP = 1024;
	public static final long GIGA_STEP = 1024;
	/**
	 * Every constant overrides all ten of these methods, so these bodies throw AbstractMethodError
	 * only for a constant added without its own override.
	 */
	public long toBits(long value){ throw new AbstractMethodError(); }
	public long toBytes(long value){ throw new AbstractMethodError();}
	public long toKilobytes(long value){ throw new AbstractMethodError();}
	public double toKilobytesF(long value){ throw new AbstractMethodError();}
	public long toMegabytes(long value){ throw new AbstractMethodError();}
	public double toMegabytesF(long value){ throw new AbstractMethodError();}
	public long toGigabytes(long value){ throw new AbstractMethodError();}
	public double toGigabytesF(long value){ throw new AbstractMethodError();}
	public double toBytesF(long value){ throw new AbstractMethodError();}
	public String size(long value){ throw new AbstractMethodError();}
	/**
	 * Units are checked from largest to smallest. Megabytes needs only 0.1, so 200000 bytes
	 * (0.1907 MB, rounded up to 0.2) prints as "0.2MB". Numbers print through Java's
	 * double-to-string conversion, so a gigabytes value of 1.0 appears as "1.0GB".
	 */
	public static String size(final double gigabytes, final double megabytes, final double kilobytes, final double bytes, final long bits){
		return (gigabytes >= 1 ? gigabytes + "GB" : (megabytes >= 0.1 ? megabytes + "MB" : (kilobytes >= 1 ? kilobytes + "KB" : (bytes >= 1 ? bytes + "Byte" : bits + "bit"))));
	}
}
