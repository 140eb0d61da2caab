/*
 * Gson model for a Key/Value entry whose key is itself an EntityDictionary, so keys can nest,
 * while the value is plain text.
 */
package my.fragment.dailog;

import com.google.gson.annotations.SerializedName;

public class EntityDictionary {


    @SerializedName("Key")
    private EntityDictionary key;
    @SerializedName("Value")
    private String value;

    public EntityDictionary getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(EntityDictionary key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
