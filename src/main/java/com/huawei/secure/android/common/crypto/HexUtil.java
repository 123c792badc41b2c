/*
 * Converts between byte arrays and hex strings. toHexString writes two lowercase digits per byte,
 * and hexStringToBytes reads two digits per byte back in either case.
 */
package com.huawei.secure.android.common.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 数字转换类
 *
 */
public final class HexUtil {
    private HexUtil() {
    }

    /**
     * Bytes to hex string string
     * @param bytes  the bytes array
     * @return return hex string
     */
    public static String toHexString(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        String tmp;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff" and not a
            // sign-extended value; 10 becomes "a" and is padded below to "0a".
            tmp = Integer.toHexString(bytes[i] & 0xFF);
            if (tmp.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(tmp);
        }

        return stringBuilder.toString();
    }

    /**
     * hex string to bytes
     * @param str the string
     * @return return bytes array
     */
    public static byte[] hexStringToBytes(final String str) {
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        String s = str.toUpperCase(Locale.ENGLISH);
        // The length is halved with integer division, so a trailing odd digit is ignored: "1A2"
        // yields one byte.
        byte[] result = new byte[s.length() / 2];

        try {
            byte[] str_array = s.getBytes("UTF-8");
            for (int i = 0; i < result.length; i++) {
                byte[] byte_tmp = new byte[1];
                byte_tmp[0] = str_array[i * 2];
                byte high =
                        (byte) (Byte.decode("0x" + new String(byte_tmp, "UTF-8")) << 4);

                byte_tmp[0] = str_array[i * 2 + 1];
                byte low = Byte.decode("0x" + new String(byte_tmp, "UTF-8"));

                // The high digit already sits in the top four bits and the low digit in the bottom
                // four, so XOR joins them: "1A" gives 0x10 ^ 0x0A = 0x1A.
                result[i] = (byte) (high ^ low);
            }

        } catch (UnsupportedEncodingException | NumberFormatException e) {
            // On a non-hex digit the loop stops, and the returned array keeps the bytes decoded so
            // far with zeros after them.
            new StringBuilder("hex string 2 byte array exception : ")
                    .append(e.getMessage());
            LogUtil.formatMessage("HexUtil");
        }

        return result;
    }

}
