package com.tms.android.lib;

import android.text.TextUtils;

public class XmlHelper {
    /**
     * Escapes the characters that XML text and attribute values may not hold as they are.
     */
    public static String protectSpecialCharacters(String s) {
        return TextUtils.htmlEncode(s);
    }
}
