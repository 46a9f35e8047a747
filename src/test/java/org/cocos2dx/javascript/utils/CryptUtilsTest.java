/*
 * Checks CryptUtils' static helpers against the JDK and against known answers. AESEncrypt's hex
 * output is decrypted independently with AES/CBC/PKCS5Padding, Base64 is encoded and decoded, and
 * MD5 is taken of a string and of a file holding the same bytes. The temporary folder rule gives
 * each run a fresh directory for the file checks.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crypto helpers as a script calls them. */
@RunWith(RobolectricTestRunner.class)
public class CryptUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scriptCryptoHelpers() throws Exception {
        String key = "000102030405060708090a0b0c0d0e0f";
        String hex = CryptUtils.AESEncrypt("hello tv", key);
        // These are the same 16 bytes the hex key spells out, used as both key and IV; decryption
        // succeeds only if AESEncrypt does likewise.
        byte[] k = new byte[16];
        for (int i = 0; i < 16; i++) {
            k[i] = (byte) i;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        // The hex output is read two characters per byte, so "0a" becomes 10.
        byte[] enc = new byte[hex.length() / 2];
        for (int i = 0; i < enc.length; i++) {
            enc[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals("hello tv", new String(cipher.doFinal(enc), "utf-8"));

        assertEquals("aGVsbG8=", CryptUtils.Base64Encode("hello".getBytes()));
        assertArrayEquals("hello".getBytes(), CryptUtils.Base64Decode("aGVsbG8="));
        assertEquals("5d41402abc4b2a76b9719d911017c592", CryptUtils.MD5("hello"));

        File f = tmp.newFile("a.bin");
        FileOutputStream out = new FileOutputStream(f);
        out.write("hello".getBytes());
        out.close();
        assertEquals("5d41402abc4b2a76b9719d911017c592", CryptUtils.md5sum(f.getPath()));
        // A path that does not exist gives an empty string rather than an exception.
        assertEquals("", CryptUtils.md5sum(new File(tmp.getRoot(), "missing").getPath()));
    }
}
