/*
 * Converts a count in one storage unit (bits, bytes, KB, MB or GB, with 1024 between byte steps
 * and 8 bits per byte) into every other unit and formats it as a short readable size. Each enum
 * constant overrides all ten conversion methods for its own input unit. The long variants use
 * integer arithmetic and truncate, while the F variants round up to two decimals. An instance's
 * size(n) passes its own GB, MB, KB, byte and bit values to the static size, which picks a unit by
 * threshold.
 */
package com.elnoren.android.log;

/**
 * 存储单位
 */

public enum StorageUnit {

    /**
     * Input n is a bit count; each integer conversion divides by the 1024 steps and then by 8,
     * truncating at each step, so toBytes(15) gives 1 and toKilobytes(10000) gives 10000/1024 = 9,
     * then 9/8 = 1.
     */
    BITS {
        public long toBytes(long n) {
            return n / 1 / C0;
        }

        public long toKilobytes(long n) {
            return (n / C2) / 1 / C0;
        }

        public long toMegabytes(long n) {
            return ((n / C2)/ C2) / 1 / C0;
        }

        public long toGigabytes(long n) {
            return (((n / C2)/ C2)/ C4) / 1 / C0;
        }

        public long toBits(long n) {
            return n / 1;
        }

        @Override
        public double toBytesF(long n) {
            double v = n / 1.0 / C0;
            // Multiplying by 100, taking the ceiling and dividing by 100 rounds up to two
            // decimals, so any positive amount becomes at least 0.01; for n = 1, v = 0.125 becomes
            // 12.5, then 13, then 0.13.
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toKilobytesF(long n) {
            double v = ((double) n / C2) / 1.0 / C0;
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toMegabytesF(long n) {
            double v = (((double) n / C2)/ C2) / 1.0 / C0;
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toGigabytesF(long n) {
            double v = ((((double) n / C2)/ C2)/ C4) / 1.0 / C0;
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public String size(long n) {
            return size(toGigabytesF(n), toMegabytesF(n), toKilobytesF(n), toBytesF(n), toBits(n));
        }
    },

    /**
     * Input n is a byte count; larger units truncate, e.g. toKilobytes(1500) gives 1.
     */
    BYTES {
        public long toBytes(long n) {
            return n / 1;
        }

        public long toKilobytes(long n) {
            return (n / C2) / 1;
        }

        public long toMegabytes(long n) {
            return ((n / C2)/ C2) / 1;
        }

        public long toGigabytes(long n) {
            return (((n / C2)/ C2)/ C4) / 1;
        }

        public long toBits(long n) {
            return n * C0;
        }

        @Override
        public double toBytesF(long n) {
            return n;
        }

        @Override
        public double toKilobytesF(long n) {
            double v = ((double) n / C2) / 1.0;
            // For n = 1500, v = 1.4648..., times 100 is 146.48, the ceiling is 147, and the result
            // is 1.47.
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toMegabytesF(long n) {
            double v = (((double) n / C2)/ C2) / 1.0;
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toGigabytesF(long n) {
            double v = ((((double) n / C2)/ C2)/ C4) / 1.0;
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public String size(long n) {
            return size(toGigabytesF(n), toMegabytesF(n), toKilobytesF(n), toBytesF(n), toBits(n));
        }
    },

    /**
     * Input n is a kilobyte count; smaller units multiply in long arithmetic, which wraps once a
     * product passes Long.MAX_VALUE, and larger units divide and truncate.
     */
    KILOBYTES {
        public long toBytes(long n) {
            return (n * C2) * C1;
        }

        public long toKilobytes(long n) {
            return n / C1;
        }

        public long toMegabytes(long n) {
            return (n / C2) / C1;
        }

        public long toGigabytes(long n) {
            return ((n / C2)/ C2) / C1;
        }

        public long toBits(long n) {
            return n * C2 * C1 * C0;
        }

        @Override
        public double toKilobytesF(long n) {
            // n is already in kilobytes, so the value is exact and size prints it with a trailing
            // .0, e.g. "50.0KB" for n = 50.
            return toKilobytes(n);
        }

        @Override
        public double toBytesF(long n) {
            return toBytes(n);
        }

        @Override
        public double toMegabytesF(long n) {
            double v = ((double) n / C2);
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public double toGigabytesF(long n) {
            double v = (((double) n / C2) / C2);
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public String size(long n) {
            return size(toGigabytesF(n), toMegabytesF(n), toKilobytesF(n), toBytesF(n), toBits(n));
        }
    },

    MEGABYTES {
        public long toBytes(long n) {
            return (n * C2 * C2) * C1;
        }

        public long toKilobytes(long n) {
            return n * C2 * C1;
        }

        public long toMegabytes(long n) {
            return n / C1;
        }

        public long toGigabytes(long n) {
            return (n / C2) / C1;
        }

        public long toBits(long n) {
            return n * C2 * C2 * C1 * C0;
        }

        @Override
        public double toBytesF(long n) {
            return toBytes(n);
        }

        @Override
        public double toKilobytesF(long n) {
            return toKilobytes(n);
        }

        @Override
        public double toMegabytesF(long n) {
            return toMegabytes(n);
        }

        @Override
        public double toGigabytesF(long n) {
            double v = (((double) n / C2));
            return Math.ceil(v * 100) / 100;
        }

        @Override
        public String size(long n) {
            return size(toGigabytesF(n), toMegabytesF(n), toKilobytesF(n), toBytesF(n), toBits(n));
        }
    },

    /**
     * Input n is a gigabyte count; toGigabytesF returns n unrounded, so size shows any n of 1 or
     * more directly, e.g. "2.0GB".
     */
    GIGABYTES {
        public long toBytes(long n) {
            return (n * C2 * C2 * C2) * C1;
        }

        public long toKilobytes(long n) {
            return (n * C2 * C2) * C1;
        }

        public long toMegabytes(long n) {
            return n * C2 * C1;
        }

        public long toGigabytes(long n) {
            return n * C1;
        }

        public long toBits(long n) {
            return n * C2 * C2 * C2 * C1 * C0;
        }

        @Override
        public double toGigabytesF(long n) {
            return n;
        }

        @Override
        public double toBytesF(long n) {
            return toBytes(n);
        }

        @Override
        public double toKilobytesF(long n) {
            return toKilobytes(n);
        }

        @Override
        public double toMegabytesF(long n) {
            return toMegabytes(n);
        }

        @Override
        public String size(long n) {
            return size(toGigabytesF(n), toMegabytesF(n), toKilobytesF(n), toBytesF(n), toBits(n));
        }
    };

    // 换算系数：每字节位数、字节、KB、MB、GB
    public static final long C0 = 8;
    public static final long C1 = 1;
    public static final long C2 = 1024;
    public static final long C3 = 1024;
    public static final long C4 = 1024;

    /**
     * Every one of the five constants overrides all ten methods, so these throwing bodies run only
     * for a constant that lacks an override.
     */
    public long toBits(long n) {
        throw new AbstractMethodError();
    }

    public long toBytes(long n) {
        throw new AbstractMethodError();
    }

    public double toBytesF(long n) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(long n) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(long n) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(long n) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(long n) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long n) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long n) {
        throw new AbstractMethodError();
    }

    public String size(long n) {
        throw new AbstractMethodError();
    }

    /**
     * Checks units from GB down and returns the first that passes its threshold, appending a
     * suffix to the double's default string form. Because the F values round up, a raw 0.995 GB
     * becomes 1.0; MEGABYTES.size(1019) therefore gives "1.0GB".
     */
    public static String size(double gigabytesF, double megabytesF, double kilobytesF, double bytesF, long bits) {
        if (gigabytesF >= 1) {
            return gigabytesF + "GB";
        } else if (megabytesF >= 0.1) {
            return megabytesF + "MB";
        } else if (kilobytesF >= 1) {
            return kilobytesF + "KB";
        } else if (bytesF >= 1) {
            return bytesF + "Byte";
        } else {
            // Reached when no threshold is met, including zero and negative n: BYTES.size(0) gives
            // "0bit", and BITS.size(4) gives "4bit" since 0.5 bytes is under 1.
            return bits + "bit";
        }
    }
}
