/*
 * Declares static native fetch, save, encrypt and decrypt operations on strings, each taking a
 * caller object as its first argument.
 */
package com.lordaza;

public class Utils
{
    public Utils()
    {
    }

    public static native String fetchData(Object pThis, String pUid);

    public static native boolean saveData(Object pThis, String pData, String pUid);

    public static native String encryptData(Object pThis, String pText);

    public static native String decryptData(Object pThis, String pText);
}
