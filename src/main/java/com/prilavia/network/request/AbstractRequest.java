/*
 * Serializes the runtime subclass's own fields with the shared Gson instance, then re-parses that
 * text as a JSONObject.
 */
package com.prilavia.network.request;

import com.evrelia.appbaselibrary.utils.Log;
import com.prilavia.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest {

    public JSONObject toJSONObject(String TAG) {
        JSONObject object = null;
        try {
            String result = MyApplication.gson.toJson(this);
            // On a parse error this logs under the caller's tag and returns null, so callers must
            // handle a null result.
            object = new JSONObject(result);

        } catch (JSONException e) {
            Log.e(TAG, "Exception:\n" + e.getMessage());
        }
        return object;
    }
}
