/*
 * Static helpers for text padding, cutting, replacing and splitting, name=value lookup, charset
 * re-decoding, hex and binary dumps, time-difference and date formatting, small HTML conversions,
 * and filling null public String fields through reflection. Most methods stand alone; overloads
 * convert their arguments and pass them to one full-argument version, as the numeric left and
 * right forms do through String.valueOf before reaching the Object form, which builds padding with
 * createString. The only shared mutable state is a lazily created Random guarded by a lock object.
 * The digit-and-letter table is read by both randomString and isAlphaChar.
 */
package com.zalravo.blackbox.util;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All members are static, so every method is called on the class itself.
 */
public final class StringUtil{
    /**
     * Phase codes for the scanner in getValue. NAME waits for the first character of a name, EQUA
     * skips to the equals character, VALS marks where the value starts, COMA scans to the
     * delimiter and CAPT compares the name. Only their being distinct matters.
     */
    private static final int EQUA = 1;
    private static final int NAME = 0;
    private static final int COMA = 4;
    private static final int CAPT = 7;
    private static final int VALS = 2;

    /**
     * Millisecond lengths used by getTimeDiff. The products are computed in int, and the largest,
     * 86,400,000, still fits before it is widened to long.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static final long ONE_HOUR = 1000 * 60 * 60;
    private static final long ONE_MINUTE = 1000 * 60;
    private static final long ONE_SECOND = 1000;

    /**
     * Holds the same marker that encode and decode use as their literal default.
     */
    public static final String defaultDelim = "@";

    /**
     * A string of only spaces counts as present here, unlike nvl and stos, which trim before
     * testing.
     */
    public static boolean nchk(String cValue){
        return(cValue != null && !cValue.equals(""));
    }

    /**
     * The int, long, float and double overloads turn the number into text with String.valueOf and
     * reach the Object form. Passing no padding means the value is only cut, never lengthened.
     */
    public static String left(int i, int iLen) {
        return left(i, iLen, null);
    }

    public static String left(int i, int iLen, String sPadding) {
        return left(String.valueOf(i), iLen, sPadding);
    }

    public static String left(long l, int iLen) {
        return left(l, iLen, null);
    }

    public static String left(long l, int iLen, String sPadding) {
        return left(String.valueOf(l), iLen, sPadding);
    }

    public static String left(float f, int iLen) {
        return left(f, iLen, null);
    }

    public static String left(float f, int iLen, String sPadding) {
        return left(String.valueOf(f), iLen, sPadding);
    }

    public static String left(double d, int iLen) {
        return left(d, iLen, null);
    }

    public static String left(double d, int iLen, String sPadding) {
        return left(String.valueOf(d), iLen, sPadding);
    }

    public static String left(Object oValue, int iLen) {
        return left(oValue, iLen, null);
    }

    /**
     * Left-aligns a value in a field of iLen characters. A null value is treated as the empty
     * string.
     */
    public static String left(Object oValue, int iLen, String sPadding) {
        StringBuffer məxPad;

        String sValue = null;

        if(oValue == null) sValue = "";
        else sValue = String.valueOf(oValue);

        // Appends iLen copies of the padding, which is always enough to reach iLen even for a
        // one-character pad, then cuts the result. For example, left(42, 5, "0") gives "42" +
        // "00000" = "4200000", which is cut to "42000".
        if(sPadding != null) {
            məxPad = new StringBuffer(sValue).append(createString(sPadding, iLen));
            return left(məxPad.toString(), iLen);
        }

        // With no padding, a shorter value comes back at its own length, unpadded.
        return sValue.length() > iLen ? sValue.substring(0, iLen) : sValue;
    }

    public static String right(int i, int iLen) {
        return right(i, iLen, null);
    }

    public static String right(int i, int iLen, String sPadding) {
        return right(String.valueOf(i), iLen, sPadding);
    }

    public static String right(long l, int iLen) {
        return right(l, iLen, null);
    }

    public static String right(long l, int iLen, String sPadding) {
        return right(String.valueOf(l), iLen, sPadding);
    }

    public static String right(float f, int iLen) {
        return right(f, iLen, null);
    }

    public static String right(float f, int iLen, String sPadding) {
        return right(String.valueOf(f), iLen, sPadding);
    }

    public static String right(double d, int iLen) {
        return right(d, iLen, null);
    }

    public static String right(double d, int iLen, String sPadding) {
        return right(String.valueOf(d), iLen, sPadding);
    }

    public static String right(Object oValue, int iLen) {
        return right(oValue, iLen, null);
    }

    /**
     * Right-aligns by putting iLen copies of the padding in front and keeping the last iLen
     * characters. For example, right(42, 5, "0") gives "00000" + "42", which becomes "00042".
     */
    public static String right(Object oValue, int iLen, String sPadding) {
        StringBuffer məxPad;
        String sValue = null;

        if(oValue == null) sValue = "";
        else sValue = String.valueOf(oValue);

        if(sPadding != null) {
            məxPad = new StringBuffer(createString(sPadding, iLen)).append(sValue);
            // This call resolves to right(String, int), because String is more specific than
            // Object.
            return right(məxPad.toString(), iLen);
        }
        return sValue.length() > iLen ? sValue.substring(sValue.length() - iLen, sValue.length()) : sValue;
    }

    /**
     * A null string gives "". When i is at least the length, the whole string is returned.
     */
    public static String right(String str, int i){
        if(str == null) return "";

        int l = str.length();

        if(l <= i) return str;
        return str.substring(l - i, l);
    }

    /**
     * Shortens text to at most size characters on word boundaries, ending with "..." when
     * something is dropped. A size of 3 or less returns only that many dots. Words come from
     * StringTokenizer's whitespace split and are rejoined with single spaces, so runs of
     * whitespace collapse. For example, "hello big world" with size 12 leaves 9 for words: "hello"
     * (5+0+1=6), then "big" (3+5+1=9), while "world" (5+9+1=15) overflows, so the result is "hello
     * big...". Text in which every word fits gets no dots.
     */
    public static String truncateNicely(String message, int size) {
        StringBuffer ret;
        int i;

        if(size <= 3) {
            ret = new StringBuffer(size);
            for(i = 0; i < size; i++) ret.append(".");

            return ret.toString();
        }

        // Reserves room for the three dots.
        size -= 3;

        ret = new StringBuffer();
        StringTokenizer st = new StringTokenizer(message);
        while(st.hasMoreTokens()) {
            String w = st.nextToken();

            int curSize = ret.length();
            // The +1 counts a separating space even before the first word.
            if((w.length() + curSize + 1) > size) {
                // When even the first word is too long, the message is cut hard at size. That word
                // has at least size characters, so the substring stays in bounds.
                if(ret.length() == 0) ret.append(message.substring(0, size));

                ret.append("...");
                break;
            }

            if(curSize == 0) {
                ret.append(w);
            }else {
                ret.append(" ");
                ret.append(w);
            }
        }

        return ret.toString();
    }

