package com.evrelia.appbaselibrary.svg.androidsvg;

/**
 * Stripped down version of Integer.parse*() that doesn't need to create a new string
 * or do any exception handling.
 */
public class IntegerParser {

    /**
     * The value is kept as a long so that overflow past the int range can be detected before the
     * cast in value().
     */
    boolean  isNegative;
    long     value;       // long so that we can directly parse 4 byte hex ints
    int      pos;         // Always points to the character after the number parsed
   
   
    public IntegerParser(boolean isNegative, long value, int pos)
    {
        this.isNegative = isNegative;
        this.value = value;
        this.pos = pos;
    }


    public int getEndPos()
    {
        return pos;
    }
    
    
    public static IntegerParser parseInt(String input)
    {
        return parseInt(input, 0, input.length());
    }
    

    /**
     * Parse the specified input.
     * @param input string to parse
     * @param startpos offset to start parsing from
     * @param len offset to stop parsing at (exclusive)
     * @return returns null on failure
     */
    public static IntegerParser parseInt(String input, final int startpos, final int len)
    {
        int    pos = startpos;
        if (pos >= len)
            return null;
        char    ch;
        boolean isNegative = false;
        long    value = 0;
        switch (ch = input.charAt(pos)) {
            // Falls through on purpose so that both '-' and '+' advance past the sign.
            case '-':
                isNegative = true;
            case '+':
                pos++;
        }
        final int sigStart = pos;
        while (pos < len && (ch = input.charAt(pos)) >= '0' && ch <= '9') {
            // A negative number is built up as a negative value, so "-2147483648" parses even
            // though "2147483648" overflows.
            if (isNegative) {
                value = value*10 - (ch - '0');
                if (value < Integer.MIN_VALUE)
                    return null;
            } else {
                value = value*10 + (ch - '0');
                if (value > Integer.MAX_VALUE)
                    return null;
            }
            pos++;
        }
        // If no digit followed the optional sign, the result is null. "+" on its own fails, and so
        // does "".
        return (pos == sigStart) ? null : new IntegerParser(isNegative, value, pos);
    }

    
    public int value()
    {
        return (int) value;
    }


    public static IntegerParser parseHex(String input)
    {
        return parseHex(input, 0, input.length());
    }


    /**
     * Parse a hex number no larger than 0xffffffff.
     * @return returns null on failure
     */
    public static IntegerParser parseHex(String input, final int startpos, final int len)
    {
        int    pos = startpos;
        if (pos >= len)
            return null;
        char   ch;
        long   value = 0;
        while (pos < len) {
            if ((ch = input.charAt(pos)) >= '0' && ch <= '9') {
                value = value * 16 + (ch - '0');
            } else if (ch >= 'A' && ch <= 'F') {
                value = value * 16 + (ch - 'A') + 10;
            } else if (ch >= 'a' && ch <= 'f') {
                value = value * 16 + (ch - 'a') + 10;
            } else {
                break;
            }
            // At most 8 hex digits fit. value() casts to int, so "ffffffff" yields -1.
            if (value > 0xffffffffL)
                return null;
            pos++;
        }
        return (pos == startpos) ? null : new IntegerParser(false, value, pos);
    }
}
