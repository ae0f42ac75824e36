package copy.google.json;

import com.google.gson.Gson;

/**
 * Object to JSON text, handed on to Google's Gson.
 */
public class JSON {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
