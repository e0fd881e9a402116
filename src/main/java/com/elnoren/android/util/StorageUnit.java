/*
 * Converts a count held in one unit, named by the constant, into bits, bytes, kilobytes, megabytes
 * and gigabytes, using steps of 1024 and 8 bits per byte, and formats it as short text. The long
 * methods truncate through integer division or multiply exactly. Most F methods divide as doubles
 * and round up to two decimals with Math.ceil(x * 100) / 100. Each constant's size gathers its
 * five conversions and passes them to the static size, which picks the unit to print.
 */
package com.elnoren.android.util;

public enum StorageUnit {

    /**
     * The input counts bits, so every byte-based result also divides by BITS_PER_BYTE.
     */
    BITS {
        public long toBits(long b) {
            // BYTE_UNIT is 1, so this returns the bit count unchanged, and the static size prints
            // it when every larger unit falls short.
            return b / BYTE_UNIT;
        }

        public double toBytesF(long b) {
            // Example: 12 bits gives 12 / 8 = 1.5, times 100 is 150, ceil keeps 150, so the result
            // is 1.5; 5 bits gives 62.5, which rounds up to 63, so the result is 0.63.
            return ((Math.ceil(b / 1.0 / 8 * 100)) / 100);
        }

        public long toBytez(long b) {
            return b / BYTE_UNIT / BITS_PER_BYTE;
        }

        public long toGigabytes(long b) {
            // GIGA is 1024, so the three divisions make 2^30, and the division by 8 turns bits
            // into bytes; the remainder is dropped, e.g. 2^33 - 1 bits gives 0.
            return b / GIGA / GIGA / GIGA / BYTE_UNIT / BITS_PER_BYTE;
        }

        @Override
        public double toGigabytesF(long b) {
            // Any positive input rounds up to at least 0.01, so a positive count never yields zero
            // here.
            return (Math.ceil(b / 1024.0 / 1024 / 1024 / 1 / 8 * 100)) / 100;
        }

        public long toKilobytes(long b) {
            return b / KILO / BYTE_UNIT / BITS_PER_BYTE;
        }

        public double toKilobytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1 / 8 * 100)) / 100;
        }

        public long toMegabytes(long b) {
            return b / KILO / KILO / BYTE_UNIT / BITS_PER_BYTE;
        }

        public double toMegabytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1024.0 / 1 / 8 * 100)) / 100;
        }

        @Override
        public String size(long size) {
            // Example: 12 bits gives 0.01 GB, 0.01 MB and 0.01 KB, all below their thresholds, and
            // 1.5 bytes, so the text is "1.5Byte"; 5 bits gives 0.63 bytes and falls through to
            // "5Bit".
            return StorageUnit.size(toGigabytesF(size), toMegabytesF(size), toKilobytesF(size), toBytesF(size), toBits(size));
        }
    },
    /**
     * The input counts bytes.
     */
    BYTES {
        public long toBits(long b) {
            return b / BYTE_UNIT * BITS_PER_BYTE;
        }

        public double toBytesF(long b) {
            // The division runs on longs before widening to double, so the result is always a
            // whole number.
            return b / BYTE_UNIT;
        }

        public long toBytez(long b) {
            return b / BYTE_UNIT;
        }

        public long toGigabytes(long b) {
            return b / GIGA / GIGA / GIGA / BYTE_UNIT;
        }

        @Override
        public double toGigabytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1024 / 1024 / 1 * 100)) / 100;
        }

        public long toKilobytes(long b) {
            return b / KILO / BYTE_UNIT;
        }

        public double toKilobytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1 * 100)) / 100;
        }

        public long toMegabytes(long b) {
            return b / KILO / KILO / BYTE_UNIT;
        }

        public double toMegabytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1024.0 / 1 * 100)) / 100;
        }

        @Override
        public String size(long size) {
            // Example: 1536 bytes gives 0.01 GB and 0.01 MB, below their thresholds, and 1.5 KB,
            // so the text is "1.5 KB"; 100000 bytes gives 0.0954 MB, which rounds up to 0.1 and
            // meets that threshold, giving "0.1MB".
            return StorageUnit.size(toGigabytesF(size), toMegabytesF(size), toKilobytesF(size), toBytesF(size), toBits(size));
        }
    },
    /**
     * The input counts kilobytes; conversions to smaller units multiply, so they stay exact within
     * the long range.
     */
    KILOBYTES {
        public long toBits(long b) {
            return b * KILO * BYTE_UNIT * BITS_PER_BYTE;
        }

        public double toBytesF(long b) {
            // A whole kilobyte count converts exactly, so no rounding applies, e.g. 2 KB gives
            // 2048.0.
            return toBytez(b);
        }

        public long toBytez(long b) {
            return b * KILO * BYTE_UNIT;
        }

        public long toGigabytes(long b) {
            // Divides by 2^20 kilobytes per gigabyte and truncates, so 1048575 KB gives 0.
            return b / KILO / KILO / BYTE_UNIT;
        }

        public double toGigabytesF(long b) {
            return (Math.ceil(b / 1024.0 / 1024 * 100)) / 100;
        }

        public long toKilobytes(long b) {
            return b / BYTE_UNIT;
        }

        public double toKilobytesF(long b) {
            return toKilobytes(b);
        }

        public long toMegabytes(long b) {
            return b / KILO / BYTE_UNIT;
        }

        public double toMegabytesF(long b) {
            return (Math.ceil(b / 1024.0 * 100)) / 100;
        }

        @Override
        public String size(long size) {
            // Example: 2048 KB gives 0.195 GB, which rounds up to 0.2 and stays below 1, and 2.0
            // MB, so the text is "2.0MB".
            return StorageUnit.size(toGigabytesF(size), toMegabytesF(size), toKilobytesF(size), toBytesF(size), toBits(size));
        }
    },
    /**
     * The input counts megabytes.
     */
    MEGABYTES {
        @Override
        public long toGigabytes(long m) {
            // Truncates: 1536 MB gives 1 here, while toGigabytesF gives 1.5.
            return m / KILO / BYTE_UNIT;
        }

        @Override
        public double toGigabytesF(long m) {
            return ((Math.ceil(m / 1024.0 * 100)) / 100);
        }

        @Override
        public long toMegabytes(long m) {
            return m / BYTE_UNIT;
        }

        @Override
        public double toMegabytesF(long m) {
            return toMegabytes(m);
        }

        public long toBits(long m) {
            // Multiplies by 2^20 and by 8, so 1 MB gives 8388608 bits.
            return m * KILO * KILO * BYTE_UNIT * BITS_PER_BYTE;
        }

        public double toBytesF(long m) {
            return toBytez(m);
        }

        public long toBytez(long m) {
            return m * KILO * KILO * BYTE_UNIT;
        }

        public long toKilobytes(long m) {
            return m * KILO * BYTE_UNIT;
        }

        @Override
        public double toKilobytesF(long m) {
            return toKilobytes(m);
        }

        @Override
        public String size(long size) {
            return StorageUnit.size(toGigabytesF(size), toMegabytesF(size), toKilobytesF(size), toBytesF(size), toBits(size));
        }
    },
    /**
     * The input counts gigabytes, so every conversion to a smaller unit multiplies.
     */
    GIGABYTES {
        @Override
        public long toGigabytes(long g) {
            return g * BYTE_UNIT;
        }

        @Override
        public double toGigabytesF(long g) {
            return g;
        }

        @Override
        public long toMegabytes(long g) {
            return g * KILO;
        }

        @Override
        public double toMegabytesF(long g) {
            return toMegabytes(g);
        }

        public long toBits(long g) {
            // 1 GB gives 2^33 bits, so an input above about 2^30 exceeds the long range.
            return g * KILO * KILO * KILO * BYTE_UNIT * BITS_PER_BYTE;
        }

        public double toBytesF(long g) {
            return toBytez(g);
        }

        public long toBytez(long g) {
            return g * KILO * KILO * KILO * BYTE_UNIT;
        }

        public long toKilobytes(long g) {
            return g * KILO * KILO;
        }

        public double toKilobytesF(long g) {
            return toKilobytes(g);
        }

        @Override
        public String size(long size) {
            // Any count of 1 or more prints in gigabytes, e.g. 3 gives "3.0GB".
            return StorageUnit.size(toGigabytesF(size), toMegabytesF(size), toKilobytesF(size), toBytesF(size), toBits(size));
        }
    };
    public static final long BYTE_UNIT = 1;
    public static final long BITS_PER_BYTE = 8;
    public static final long KILO = 1024;
    /**
     * MEGA and GIGA both equal KILO: each is the 1024 step to the next unit, so dividing by GIGA
     * three times divides by 2^30.
     */
    public static final long MEGA = KILO;
    public static final long GIGA = KILO;

    /**
     * Each of the five constants overrides this and every other instance method here, so none of
     * these throwing bodies runs for them.
     */
    public String size(long size) {
        throw new AbstractMethodError();
    }

    public long toBits(long b) {
        throw new AbstractMethodError();
    }

    public double toBytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toBytez(long b) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long b) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(long b) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(long b) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(long b) {
        throw new AbstractMethodError();
    }

    /**
     * Checks run from the largest unit down and return at the first match. The megabyte cutoff is
     * 0.1 rather than 1, so values print in MB until the rounded gigabyte value reaches 1. Only
     * the KB suffix has a leading space. Zero or negative input reaches the last line and prints
     * bits, e.g. "0Bit".
     */
    public static String size(double gigabyte, double megaByte, double kiloByte, double byteUnit, long bits) {
        if (gigabyte >= 1) return gigabyte + "GB";
        if (megaByte >= 0.1) return megaByte + "MB";
        if (kiloByte >= 1) return kiloByte + " KB";
        if (byteUnit >= 1) return byteUnit + "Byte";
        return bits + "Bit";
    }
}