    /**
     * Replaces every non-overlapping occurrence of from, scanning left to right. The pieces
     * between matches are copied straight from the character array. A null orgObj returns null,
     * while from and to pass through String.valueOf. For example, replace("a-b-c", "-", "+") gives
     * "a+b+c".
     */
    public static final String replace(Object orgObj, Object fromObj, Object toObj) {
        if(orgObj == null) return null;

        String org = String.valueOf(orgObj);
        String from = String.valueOf(fromObj);
        String to = String.valueOf(toObj);

        int start = org.indexOf(from, 0);

        if(start >= 0) {
            char[] orgs = org.toCharArray();
            char[] tos  = to.toCharArray();

            int fromLen = from.length();

            StringBuffer sb = new StringBuffer(orgs.length);

            sb.append(orgs, 0, start);
            sb.append(tos);
            start = start + fromLen;

            int end = 0;
            // After the first match, start is past index 0, so any later match found from start
            // has an index above 0.
            while((end = org.indexOf(from, start)) > 0) {
                sb.append(orgs, start, end - start);
                sb.append(tos);
                start = end + fromLen;
            }

            return sb.append(orgs, start, orgs.length - start).toString();
        }
        return org;
    }

    /**
     * Matching runs on lower-cased copies, but the copied text comes from the untouched
     * characters. Unmatched text therefore keeps its case, and the replacement is inserted exactly
     * as given.
     */
    public static final String replaceIgnoreCase(Object orgObj, Object fromObj, Object toObj) {
        String org = String.valueOf(orgObj);
        String from = String.valueOf(fromObj);
        String to = String.valueOf(toObj);

        if(org == null) return null;
        String lOrg = org.toLowerCase();
        String lFrom = from.toLowerCase();

        int start = lOrg.indexOf(lFrom, 0);

        if(start >= 0) {
            char[] orgs = org.toCharArray();
            char[] tos  = to.toCharArray();

            int fromLen = from.length();

            StringBuffer sb = new StringBuffer(orgs.length);

            sb.append(orgs, 0, start);
            sb.append(tos);
            start = start + fromLen;

            int end = 0;
            while((end = lOrg.indexOf(lFrom, start)) > 0) {
                sb.append(orgs, start, end - start);
                sb.append(tos);
                start = end + fromLen;
            }

            return sb.append(orgs, start, orgs.length - start).toString();
        }
        return org;
    }

    /**
     * Takes each character as one ISO-8859-1 byte and decodes those bytes as EUC-KR. A null
     * becomes "" first. Any failure returns the exception's text as the result instead of
     * throwing, so callers cannot tell an error from converted text.
     */
    public static String a2k(String str){
        try{
            if(str == null) str = "";
            return new String(str.getBytes("ISO-8859-1"),"EUC-KR");
        }catch(Throwable t){
            return t.toString();
        }
    }

    /**
     * Encodes with KSC5601 and decodes with the platform default charset. Errors come back as the
     * exception text.
     */
    public static String k(String str){
        if(str == null) return null;
        try{
            return new String(str.getBytes("KSC5601"));
        }catch(Throwable t){
            return t.toString();
        }
    }

    /**
     * Encodes as 8859_1, one byte per character, and decodes with the platform default charset.
     */
    public static String e(String str){
        if(str == null) return null;
        try{
            return new String(str.getBytes("8859_1"));
        }catch(Throwable t){
            return t.toString();
        }
    }

    /**
     * Encodes as KSC5601 and reads every byte as one 8859_1 character. This is the reverse pairing
     * of e2k.
     */
    public static String k2e(String str){
        if(str == null) return null;
        try{
            return new String(str.getBytes("KSC5601"),"8859_1");
        }catch(Throwable t){
            return t.toString();
        }
    }

    /**
     * Encodes as 8859_1 and decodes the bytes as KSC5601. Null input returns null.
     */
    public static String e2k(String str){
        if(str == null) return null;
        try{
            return new String(str.getBytes("8859_1"),"KSC5601");
        }catch(Throwable t){
            return t.toString();
        }
    }

    public static java.util.ArrayList split(Object orgObj) {
        return split(orgObj, ",");
    }

    /**
     * Cuts the array into new arrays of byteCount bytes, with any shorter remainder last. For
     * example, 10 bytes with a byteCount of 4 give chunks of 4, 4 and 2. An empty array gives an
     * empty list, and a byteCount of 0 throws ArithmeticException from the capacity division.
     */
    public static java.util.ArrayList split(byte[] b, int byteCount) {
        int blen  = b.length;
        int count = blen/byteCount + 1;

        java.util.ArrayList list = new java.util.ArrayList(count);

        int offset = 0;
        int length = 0;

        byte[] bs = null;

        while(offset < blen) {
            length = blen - offset;

            if(length > byteCount) length = byteCount;

            bs = new byte[length];

            System.arraycopy(b, offset, bs, 0, length);
            offset += length;

            list.add(bs);
        }

        return list;
    }

    /**
     * Splits on every occurrence of del and keeps empty fields, so "a,,b" gives [a, , b] and "a,"
     * gives [a, ""]. A null or empty input or delimiter gives an empty list. The "".equals(orgObj)
     * test matches only a String instance.
     */
    public static java.util.ArrayList split(Object orgObj, String del) {
        java.util.ArrayList list = new java.util.ArrayList();

        if(orgObj == null || del == null || "".equals(del) || "".equals(orgObj)) return list;

        String org = String.valueOf(orgObj);

        // Split on del
        int pos = 0;
        while (pos >= 0) {
            int cur = org.indexOf(del, pos);
            if(cur < 0) {
                // After a trailing delimiter, pos equals the length, and this adds the final empty
                // field.
                list.add(org.substring(pos > org.length() ? org.length() : pos, org.length()));
                break;
            }

            list.add(org.substring(pos, cur));

            pos = cur + del.length();
        }
        return list;
    }

    /**
     * Reports a match only when some entry of ver begins exactly at fromIndex. The first such
     * entry in array order wins, so an alternative sharing a prefix with a longer one must come
     * after it. With no match, both slots stay Integer.MIN_VALUE.
     */
    private static int[] indexOf(String str, String[] ver, int fromIndex) {
        // result[0] - index, result[1] - position of the matching string in ver
        int[] result = { Integer.MIN_VALUE, Integer.MIN_VALUE };

        int index = Integer.MIN_VALUE;
        for(int i = 0; i < ver.length; i++) {
            index = str.indexOf(ver[i], fromIndex);
            if(index == fromIndex) {
                result[0] = index;
                result[1] = i;
                break;
            }
        }
        return result;
    }

    /**
     * A null orgObj returns null. A null delimiter becomes "", which returns the text unchanged.
     */
    public static String remove(Object orgObj, Object del) {
        if(orgObj == null) return null;
        if(del    == null) del = "";

        return remove(String.valueOf(orgObj), String.valueOf(del));
    }

