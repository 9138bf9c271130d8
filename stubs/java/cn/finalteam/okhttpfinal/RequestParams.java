// Stands in for okhttpfinal's RequestParams (the okhttpfinal library is not served by Maven Central).
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> parts = new ArrayList<>();

    /**
     * The owner is ignored here, whereas okhttpfinal cancels the request when its owner is
     * destroyed.
     */
    public RequestParams(Object owner) {
    }

    public void addFormDataPart(String key, String value) {
        parts.add(new String[]{key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, double value) {
        addFormDataPart(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] part : parts) {
            if (sb.length() > 0) sb.append('&');
            sb.append(part[0]).append('=').append(part[1]);
        }
        return sb.toString();
    }
}
