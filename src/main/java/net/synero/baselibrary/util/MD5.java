/*
 * Computes the MD5 digest of a string's bytes in a chosen charset and returns it as lowercase hex,
 * with a GBK shortcut.
 */
package net.synero.baselibrary.util;

import java.security.MessageDigest;

public class MD5 {
    /**
     * 生成md5编码
     */
    public static String md5Hex(String source, String charsetName){
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try{
            byte[] btInput = source.getBytes(charsetName);

            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            mdInst.update(btInput);

            byte[] md = mdInst.digest();

            int j = md.length;
            // The 16-byte digest gives 32 hex chars.
            char str[] = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++){
                byte byte0 = md[i];
                // The mask drops the sign bits of the byte, so the high nibble maps to 0 to 15;
                // for example, byte 0xAB gives 'a' and then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch(Exception e){
            e.printStackTrace();
            // An unknown charset returns "" instead of throwing.
            return "";
        }
    }


    /**
     * 生成md5编码（gbk编码）
     */
    public static String md5HexGbk(String source){
        return md5Hex(source, "gbk");
    }
}
