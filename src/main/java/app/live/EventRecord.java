/*
 * Gson-mapped record of an event name, its time and its count.
 */
package app.live;

import com.google.gson.annotations.SerializedName;

public class EventRecord {
   @SerializedName("g_event")
   public String eventName;
   @SerializedName("g_time")
   public long time;
   @SerializedName("g_count")
   public int count;
}
