/*
 * Gson model of a service reply, holding an error flag, a message and a list of key/value entries.
 */
package my.fragment.dailog;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Response  {

    @SerializedName("EntityDictionary")
    private ArrayList<EntityDictionary> entityDictionary;
    /**
     * The error flag is kept as a String, not a boolean, so callers must compare its text.
     */
    @SerializedName("HasError")
    private String hasError;
    /**
     * The message uses the same nested key/value shape as the list entries.
     */
    @SerializedName("Msg")
    private EntityDictionary msg;

    public ArrayList<EntityDictionary> getEntityDictionary() {
        return entityDictionary;
    }

    public String getHasError() {
        return hasError;
    }

    public EntityDictionary getMsg() {
        return msg;
    }

    public void setEntityDictionary(ArrayList<EntityDictionary> entityDictionary) {
        this.entityDictionary = entityDictionary;
    }

    public void setHasError(String hasError) {
        this.hasError = hasError;
    }

    public void setMsg(EntityDictionary msg) {
        this.msg = msg;
    }
}
