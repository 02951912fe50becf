/*
 * Gives subclasses shared-preferences storage whose string values are RSA-encrypted with a key
 * pair kept in the Android keystore under an alias. The constructor loads the keystore and
 * generates the pair if the alias is missing. encryptString and decryptString each obtain a cipher
 * from getCipher, which regenerates the pair if it has since been deleted. Encrypted bytes are
 * stored as Base64 text, and empty strings pass through both methods unchanged. deleteKey removes
 * the pair, which leaves previously encrypted values undecryptable.
 */
package com.prilavia.persistance.sharedPreferences.base;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.evrelia.appbaselibrary.utils.Log;
import com.prilavia.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * SP implementation to encrypt and decrypt string
 * Uses Android Keystore to obfuscate data
 * This class needs to be extended to make an encrypted SP object
 */

public abstract class AbstractObfuscatedSp extends AbstractSP
{
    //============================================ STATIC ====================================================================================

    private static final String KEYSTORE = "AndroidKeyStore";
    /**
     * RSA with PKCS#1 v1.5 padding encrypts a single block, so each plaintext's UTF-8 bytes must
     * fit in at most the key size in bytes minus 11.
     */
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final String TAG = AbstractObfuscatedSp.class.getSimpleName();

    //============================================ OBJECTS =====================================================================================
    private String alias;
    /**
     * Loaded once in the constructor and reused by getCipher and deleteKey.
     */
    private KeyStore keyStore;
    /**
     * Kept so getCipher can regenerate the key pair.
     */
    private Context context;

    public AbstractObfuscatedSp(Context context, @NonNull String alias) throws Exception
    {
        super(context);
        Log.d(TAG, "Trying to initialize the obfuscated SP...");
        this.context = context;
        // TextUtils.isEmpty also treats null as empty, so a null alias is rejected here too.
        if(TextUtils.isEmpty(alias))
            throw new IllegalArgumentException("Alias cannot be an empty string!");
        this.alias = alias;
        keyStore = KeyStore.getInstance(KEYSTORE);
        // An AndroidKeyStore instance must be loaded, with no input stream, before any lookup.
        keyStore.load(null);
        if(!keyStore.containsAlias(alias))
        {
            createKey(context, alias);
        }
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Create a new keystore key to use in encryption and decryption
     */
    private void createKey(Context context, String alias)
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        Log.d(TAG, "Alias '" + alias + "' not present. Generating a new key...");
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid from now until CERTIFICATE_VALIDITY_YEARS years
        // later.
        end.add(Calendar.YEAR, Constants.CERTIFICATE_VALIDITY_YEARS);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=SampleVendor"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", KEYSTORE);
        generator.initialize(spec);
        Log.d(TAG, "Key successfully generated!");

        // Generating the pair stores it in the keystore under the alias, so the returned pair is
        // not needed.
        generator.generateKeyPair();
    }

    //TODO -> See if this results to a fatal crash
    public void deleteKey()
    {
        try
        {
            // After this, the next getCipher call generates a new pair under the same alias.
            keyStore.deleteEntry(alias);
            Log.d(TAG, "Keystore '" + alias + "' has been deleted!");
        }
        catch(KeyStoreException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Retrieve the correct cipher for both encryption and decryption using selected options
     */
    private Cipher getCipher(int option)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException
    {
        //TODO -> See if you need to create a new key every time
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        // A null entry means the pair was deleted after construction, for example by deleteKey.
        if(privateKeyEntry == null)
        {
            try
            {
                createKey(context, alias);
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            }
            catch(InvalidAlgorithmParameterException e)
            {
                Log.e(TAG, "Error: " + e.getMessage());
            }
        }

        // Creates a new Cipher instance on each call, initialised for the requested mode only.
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        if(option == Cipher.ENCRYPT_MODE)
        {
            // Encryption needs only the public key, which is read from the entry's certificate.
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            cipher.init(option, publicKey);
        }
        else if(option == Cipher.DECRYPT_MODE)
        {
            // Decryption uses the private key of the same entry.
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            cipher.init(option, privateKey);
        }
        else
            throw new IllegalArgumentException("You must provide a valid option between encrypt and decrypt!");

        return cipher;
    }

    /**
     * Take a string as parameters and encrypt it
     */

    protected String encryptString(@NonNull String initialText)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, IOException, UnrecoverableEntryException, KeyStoreException
    {
        Log.d(TAG, "Start encrypting string...");
        // Empty input is returned as is, so storing and reading an empty value never touches the
        // key.
        if(!TextUtils.isEmpty(initialText))
        {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(initialText.getBytes("UTF-8"));
            // Closing runs the cipher's final step; until then the RSA block is not written to the
            // output stream.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            // The single RSA block becomes Base64 text; the DEFAULT flag adds line breaks, which
            // decoding with the same flag accepts.
            initialText = Base64.encodeToString(vals, Base64.DEFAULT);
        }
        return initialText;
    }

    /**
     * Take a string as parameter and decrypt it
     */

    protected String decryptString(@NonNull String cipherText)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException
    {
        Log.d(TAG, "Start decrypting string...");
        // Empty text is returned unchanged, matching how encryptString handles empty input.
        if(!TextUtils.isEmpty(cipherText))
        {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);

            CipherInputStream cipherInputStream = new CipherInputStream
                    (new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), cipher);

            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads the decrypted bytes one at a time until -1 marks the end of the stream.
            while((nextByte = cipherInputStream.read()) != -1)
            {
                byte buffer = (byte) nextByte;
                values.add(buffer);
            }

            // Copies the boxed bytes into an array so they can be decoded as UTF-8.
            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++)
            {
                bytes[i] = values.get(i);
            }

            cipherText = new String(bytes, 0, bytes.length, "UTF-8");
        }
        return cipherText;
    }
}
