/*
 * Turns strings into Base64 text and back using AES in CTR mode with a constant key and IV, plus a
 * CRC32 prefix that lets decryption detect wrong or damaged input. encryptString prepends the
 * 4-byte CRC of the string's bytes, encrypts and encodes. decryptString reverses these steps and
 * returns null on a CRC mismatch or on any exception.
 */
package app.geo;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {

    /**
     * Both are 16 bytes, so the cipher is AES-128; CTR decryption inverts encryption only when
     * both sides use this same key and IV.
     */
    private static final byte[] key = "ec.acme1.example".getBytes();
    private static final byte[] iv = "iv.acme1.example".getBytes();

    private static long crc32(byte[] buff, int offset, int count) {
        CRC32 crc32 = new CRC32();
        crc32.update(buff, offset, count);
        long crcVal = crc32.getValue();
        return crcVal;
    }

    private static byte[] aesDecrypt(byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // CTR without padding keeps the length unchanged, so the output is as long as the input.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }

    public static String decryptString(String encrypted) {
        try {
            byte[] cipherText = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] original = aesDecrypt(cipherText);

            // The first 4 bytes hold the CRC32 of the remaining payload
            long crc = ProtocolCodec.ByteWriter.readInt(original, 0) & 0xFFFFFFFFL;
            // The mask reads the stored int as unsigned so it matches CRC32.getValue, which ranges
            // from 0 to 2^32 - 1; without it, a CRC with the top bit set would compare as a
            // negative number.
            if (crc != crc32(original, 4, original.length - 4))
                return null;

            // Decodes with the platform default charset, matching getBytes in encryptString.
            return new String(original, 4, original.length - 4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String encryptString(String origin) {
        try {
            byte[] buff = origin.getBytes();

            // Example: a 3-byte string becomes 7 bytes with its CRC, encrypts to 7 bytes and
            // encodes to 12 Base64 characters of data.
            long crc = crc32(buff, 0, buff.length);
            byte[] crcPlus = new byte[buff.length + 4];
            // The cast keeps the low 32 bits, which hold the whole CRC.
            ProtocolCodec.ByteWriter.writeInt(crcPlus, 0, (int) crc);
            System.arraycopy(buff, 0, crcPlus, 4, buff.length);

            byte[] encrypted = aesEncrypt(crcPlus);
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static byte[] aesEncrypt(byte[] original) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(original);
        return encrypted;
    }
}
