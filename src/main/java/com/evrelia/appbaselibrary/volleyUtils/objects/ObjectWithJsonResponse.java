/*
 * Holds a JSON string together with a typed object, both set once in the constructor and read back
 * through getters; json starts out empty.
 */
package com.evrelia.appbaselibrary.volleyUtils.objects;

public class ObjectWithJsonResponse<T> {

    private String json = "";
    private T      object;

    public ObjectWithJsonResponse(String json, T object)
    {
        this.json = json;
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public String getJson() {
        return json;
    }
}
