/*
 * Holds one scheduled local push and converts it to and from JSON. The fire time is written as a
 * yyyyMMddHHmmss string in GMT.
 */
package kr.co.sysavan.sspush;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class PushItem {
    public int reqCode = 0;
    public Calendar fireTime = null;
    public String message = "";
    public String data = "";
    public String picturePath = "";
    public boolean silentMode = false;

    /**
     * One formatter is shared by every item. The only constructor sets it to GMT before parsing,
     * so every toJson call also formats in GMT.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public PushItem(JSONObject obj) {
        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            // reqcode, firetime, msg and data are required. picturepath falls back to empty and
            // silentmode to false.
            reqCode = obj.getInt("reqcode");
            fireTime = Calendar.getInstance();
            fireTime.setTime(dateFormat.parse(obj.getString("firetime")));
            message = obj.getString("msg");
            data = obj.getString("data");
            picturePath = obj.optString("picturepath", "");
            silentMode = obj.optBoolean("silentmode",false);
        } catch(Exception e) {
            // A missing key or an unparsable fire time: the caller drops the item.
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("reqcode",reqCode);
            // Uses the same keys and date format the constructor reads, so the output can be
            // parsed back into a PushItem.
            obj.put("firetime",dateFormat.format(fireTime.getTime()));
            obj.put("msg",message);
            obj.put("data",data);
            obj.put("picturepath",picturePath);
            obj.put("silentmode",silentMode);

        } catch(Exception e) {
            // ignore
        }
        return obj;
    }
}