    /**
     * Drops every non-overlapping occurrence of del, scanning left to right. For example, "a--b"
     * without "-" gives "ab", and "aaa" without "aa" gives "a".
     */
    public static String remove(String org, String del) {
        StringBuffer sb = new StringBuffer(org.length());

        int iDelLen = del.length();

        // nothing to remove
        if(iDelLen == 0) return org;

        int pos   = 0;
        int end   = 0;

        while(true) {
            end = org.indexOf(del, pos);

            if(end == -1) {
                sb.append(org.substring(pos, org.length()));
                break;
            }

            sb.append(org.substring(pos, end));
            pos = end + iDelLen;
        }
        return sb.toString();
    }

    /**
     * Splits msg on any delimiter token that lies outside bracket tokens, tracking nesting depth.
     * For example, with delim {","}, open {"("} and close {")"}, "a,(b,c),d" gives [a, (b,c), d]:
     * the comma at 4 is skipped at depth 1, and the comma at 7 closes "(b,c)". If brackets are
     * left unbalanced, the result is a single element holding all of msg.
     */
    public static java.util.ArrayList split(String msg, String[] delim, String[] parenthesisOpen, String[] parenthesisClose) {
        java.util.ArrayList list = new java.util.ArrayList();

        int openPCount = 0;

        int offset   = 0;

        int    index = Integer.MIN_VALUE;

        // The loop runs one step past the end so that the final field is always added at i ==
        // msg.length().
        for (int i = 0; i <= msg.length(); i++) {
             index = indexOf(msg, parenthesisOpen, i)[0];
             // At a position holding a bracket token, the delimiter test is skipped. Only the
             // position where the token starts is counted.
             if (index == i) {
                 openPCount++;
                 continue;
             }
             index = indexOf(msg, parenthesisClose, i)[0];
             if (index == i) {
                 openPCount--;
                 continue;
             }

             index = indexOf(msg, delim, i)[0];
             // A delimiter ends a field only at depth 0. The end position always ends one,
             // whatever the depth.
             if ((index == i && openPCount == 0) || i == msg.length()) {
                 list.add(msg.substring(offset, i));
                 // At the end position no delimiter matches, so offset and i are not moved.
                 // Otherwise both jump past the delimiter, with the -1 balancing the loop's own
                 // increment.
                 if (indexOf(msg, delim, i)[1] != Integer.MIN_VALUE) {
                     offset = delim[indexOf(msg, delim, i)[1]].length() + i;
                     i = i + delim[indexOf(msg, delim, i)[1]].length() - 1;
                }
            }
        }

        if (openPCount != 0) {
            if (list.size() > 0) list.clear();
            list.add(msg);
        }
        return list;
    }

    /**
     * Encoded forms written in place of < and >.
     */
    private static final char[] LT_ENCODE = "&lt;".toCharArray();
    private static final char[] GT_ENCODE = "&gt;".toCharArray();

    /**
     * Replaces only < and >; ampersands and quotes pass through. Unchanged runs between tags are
     * copied in bulk, using last as the start of the pending run.
     */
    public static final String escapeHTMLTags(String in) {
        if(in == null) return null;
        if("".equals(in)) return "";

        char ch;
        int i = 0;
        int last = 0;
        char[] input = in.toCharArray();
        int len = input.length;
        // The capacity is only an estimate for growth from the entity text.
        StringBuffer out = new StringBuffer((int)(len * 1.3));
        for(; i < len; i++) {
            ch = input[i];
            // Every character above '>' is neither tag character, so it stays in the pending run.
            if(ch > '>') {
            }else if(ch == '<') {
                if(i > last) out.append(input, last, i - last);
                last = i + 1;
                out.append(LT_ENCODE);
            }else if(ch == '>') {
                if(i > last) out.append(input, last, i - last);
                last = i + 1;
                out.append(GT_ENCODE);
            }
        }
        // last remains 0 only when nothing was replaced, and then the input string itself is
        // returned.
        if(last == 0) return in;
        if(i > last) out.append(input, last, i - last);
        return out.toString();
    }

    public static String getValue(String msg, String name) {
        return getValue(msg, name, "");
    }

    /**
     * The defaults are ',' between pairs, '=' between name and value, and braces around a value
     * that may hold commas or equals signs.
     */
    public static String getValue(String msg, String name, String defS) {
        return getValue(msg, name, defS, ',', '=', '{', '}');
    }

    /**
     * Finds the value of the first pair whose name equals name, ignoring case, or returns defS.
     * Names are not trimmed, so spaces before '=' are part of the name. For example, with
     * "a=1,b={x,y}" and "b", the pair "a" is compared and rejected at the comma at 3. The brace at
     * 6 sets the value start to 7, the closing brace at 10 sets the end, and the extra step at i
     * == 11 reaches CAPT and returns "x,y".
     */
    public static String getValue(String msg, String name, String defS, char deli, char epar, char var, char vcp) {
        // A null or empty name or msg returns defS. The equals tests come first and return false
        // for null, so they cannot throw.
        if("".equals(name) || "".equals(msg) || name == null || msg == null) return defS;

        char     currentCh   = 0;

        boolean inVar     = false; // between var and vcp
        boolean varClosed = false; // value end already taken at vcp

        int phase = NAME;
        int startingOffset       = 0; // name start

        int offset        = 0; // value start
        int qualOffset    = 0; // name end
        int qualCount   = 0;   // value end

        char[] ch = msg.toCharArray();

        // The extra pass at i == ch.length reads the last character again. Its only role is to let
        // the COMA phase close the final pair.
        for (int i = 0; i <= ch.length; i++) {
            if(i >= ch.length) {
                currentCh = ch[ch.length-1];
            }else {
                currentCh = ch[i];
            }

            // An opening brace marks the value start wherever it appears, and brace content is
            // then skipped until the closing brace.
            if (currentCh == var) {
                offset = i + 1;
                inVar  = true;
            } else if(inVar) {
                // The value ends at the closing brace, so the braces are left out. varClosed keeps
                // the COMA phase from moving that end to the delimiter.
                if(currentCh == vcp) {
                    qualCount = i;
                    inVar = false;
                    phase = COMA;
                    varClosed = true;
                }
            } else {
                if(phase == NAME) {
                    startingOffset = i;
                    phase = EQUA;
                }else if(phase == EQUA){
                    // Characters are skipped until the equals character. Its position ends the
                    // name.
                    if (currentCh == epar) {
                        qualOffset = i;
                        phase = VALS;
                    }
                    continue;
                }

                // The first character after '=' starts the value. The same iteration falls into
                // COMA, so "a=,b=2" gives "" for a.
                if(phase == VALS) {
                    offset = i;
                    phase  = COMA;
                }

                if(phase == COMA) {
                    if (currentCh != deli && i != ch.length) {
                        continue;
                    }
                    if (varClosed) {
                        varClosed = false;
                    } else {
                        qualCount = i;
                    }
                    phase = CAPT;
                }

                if(phase == CAPT) {
                    // The name runs from the pair's first character up to the equals character.
                    if (msg.substring(startingOffset, qualOffset).equalsIgnoreCase(name)) {
                        return msg.substring(offset, qualCount);
                    }
                    phase = NAME;
                }
            }
        }
        return defS;
    }

