/*
 * Reads back a Channel from the compact JSON that Channel.toJson writes.
 */
package parsing;

import app.channels.Channel;
import app.channels.StreamInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelJson {

    /**
     * Every key is read with a getter that throws JSONException when the key is missing or has the
     * wrong type. A partial object therefore fails as a whole and never yields a Channel with
     * gaps.
     */
    public static Channel fromJson(JSONObject json) throws JSONException {
        JSONArray groupArray = json.getJSONArray("g");
        ArrayList groups = new ArrayList();
        for (int i = 0; i < groupArray.length(); i++) {
            groups.add(groupArray.getString(i));
        }
        JSONArray streamArray = json.getJSONArray("s");
        ArrayList streams = new ArrayList();
        for (int i = 0; i < streamArray.length(); i++) {
            JSONObject stream = streamArray.getJSONObject(i);
            // Each stream object must hold the three string keys u, r and a, which are passed to
            // StreamInfo in that order.
            streams.add(new StreamInfo(stream.getString("u"), stream.getString("r"), stream.getString("a")));
        }
        return new Channel(json.getString("n"), json.getString("k"), json.getString("i"), json.getString("l"),
                groups, streams, json.getString("q"));
    }
}
