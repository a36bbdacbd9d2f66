package com.vallenix.artist.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherCrypt {
    private static CipherCrypt instance;

    private final String password = "";

    byte[] buf = new byte[1024];
    private Cipher ecipher, dcipher;

    private CipherCrypt() {
        try {

            // Initialization vector for the CBC cipher
            byte[] salt = new byte[]{};

            // Create cipher from password
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(salt);
            KeySpec keySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            String algo = "DES/CBC/PKCS5Padding";
            ecipher = Cipher.getInstance(algo);
            dcipher = Cipher.getInstance(algo);
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidKeySpecException | InvalidAlgorithmParameterException
                | NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException e) {
        }
    }

    public static CipherCrypt getInstance() {
        if (instance == null) {
            instance = new CipherCrypt();
        }
        return instance;
    }

    /**
     * Encryption is done here.
     *
     * @param in, InputStream
     * @param out, OutputStream
     */
    public void encrypt(InputStream in, OutputStream out) {
        try {
            // Bytes written to out will be encrypted
            out = new CipherOutputStream(out, ecipher);
            // Read in the cleartext bytes and write to out to encrypt
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
        } catch (java.io.IOException e) {

        }
    }

    /**
     * Decryption is done here.
     *
     * @param in, encrypted InputStream
     * @param out, OutputStream receiving the cleartext
     */
    public void decrypt(InputStream in, OutputStream out) {
        try {
            // Bytes read from in will be decrypted
            in = new CipherInputStream(in, dcipher);
            // Read in the decrypted bytes and write the cleartext to out
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
        } catch (java.io.IOException e) {

        }
    }

    /**
     * Decrypt file.
     *
     * @param fileIn,  File to be decode.
     * @param fileOut, path of the decrypted output file.
     */
    public void decryptFile(String fileIn, String fileOut) {
        try {

            FileInputStream fis = new FileInputStream(new File(fileIn));
            File f = new File(fileOut);

            FileOutputStream fos = new FileOutputStream(f);
            byte[] buff = new byte[1024];
            int l = fis.read(buff);
            while (l > 0) {
                byte[] c = dcipher.update(buff, 0, l);
                if (c != null)
                    fos.write(c);
                l = fis.read(buff);
            }
            fos.write(dcipher.doFinal());
            fos.flush();
            fos.close();

        } catch (IllegalStateException | IllegalBlockSizeException
                | BadPaddingException | java.io.IOException e) {

        }
    }

    public Cipher getDcipher() {
        return dcipher;
    }

    public Cipher getEcipher() {
        return ecipher;
    }

}
