/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks. Any read or digest
 * failure yields "" instead of throwing.
 */
package com.brarero.fhp2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * @return the file's MD5 as 32 lower-case hex digits, or "" when it cannot be read
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            // BigInteger with signum 1 reads the digest as a positive number, and %032x restores
            // leading zeros. A digest starting 0x00 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            // "" can never equal a 32-digit MD5, so a comparison with it just fails.
            return "";
        }
    }
}
