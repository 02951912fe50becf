/*
 * Saves either a username and password pair or a single social token, each encrypted through the
 * keystore-backed base class, and reads them back as a Credentials object. Every save first
 * deletes the stored values and the keystore key, so only one kind of credential is stored and the
 * base class creates a new key pair on the next encryption. Reading decrypts whichever kind is
 * present; a decryption failure wipes everything and yields null.
 */
package com.prilavia.persistance.sharedPreferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrelia.appbaselibrary.utils.Log;
import com.prilavia.R;
import com.prilavia.objects.Credentials;
import com.prilavia.persistance.sharedPreferences.base.AbstractObfuscatedSp;

/**
 * Manages credentials (username and password, or a social token)
 * Uses an obfuscated SP to save and decrypt data
 */

public class SpCredentials extends AbstractObfuscatedSp
{
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SOCIAL = "social";

    private static final String TAG = SpCredentials.class.getSimpleName();

    public SpCredentials(Context context) throws Exception
    {
        // Uses the app name string as the keystore alias for this store's key pair.
        super(context, context.getString(R.string.app_name));
    }

    @Override
    public void delete()
    {
        getEditor().remove(KEY_USERNAME)
                .remove(KEY_PASSWORD)
                .remove(KEY_SOCIAL)
                .apply();
        // Removing the key makes any older encrypted values unreadable, which is why the stored
        // values are removed along with it.
        deleteKey();
    }

    /**
     * Encrypt a plain username and password and save them into sp
     */
    public boolean saveUserNameAndPassword(@NonNull String username, @NonNull String password)
    {
        Credentials credentials = Credentials.createPlain(username, password);
        return saveCredentials(credentials);
    }

    public boolean saveSocialToken(@NonNull String social)
    {
        Credentials credentials = Credentials.createSocial(social);
        return saveCredentials(credentials);
    }

    /**
     * Get credentials from sp and return them
     * Dynamically converts it to credentials
     */

    public Credentials getCredentials()
    {
        //Here is where we will return the credentials to be used in the multiple calls
        Credentials credentials = null;

        Log.d(TAG, "Getting credentials!");
        // Missing entries default to empty, and the checks below treat empty as absent.
        String username = getSharedPreferences().getString(KEY_USERNAME, "");
        String password = getSharedPreferences().getString(KEY_PASSWORD, "");
        String social = getSharedPreferences().getString(KEY_SOCIAL, "");

        // Plain credentials need both fields; a social token alone is enough.
        if((!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
                || !TextUtils.isEmpty(social))
        {
            try
            {
                Log.d(TAG, "Found credentials in SP. Proceeding with decryption...");

                // A stored social token takes priority over any username and password.
                if(TextUtils.isEmpty(social))
                {
                    username = decryptString(username);
                    password = decryptString(password);

                    credentials = Credentials.createPlain(username, password);
                }
                else
                {
                    social = decryptString(social);

                    credentials = Credentials.createSocial(social);
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, "Cannot retrieve credentials!\n" + e.getMessage());
                // Clears both the values and the key, so the next call returns null instead of
                // failing again.
                delete();
            }
        }
        return credentials;
    }

    /**
     * Take a credentials parameter and save it into sp
     */
    private boolean saveCredentials(Credentials credentials)
    {
        boolean result = false;

        try
        {
            // Runs first so the other kind of credential is cleared, and so a fresh key pair is
            // made when the encryption below asks for one.
            delete();

            if(credentials.isPlain())
            {
                String username = encryptString(credentials.getUserName());
                String password = encryptString(credentials.getPassword());

                getEditor().putString(KEY_USERNAME, username)
                        .putString(KEY_PASSWORD, password)
                        .apply();
            }
            else if(credentials.isSocial())
            {
                String social = encryptString(credentials.getSocial());
                getEditor().putString(KEY_SOCIAL, social).apply();
            }

            // Reached only when no encryption step threw; on an exception the stored values are
            // already gone and false is returned.
            result = true;
        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception:\n" + e.getMessage());
        }
        return result;
    }
}