    /**
     * Parses name=value pairs separated by commas into a map, after removing CR, LF and tab.
     * Double quotes toggle a quoted state in which '=' and ',' are ignored. Each quote in a value
     * becomes a space before trimming, so 'a = 1, b="x,y"' gives {a=1, b=x,y}. A repeated key
     * keeps its last value. Text with no '=' is stored under the key "". A null or empty msg gives
     * an empty map.
     */
    public static Map getValueMap(String msg) {
        if(msg == null) return new HashMap();

        HashMap map = new HashMap();

        msg = StringUtil.replace(msg, "\r", "");
        msg = StringUtil.replace(msg, "\n", "");
        msg = StringUtil.replace(msg, "\t", "");

        boolean qualFlag = false;

        String key        = "";

        int l         = 0;
        int qualOffset    = 0;
        int qualCount   = 0;

        while(l < msg.length()) {
            char ch = msg.charAt(l);
            if(ch == '"' && qualFlag == false) {
                qualFlag = true;
            }else if(ch == '"' && qualFlag == true) {
                qualFlag = false;
            }else if(ch == '=' && qualFlag == false) {
                // The key is the trimmed text between the last comma and this '=', and the value
                // starts after it.
                qualCount = l + 1;
                key = msg.substring(qualOffset, l).trim();
            }else if(ch == ',' && qualFlag == false) {
                qualOffset = l + 1;
                map.put(key, msg.substring(qualCount, l).replace('"', ' ').trim());
            }

            l++;

            // Once the last character is consumed, the current pair is stored, taking its value up
            // to the end of the text.
            if(l == msg.length()) {
                map.put(key, msg.substring(qualCount, msg.length()).replace('"', ' ').trim());
                qualOffset = l;
            }
        }
        return map;
    }

    /**
     * Builds a string of length characters, each drawn with nextInt(71) from indexes 0 through 70
     * of the table below. A length below 1 returns "".
     */
    public static final String randomString(int length) {
        if(length < 1) return "";

        // Init RandomGenerator
        if(randGen == null) {
            synchronized(initLock) {
                if(randGen == null) randGen = new Random();
            }
        }

        char[] randBuffer = new char[length];

        for(int i=0; i < randBuffer.length; i++){
            randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
        }

        return new String(randBuffer);
    }
    /**
     * Holds digits and lower-case letters, followed by digits and upper-case letters, for 72
     * entries. Digits therefore appear twice, which tilts randomString toward them.
     */
    private static final char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
                                                     + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    private static Random     randGen  = null;
    private static Object     initLock = new Object();

    public static String decode(String msg) {
        return decode(msg, "@");
    }

    public static String decode(String msg, String msgFlag) {
        if(msgFlag == null) return msg;

        try {
            if(msg.indexOf(msgFlag) < 0) return msg;

            java.util.ArrayList codeList = split(msg, msgFlag);
            // The first element is the text before the first flag, which is why the buffer is one
            // shorter.
            char[] buffer = new char[codeList.size() - 1];

            for(int i = 1; i < codeList.size(); i++) {
                // The cast keeps the low 16 bits of the parsed number.
                buffer[i - 1] = (char)Integer.parseInt((String)codeList.get(i), 16);
            }

            return new String(buffer);
        }catch(Exception ex) {
            return msg;
        }
    }

    public static String encode(String msg) {
        return encode(msg, "@");
    }

    public static String encode(String msg, String msgFlag) {
        try {
            String ret = "";
            for(int i = 0; i < msg.length(); i++) {
                ret += msgFlag + Integer.toString(msg.charAt(i), 16).toUpperCase();
            }
            return ret;
        }catch(Exception ex) {
            return msg;
        }
    }

    /**
     * Formats the absolute gap between two millisecond times as
     * days:hours:minutes:seconds:milliseconds, each field right-aligned by right() to widths 3, 2,
     * 2, 2 and 3. For example, a gap of 90,061,001 ms splits into 1 day, 1 h, 1 min, 1 s and 1 ms,
     * giving "  1: 1: 1: 1:  1". A day count of 1000 or more keeps only its last three digits.
     */
    public static String getTimeDiff(long startTime, long endTime) {
        long time = 0;

        if(endTime > startTime) time = endTime - startTime;
        else time = startTime - endTime;

        // Each unit is divided out and then subtracted, so the next unit only sees the remainder.
        int day    = (int)((time) / ONE_DAY);
        if(day > 0) time -= day * ONE_DAY;

        int hour   = (int)((time) / ONE_HOUR);
        if(hour > 0) time -= hour * ONE_HOUR;

        int minute = (int)((time) / ONE_MINUTE);
        if(minute > 0) time -= minute * ONE_MINUTE;

        int second = (int)((time) / ONE_SECOND);
        if(second > 0) time -= second * ONE_SECOND;

        int milisecond = (int)time;

        return   right("   " + day, 3)
                +":"
                +right("  " + hour, 2)
                +":"
                +right("  " + minute, 2)
                +":"
                +right("  " + second, 2)
                +":"
                +right("   " + milisecond, 3)
                ;
    }

    /**
     * A repeatTime of zero gives "", and a negative one throws NegativeArraySizeException.
     */
    public static String createString(char ch, int repeatTime) {
        char[] charArr = new char[repeatTime];

        for(int i = 0; i < charArr.length; i++) {
            charArr[i] = ch;
        }
        return new String(charArr);
    }

