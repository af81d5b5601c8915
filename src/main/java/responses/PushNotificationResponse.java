/*
 * API result whose data carries a notification's title, body, channel, colour, image and link,
 * plus a config that holds a status number.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class PushNotificationResponse extends ApiResult<PushNotificationResponse.PushData> {

    public static class PushData extends ApiResponseBody {
        public Notify notify;
        public Config config;
    }

    public static class Notify {
        public String title;
        public String body;
        public String channel;
        public String color;
        public String image;
        public String link;
    }

    public static class Config {
        /**
         * An Integer rather than an int, so an absent status stays null.
         */
        public Integer status;
    }
}
