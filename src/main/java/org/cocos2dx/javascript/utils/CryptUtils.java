/*
 * Static helpers that wrap AES-CBC, RSA PKCS#1, Base64 and MD5 from the Java and Android crypto
 * APIs and convert between bytes and lowercase hex text. Cipher and digest results always leave as
 * hex through binArr2HexStr, and hex inputs are parsed by hexStr2BinArr, so callers pass strings
 * only. Failures inside the cipher and digest methods are printed and reported as an empty string
 * rather than thrown.
 */
package org.cocos2dx.javascript.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

    private static final String TAG = "cocos CryptUtils";

    /**
     * AES 加密
     */
    public static String AESEncrypt(String src, String key) {
        // A null key skips encryption entirely and returns "". Any exception, such as non-hex key
        // text, also returns "".
        String ret = "";
        if (key != null) {
            try {
                // The decoded key bytes serve as both the AES key and the CBC IV. AES-CBC requires
                // a 16-byte IV, so only a 32-hex-character key initialises. A 64-character key,
                // for example, makes init throw and the method returns "".
                byte[] keyb = hexStr2BinArr(key);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(keyb);
                SecretKeySpec skeySpec = new SecretKeySpec(keyb, "AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                // The plaintext is encoded as UTF-8, and PKCS5 padding always adds 1 to 16 bytes.
                // A 5-byte input therefore becomes 16 ciphertext bytes, which is 32 hex
                // characters.
                byte[] encrypted = cipher.doFinal(src.getBytes("utf-8"));
                ret = binArr2HexStr(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * base64 解码
     */
    public static byte[] Base64Decode(String src) {
        // With DEFAULT, line breaks in the input are accepted. Malformed Base64 throws
        // IllegalArgumentException to the caller; inside getRSAPublicKey the RSA methods catch it.
        return Base64.decode(src, Base64.DEFAULT);
    }

    /**
     * base64 编码
     */
    public static String Base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * md5
     */
    public static String MD5(String line) {
        try {
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // follows that default. The result is always 32 lowercase hex characters.
            byte[] btInput = line.getBytes();

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(btInput);
            return binArr2HexStr(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * RSA 解密
     */
    public static String RSADecrypt(String src, String key) {
        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The key is Base64 X.509 public-key text decoded by getRSAPublicKey. Decrypting with
            // it recovers data produced with the matching private key.
            cipher.init(Cipher.DECRYPT_MODE, getRSAPublicKey(key));
            // src must be hex ciphertext. The recovered bytes come back as hex, not as text.
            ret = binArr2HexStr(cipher.doFinal(hexStr2BinArr(src)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * RSA加密
     */
    public static String RSAEncrypt(String src, String key) {
        String ret = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // 公钥加密，私钥解密--公钥可以公开发布给所有人（接受方），私钥由自己留存或者给指定权限接受方
            // 私钥加密，公钥解密--发送人给所有接受方的内容，一般为声明，不隐藏发送方，类似政府消息发布
            cipher.init(Cipher.ENCRYPT_MODE, getRSAPublicKey(key));
            // PKCS#1 v1.5 limits the plaintext to the key size in bytes minus 11, for example 245
            // bytes for a 2048-bit key. Longer input throws and leaves ret as "".
            ret = binArr2HexStr(cipher.doFinal(src.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String binArr2HexStr(byte[] encrypted) {
        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte aEncrypted : encrypted) {
            // Masking with 0xFF maps negative bytes into 0 to 255, so -1 becomes "ff" rather than
            // "ffffffff". The padding below turns 0x0A's "a" into "0a", which keeps every byte at
            // exactly two characters.
            String h = Integer.toHexString(aEncrypted & 0xFF);
            if (h.length() == 1) {
                h = "0" + h;
            }
            sb.append(h);
        }

        return sb.toString();
    }

    /**
     * Expects Base64 of a DER X.509 SubjectPublicKeyInfo. Parse errors propagate to the RSA
     * callers, which turn them into "".
     */
    private static PublicKey getRSAPublicKey(String rsaPublicKey) throws Exception {
        byte[] keyBytes = Base64Decode(rsaPublicKey);

        // get the public key
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    private static byte[] hexStr2BinArr(String hexString) {
        // Two characters make one byte, so an odd trailing character is ignored: "abc" yields the
        // single byte 0xab. Non-hex pairs throw NumberFormatException.
        byte[] bArray = new byte[hexString.length() / 2];
        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bArray;
    }

    /**
     * 获取文件的MD5值
     */
    public static String md5sum(String fileFullName) {
        FileInputStream in = null;
        try {
            // The file is hashed in 4096-byte chunks, so it is never held in memory whole. A
            // missing or unreadable file returns "".
            byte buffer[] = new byte[4096];
            int len;
            in = new FileInputStream(fileFullName);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            return binArr2HexStr(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on both the successful return and the failure
            // path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