    /**
     * Appends str repeatTime times, so a multi-character str gives a longer result than
     * repeatTime. The buffer size is only a starting capacity, but a negative repeatTime still
     * throws from the constructor.
     */
    public static String createString(String str, int repeatTime) {
        StringBuffer sb = new StringBuffer(repeatTime);

        for(int i = 0; i < repeatTime; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    /** 문자열(str)에서 특정문자(ch)의 갯수를 알려준다.
     * @param str 문자열
     * @param ch  데이터가 있는지 알고 싶은 문자
     * @return    특정문자의 갯수
     */
    public static int getCharCount(String str,char ch){
        int length  = str.length();
        int cnt     = 0;
        for(int i = 0 ; i < length ; i++){
            if(str.charAt(i) == ch) ++cnt;
        }
        return cnt;
    }

    /** 영숫자 인지 아닌지 결정한다.
     * @param ch Character 문자
     * @return 영숫자일 경우 true  , 아닐경우 false
     */
    public static boolean isAlphaChar(char ch){
        boolean result = false;
        // Only the ASCII digits and letters held in the table match, so accented or other-script
        // letters return false.
        for(int i= 0 ; i < numbersAndLetters.length; i++){
            if(numbersAndLetters[i] == ch){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * An empty string returns true. The scan stops at the first character that is not in the
     * table.
     */
    public static boolean isAlphaString(String str){
        boolean result = true;
        for(int i = 0 ; i < str.length() ; i++){
            if(!isAlphaChar(str.charAt(i))){
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Writes the full printStackTrace output, causes included, into an in-memory writer and
     * returns it as text.
     */
    public static String getStacktrace(Throwable e) {
        CharArrayWriter aos = new CharArrayWriter();
        e.printStackTrace(new PrintWriter(aos));
        return aos.toString();
    }

    /**
     * Matches with '*' standing for any run of characters. A pattern of only "*" matches
     * everything, and a pattern without '*' means plain equality. A star ends at the first str
     * character equal to the pattern character after it, and the scan never goes back to retry a
     * later position. For example, "abc.log" against "*.log" skips a, b and c, leaves the star at
     * '.', and then matches ".log" to succeed. A null str or wildCard throws NullPointerException.
     */
    public static boolean isMatchWildCard(String str, String wildCard){
        boolean result = false;
        if(wildCard.equals("*")){
            result = true;
        }else if(wildCard.indexOf('*') == -1){
            result = str.equals(wildCard);
        }else{
            int strLen      = str.length();
            int wildCardLen = wildCard.length();
            int i = 0 , j = 0;
            while(strLen != i || wildCardLen != j){
                if(strLen == i){
                    // str 을 다 읽었으므로 남은 패턴은 보지 않고 성공
                    result = true;
                    break;
                }else if(wildCardLen == j){
                    // str 이 남아있으므로 실패 들여다볼 필요도 없음
                    break;
                }
                // 패턴 매칭중...
                char strCh = str.charAt(i);
                char wcCh = wildCard.charAt(j);
                if(wcCh == '*'){
                    // The star is left behind only when the next pattern character matches now.
                    // Otherwise one more str character is absorbed.
                    if( j + 1 < wildCardLen && str.charAt(i) == wildCard.charAt(j+1) ){
                        // * 이후 패턴이 실재하므로 검색패턴을 skip
                        ++j;
                    }else{
                        // str 을 skip
                        ++i;
                    }
                }else if(strCh == wcCh){
                    // 매칭되었으므로 다음글자를 읽음
                    ++i; ++j;
                }else{
                    break;
                }
            }
        }
        return result;
    }

    public static String b2h(byte[] bs) {
        return b2h(bs, 0, bs.length);
    }

    public static String b2h(byte[] bs,int offset,int len) {
        return b2h(bs, offset, len, 16);
    }

    /**
     * Writes each byte from offset as two lower-case hex digits, separated by spaces, with CRLF
     * after every bytesPerLine bytes and no space after the last byte. toHexString sign-extends a
     * negative byte, so (byte)0xA5 gives "ffffffa5", which right(...,2) cuts to "a5". 0x05 gives
     * "005", which becomes "05".
     */
    public static String b2h(byte[] bs,int offset,int len, int bytesPerLine) {
        StringBuffer buffer = new StringBuffer();
        int countPerLine = 0;
        int maxOffset = offset + len;
        while(offset < maxOffset) {
            buffer.append(right("00" + Integer.toHexString(bs[offset]), 2));

            countPerLine ++;

            if(countPerLine == bytesPerLine) {
                buffer.append("\r\n");
                countPerLine = 0;
            }else {
                if((offset+1) < maxOffset) buffer.append(" ");
            }

            offset ++;
        }
        return buffer.toString();
    }

    /** 바이트를 문자열로 받는다.
     * @param aByte 바이트
     * @return 바이트 문자열 (8자리) ex) 0b10100110 -> 10100110
     */
    public static String binaryString(byte aByte){
        // A negative byte gives 32 sign-extended digits, which the last step cuts to eight. A
        // positive one is padded with eight zeros and then cut, so 5 gives "101", then
        // "00000000101", then "00000101".
        String tmp = Integer.toBinaryString(aByte);
        if(tmp.length() < 8)    tmp = "00000000" + tmp;

        if(tmp.length() > 8)    tmp = tmp.substring(tmp.length()-8, tmp.length());

        return tmp;
    }

    /**
     * Gives two upper-case hex digits. The & 0x0F mask removes the sign bits that >> keeps for
     * negative bytes, so (byte)0xA5 gives "A5".
     */
    public static String hexString(byte b) {
        StringBuffer hex = new StringBuffer();
        char firstHalf = (char) (b >> 4 & 0x0F);
        if (firstHalf > 9){
            firstHalf = (char) (firstHalf - 10 + (int) 'A');
        }else {
            firstHalf = (char) (firstHalf + (int) '0');
        }
        hex.append(firstHalf);
        char secondHalf = (char) (b & 0x0F);
        if (secondHalf > 9){
            secondHalf = (char) (secondHalf - 10 + (int) 'A');
        }else {
            secondHalf = (char) (secondHalf + (int) '0');
        }
        hex.append(secondHalf);
        return hex.toString();
    }

    /**
     * Gives all eight nibbles of i, most significant first, in upper case, so 255 gives
     * "000000FF". The dump uses it for its line labels.
     */
    public static String hexString(int i) {
        StringBuffer hex = new StringBuffer();

        for(int l = 28; l >= 0; l-=4) {
            char part;
            part = (char) (i >> l & 0x0F);
            if (part > 9){
                part = (char) (part - 10 + (int) 'A');
            } else {
                part = (char) (part + (int) '0');
            }
            hex.append(part);
        }
        return hex.toString();
    }

    /**
     * Renders the dump of dataBytes from offset up to end into memory and decodes it with the
     * platform charset. A failure is printed, and whatever was written before it is still
     * returned. The reset comes after toString, so it does not change the returned text.
     */
    public static String getBinaryHexDump(byte[] dataBytes, int offset, int end) {
        String returnString = null;

        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

        try{
            writeBinaryHexDump(baos, dataBytes, offset, end);
        }catch(Throwable t){
            t.printStackTrace();
        }

        returnString = baos.toString();
        baos.reset();

        return returnString;
    }

    /**
     * Uses 16 bytes per line in groups of 8.
     */
    public static void writeBinaryHexDump(java.io.OutputStream baos,byte[] dataBytes, int offset, int end)
                                          throws java.io.IOException
    {
        writeBinaryHexDump(baos,dataBytes,offset,end,16,8);
    }

    /**
     * Writes one line per BytesPerLine bytes. Each line holds an eight-digit hex line counter (the
     * line index, not the byte offset), a colon, the hex bytes with two extra spaces before each
     * group, and then the bytes as text, with anything outside 0x20 to 0x7E shown as '.'. Each
     * line ends with CRLF and is written as platform-charset bytes. A BytesPerGroup of 0 throws
     * ArithmeticException from the modulo.
     */
    public static void writeBinaryHexDump(java.io.OutputStream baos,byte[] dataBytes, int offset, int end,
                                          int BytesPerLine,int BytesPerGroup)
                                          throws java.io.IOException
    {
        StringBuffer sb     = new StringBuffer();
        StringBuffer rawBuf = new StringBuffer();

        int intLine     = 0;
        int intOffset   = offset;
        // end is an exclusive index into dataBytes
        int intMax      = end;

        String  homo    = "";
        byte    theByte = 0;
        int     countNumOfColumn = 0;

        String lineStr  = "";

        while(intOffset < intMax){
            sb.delete(0, sb.length());
            rawBuf.delete(0, rawBuf.length());

            lineStr   = hexString(intLine);

            sb.append(lineStr);
            sb.append(':');

            // The loop runs one column past the last, so the group spacing also lands before the
            // text column, and then the break stops it.
            for(countNumOfColumn = 0; countNumOfColumn <= BytesPerLine; countNumOfColumn++){
                if(countNumOfColumn % BytesPerGroup == 0) sb.append("  ");

                if(countNumOfColumn == BytesPerLine) break;

                if(intOffset < intMax){
                    theByte = dataBytes[intOffset];
                    homo    = hexString(theByte);
                }else{
                    // Past the end of the data, a column shows two blanks in hex and a space in
                    // the text part.
                    theByte = 32;
                    homo    = "  ";
                }

                // Bytes are signed, so values above 0x7F are negative and shown as '.'.
                if(theByte >= 0x20 && theByte <= 0x7E) {
                    rawBuf.append((char)theByte);
                }else {
                    rawBuf.append(".");
                }

                sb.append(homo);
                sb.append(' ');


                ++intOffset;
            }

            sb.append(rawBuf.toString());

            sb.append("\r\n");

            ++intLine;

            baos.write(sb.toString().getBytes());
        }
    }

    /**
     * Returns the characters between byte positions index1 (inclusive) and index2 (exclusive) of
     * the platform-charset encoding, so "abc" with 1 and 3 gives "bc". The bytes are decoded again
     * with that charset, so a cut inside a multi-byte character yields replacement characters.
     */
    public static String getB(String str, int index1, int index2) {
    	if(str == null)							throw new NullPointerException("s can't be null");
    	if(str.equals(""))							throw new IllegalArgumentException("s can't be empty");
    	if(index1 <  0)								throw new StringIndexOutOfBoundsException(index1);
    	if(index2 >  str.getBytes().length)			throw new StringIndexOutOfBoundsException(index2);
    	if(index1 >  index2)						throw new StringIndexOutOfBoundsException(index2-index1);

    	byte[] b1 = str.getBytes();
    	byte[] b2 = new byte[index2-index1];
    	int j=0;
    	for(int i=index1;i<index2;i++){
    		b2[j] = b1[i];
    		j++;
    	}

    	return new String(b2);
    }

    //"yyyy/MM/dd"의 형식으로 오는 date 값을 java.sql.Timestamp 로 바꾸어준다.
    public static Timestamp setTimeStamp(String p, String date) throws Exception{
    	java.util.Date date2 = null;

    	SimpleDateFormat formatter;
    	try {
    		// A null pattern falls back to "yyyy/MM/dd". SimpleDateFormat is lenient by default,
    		// so out-of-range fields roll over instead of failing. Parse errors are printed and
    		// then rethrown.
    		if(p == null) formatter = new SimpleDateFormat ("yyyy/MM/dd");
    		else formatter = new SimpleDateFormat (p);

    		date2 = formatter.parse(date);
    	}catch(Exception e) {
    		e.printStackTrace();
    		throw(e);
    	}
    	return new Timestamp(date2.getTime());
    }

    public static Timestamp setTimeStamp( String date) throws Exception{
    	return setTimeStamp(null, date);
    }

    //java.sql.Timestamp 형식의 time 값을 p 의 형식 "yyyy/MM/dd" 으로 바꾸어준다.
    public static String getTimeStamp(String p, Timestamp time){
    	SimpleDateFormat formatter;

    	// A new formatter is made on each call, so no instance is shared between callers.
    	if(p == null) formatter = new SimpleDateFormat ("yyyy/MM/dd");
		else          formatter = new SimpleDateFormat (p);

		return formatter.format(time);
    }

    public static String getTimeStamp(Timestamp time){
    	return getTimeStamp(null, time);
    }

    //문자열을 p 기준으로 잘라서 새로운 Vector 형으로 만들기
    public static Vector getStrCut(String msg, String p) {
    	StringTokenizer st;
	    Vector statment = new Vector();

	    // StringTokenizer treats every character of p as a delimiter and drops empty tokens.
	    // Unlike split, "a,,b" with "," gives [a, b], and a p of ",;" splits on either character.
	    if(msg !=  null && msg !=  "") {
	    	st = new StringTokenizer(msg, p);
	    	while ( st.hasMoreTokens() ) {
	    		statment.addElement(st.nextToken());
	    	}
	    }
	    return statment;
    }

    /**
     * Returns "0" for null or "". A string of spaces is returned as it is.
     */
    public static String zerostr(String msg) {
		if(msg == null || msg.equals(""))
    		return "0";

		return msg;
    }

    /**
     소수점길이 만큼 맞추기
     **/
    public static String alignFloat(String p, int nlen) {
    	int dotIndex;

    	if(p == null) return p;
    	// A missing dot is appended so that zeros can follow. For example, "12" with nlen 2 gives
    	// "12.00".
    	if(p.indexOf('.') == -1) {
    		p += ".";
    		dotIndex = p.length()-1;
    	}else {
    		dotIndex = p.indexOf('.');
    		// A leading dot gets a zero in front, so ".5" becomes "0.5".
    		if(dotIndex == 0) {
    			p = "0" + p;
    			dotIndex = 1;
    		}
    	}

    	int decLen = p.length() - (dotIndex + 1);

    	// The first digit to be dropped decides the outcome. If it is 5 or more, the number goes
    	// through BigDecimal with HALF_UP; otherwise the extra digits are simply cut. For example,
    	// "1.2349" with nlen 2 checks '4' at position 4 and gives "1.23", while "1.235" checks '5'
    	// and gives "1.24".
    	if(decLen > nlen) {
    		int cut = decLen - nlen;
    		int pos = p.length() - cut;
    		if(Integer.parseInt(p.substring(pos, pos+1)) >= 5) {
    			return new BigDecimal(p).setScale(nlen, RoundingMode.HALF_UP).toPlainString();
    		}
    		return p.substring(0,p.length()-cut);
    	}
    	for(; decLen < nlen; decLen++) {
    		p += "0";
    	}
    	return p;
    }

    /**
     * The double is turned into text with Double.toString before alignment.
     */
    public static String alignFloat(double p, int nlen) {
    	return alignFloat(p+"", nlen);
    }

    /**
     * Only a null or empty string becomes the non-breaking-space entity. Other text is returned as
     * it is, with no escaping.
     */
    public static String nbspConvert(String oldStr) {
    	if(oldStr == null || oldStr.equals(""))
    		return "&nbsp;";
    	else
    		return oldStr;
    }

    /**
     * Only a null or empty string becomes a line-break tag. Other text is returned as it is.
     */
    public static String brConvert(String oldStr) {
    	if(oldStr == null || oldStr.equals(""))
    		return "<br>";
    	else
    		return oldStr;
    }

    /**
     * Sets to "" every public String field of obj, inherited ones included, that holds null.
     * Non-null values are written back unchanged. Any exception from reading or writing a field,
     * such as on a final field, is swallowed, and the loop moves on.
     */
    public static void fixNull(Object obj) {
    	int i = 0;

    	if(obj == null) return;

    	Class c = obj.getClass();
    	if(c.isPrimitive()) return;

    	Field[] f = c.getFields();

    	for(i=0;i < f.length;i++){
    		try{
    			Object o = f[i].get(obj);

    			if(f[i].getType().getName().equals("java.lang.String") ) {
    				if(o == null){
    					f[i].set(obj, "");
    				}else{
    					f[i].set(obj, o);
    				}
    			}
    		}catch(Exception e){
    		}
    	}
    }

    /**
     * Works like fixNull, but walks deeper. Each array element is processed, and every non-null
     * public field that is neither primitive nor String is visited in turn. Primitive fields are
     * skipped, and exceptions per field are swallowed.
     */
    public static void fixNullAll(Object obj) {
    	int i = 0;

    	if(obj == null) return;

    	Class c = obj.getClass();
    	if(c.isPrimitive()) return;

    	if(c.isArray()) {
    		int len = Array.getLength(obj);
    		for(i=0;i < len;i++){
    			fixNullAll(Array.get(obj, i));
    		}
    	}else {
    		Field[] f = c.getFields();

    		for(i=0;i < f.length;i++){
    			try{
    				Object o = f[i].get(obj);
    				Class cls = f[i].getType();
    				if(cls.isPrimitive()) continue;

    				if(cls.getName().equals("java.lang.String") ) {
    					if(o == null){
    						f[i].set(obj, "");
    					}else{
    						f[i].set(obj, o);
    					}
    				}else {
    					if(o != null) {
    						fixNullAll(o);
    					}
    				}
    			}catch(Exception e){
    			}
    		}
    	}
    }

    /**
     * An int always converts to non-blank text, so these two overloads never return the
     * replacement.
     */
    public static String nvl(int i) {
    	return nvl(i, "");
    }
    public static String nvl(int i, String replace) {
    	return nvl(String.valueOf(i), replace);
    }
    public static String nvl(String s) {
    	return nvl(s, "");
    }
    /**
     * Blank means null or only whitespace. Non-blank text is returned untrimmed.
     */
    public static String nvl(String s, String replace) {
    	if(s == null || s.trim().equals("")) return replace;
    	return s;
    }

    public static String stos(int i) {
    	return stos(i, "");
    }
    public static String stos(int i, String replace) {
    	return stos(String.valueOf(i), replace);
    }
    public static String stos(String s) {
    	return stos(s, "");
    }
    /**
     * Follows the same rule as nvl: null or whitespace-only input gives replace, and anything else
     * is returned untrimmed.
     */
    public static String stos(String s, String replace) {
    	if(s == null || s.trim().equals("")) return replace;
    	return s;
    }

    /**
     * Returns a new array one longer than orig, with add at the end. The Properties objects are
     * shared, not copied. A null orig gives a one-element array, and add may itself be null. If
     * the copy throws, orig is returned as it is.
     */
    public static Properties[] copyProperty(Properties[] orig, Properties add){
    	Properties[] cp=null;
    	if(orig==null){
    		cp   = new Properties[1];
        	cp[0]= add;
    	}else{
    		try{
    			cp = new Properties[orig.length+1];
    			System.arraycopy(orig,0,cp,0,orig.length);
    			cp[orig.length] = add;
    		}catch (Exception e){
    			cp=orig;
    		}
    	}

    	return cp;
    }

	/**
	 * Fills a ten-character result from right to left with the last characters of Data, putting
	 * '/' at positions 3 and 6 and '0' where Data runs out. For example, "12345678" gives
	 * "123/45/678" and "5" gives "000/00/005". Only the last eight characters of Data are used.
	 */
	public static String getSplitStr(String Data) {
		int st_idx = 0;

		st_idx = Data.length() -1;

		char temp[] = Data.toCharArray();
		char result[] = new char[10];

		for(int i=9;i>=0 ; i--) {

			if(i != 3 && i != 6) {
				if(st_idx >= 0) {
					result[i] = temp[st_idx--];
				}else {
					result[i] = '0';
				}
			}

			else {
				result[i] = '/';
			}
		}

		return new String(result);
	}

	/**
	 * Splits off the fractional part at the last dot, but only when the first dot is past index 0.
	 * The integer part is left-padded with '0' to fill characters, keeping only its rightmost fill
	 * characters, and the fraction is added back. For example, "12.5" with 5 gives "00012.5" and
	 * "1234567" with 5 gives "34567". Failures, such as a null Data or a negative fill, come back
	 * wrapped in a plain Exception.
	 */
	public static String fillChar(String Data,int fill,String SeperateStr) throws Exception{
		char result[];
		String tmp="";

		try {
			if( (Data).indexOf(".") > 0 ){
				tmp = Data.substring(Data.lastIndexOf("."));
				Data = Data.substring(0,Data.lastIndexOf("."));
			}

			int i3 = Data.length() -1;
			char temp[] = Data.toCharArray();
			result = new char[fill];

			for(int i=fill-1;i>=0 ; i--) {

				if(i3 >= 0) {
					result[i] = temp[i3--];
				}else {
					result[i] = '0';
				}
			}
		}catch(Exception e) {
			throw new Exception("StringUtil.fillChar() : "+e);
		}

		return new String(result)+tmp;
	}


	/**
	 * Replaces each occurrence of subject by scanning the remaining text after every match, so
	 * "a.b.c" with "." and "/" gives "a/b/c".
	 */
	public static String strReplace(String source, String subject,String object) {

		StringBuffer rBuffer = new StringBuffer();
		String preStr = "";
		String nextStr = source;
		String srcStr = source;
		while (true) {
			int srcId = nextStr.indexOf(subject);
			if (srcId < 0) {
				break;
			}
			preStr = nextStr.substring(0, srcId);
			nextStr = nextStr.substring(srcId + subject.length());
			rBuffer.append(preStr);
			rBuffer.append(object);
		}
		rBuffer.append(nextStr);
		srcStr = rBuffer.toString();
		return srcStr;
	}

	/**
	 * Puts img in front length - str.length() times, so lPad("7", 3, "0") gives "007". A str
	 * already at length or longer is returned uncut. An img longer than one character makes the
	 * result longer than length.
	 */
	public static String lPad( String str,int length,String img )
    {
        if (str == null) {
            str = "";
        }
        StringBuffer pStr = new StringBuffer( length );

        for( int i = 0; i < length-str.length(); i++ ){
            pStr.append( img );
        }
        return( pStr.toString()+str );
    }

    /**
     * Mirrors lPad but appends the padding, so rPad("7", 3, "0") gives "700".
     */
    public static String rPad( String str,int length,String img ){
        if (str == null) {
            str = "";
        }
        StringBuffer pStr = new StringBuffer( length );

        for( int i = 0; i < length-str.length(); i++ ){
            pStr.append( img );
        }
        return( str+pStr.toString() );
    }
    /**
     * <PRE>
     * 임의의 길이로 자르는 메소드
     *
     * Usage
     *
     * getSubstring("sdfsdㄹㅇㅁㄴㄻㄴㅇㄹfsdfsfdsf", 5, true);
     *
     * Info
     *  첫번째 파라미터로 넘어 온 스트링을 두번째 파라미터로 넘어
     *  온 길이로 자르는 데, 이때 주의 할 점은 첫번째 파라미터가 한글일 경우 길이를 2로 처리 하고,
     *  영문, 숫자, 그리고 특수문자는 1로 처리 한다. 따라서 원하는 길이보다
     *  짧은 결과가 나올 수 있다.
     *  세번째 파라미터가 true 이면 잘린 경우 ".." 를 붙인다.
     * </PRE>
     */

    public static String getSubstring( String cStr, int iSize, boolean bYN){
    	StringBuffer sb = new StringBuffer();

		char[] c = cStr.toCharArray();
		int iCnt = 0;

		// The width is counted per character. Only the three Hangul blocks count 2, and every
		// other character counts 1. The ".." added on a cut does not count toward iSize, so the
		// output can be two wider than iSize. For example, "abcdef" with 3 and true gives "abc..".
		for (int i = 0; i < c.length; i++) {
			if(Character.UnicodeBlock.of(c[i])
			            == Character.UnicodeBlock.HANGUL_SYLLABLES
			      || Character.UnicodeBlock.of(c[i])
			            == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
			      || Character.UnicodeBlock.of(c[i])
			            == Character.UnicodeBlock.HANGUL_JAMO){

				iCnt = iCnt + 2;

				if (iCnt > iSize) {
					if(bYN) sb.append("..");
					break;
				}
				sb.append(c[i]);
			}else{
				iCnt++;

				if (iCnt > iSize) {
					if(bYN) sb.append("..");
					break;
				}
				sb.append(c[i]);
			}
		}
		return sb.toString();
    }

	/**
	 * Turns each CR LF pair into "<br>" followed by CR LF, and keeps a lone CR as it is. A bare LF
	 * gets no tag.
	 */
	public static String convertHtmlBr(String str) {
		if (str == null) {
			return "";
		}

		int len = str.length();
		StringBuffer sb = new StringBuffer();
		String s;

		for (int i = 0; i < len; i++) {
			s = str.substring(i, i + 1);
			// At a CR, s is switched to the next character, which is emitted after the optional
			// tag. i++ then keeps that character from being read twice.
			if ("\r".compareTo(s) == 0) {
				s = str.substring(i + 1, i + 2);
				if ("\n".compareTo(s) == 0) {
					sb.append("<br>\r");
				} else {
					sb.append("\r");
				}
				// the next character is appended below
				i++;
			}
			sb.append(s);
		}

		return sb.toString();
	}


    /**
     * Prints the trace through a PrintStream into a byte buffer in the platform charset, and
     * closes the stream before reading the text. Only CR LF pairs receive "<br>", so a trace
     * written with a bare LF line separator comes back without tags.
     */
    public static String stackTraceToString(Throwable e) {
	      ByteArrayOutputStream aos = new ByteArrayOutputStream();
	      PrintStream ps = new PrintStream(aos);
	      e.printStackTrace(ps);
	      ps.close();
	      String traceString = aos.toString();
	      try {
	          aos.close();
	      }catch(IOException ex) {
	          ex.printStackTrace();
	      }
	      return convertHtmlBr(traceString);
  	}

	/**
	 * Returns the text from the last dot, dot included, so "a.tar.gz" gives ".gz". The result is
	 * null when there is no dot or the first dot is at index 0, so ".a.b" gives null. A null Data
	 * is rethrown as a plain Exception.
	 */
	public static String getFileExt(String Data) throws Exception{
		try {
			if( (Data).indexOf(".") > 0 )
				Data = Data.substring(Data.lastIndexOf("."));
			else
				Data = null;

		}catch(Exception e) {
			throw new Exception("StringUtil.fillChar() : "+e);
		}

		return Data;
	}

	/**
	 * Works like getFileExt but drops the dot, so "a.tar.gz" gives "gz". Instead of throwing on a
	 * null Data, it returns a fixed message string.
	 */
	public static String getFileExtStr(String Data) {
		try {
			if( (Data).indexOf(".") > 0 )
				Data = Data.substring(Data.lastIndexOf(".")+1);
			else
				Data = null;

		}catch(Exception e) {
			return "알수없는파일";
		}

		return Data;
	}

	/**
	 * Returns the text before the last dot, so "a.tar.gz" gives "a.tar". It uses the same null
	 * rules as getFileExt.
	 */
	public static String getFileName(String Data) throws Exception{
		try {
			if( (Data).indexOf(".") > 0 )
				Data = Data.substring(0,Data.lastIndexOf("."));
			else
				Data = null;

		}catch(Exception e) {
			throw new Exception("StringUtil.fillChar() : "+e);
		}

		return Data;
	}

	/**
	 * Returns the text from the last backslash, backslash included, so "dir\\f.txt" gives
	 * "\\f.txt". Only backslashes count as separators, and no backslash past index 0 gives null.
	 */
	public static String getFileNameFromPath(String Data) throws Exception {
		try {
			if( (Data).indexOf("\\") > 0 ) {
				Data = Data.substring(Data.lastIndexOf("\\"));
			} else {
				Data = null;
			}

		} catch(Exception e) {
			throw new Exception("StringUtil.fillChar() : "+e);
		}

		return Data;
	}

    /**
     * Counts each UTF-16 unit above 0x7F as 2 and every other unit as 1, so "ab" followed by one
     * Hangul syllable gives 4. Unlike getSubstring, every non-ASCII character is doubled here.
     */
    public static int getCharLength(String msg) {
    	int cnt = 0;
    	int len = msg.length();

    	for(int i=1; i<=len; i++) {
    		if(msg.charAt(i-1) > 0x7f) {
    			cnt += 2;
    		}else {
    			cnt ++;
    		}
    	}
    	return cnt;
    }

    /**
     * Only space, tab, CR and LF count. Form feed and other Unicode spaces return false.
     */
    public static boolean isWhite(char c){
        return c == ' '  ||  c == '\t' ||
               c == '\r' ||  c == '\n';
    }

    /**
     * An argument whose static type is String picks the String overload instead, and that one also
     * rejects "".
     */
    public static boolean nchk(Object cValue){
        return(cValue != null);
    }

    /**
     * A null input gives the empty string, not a space character, and any other value is returned
     * unchanged.
     */
    public static String null2Space(String _str){
        String result = "";

        if(_str == null) return result;
        else return _str;
    }

}
