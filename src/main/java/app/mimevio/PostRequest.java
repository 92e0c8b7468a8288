/*
 * Carries a target URL and form parameter map to the logstats network client, which reads them
 * back through getURL and getParams.
 */
package app.mimevio;

import java.util.HashMap;
import java.util.Map;

import com.youdao.logstats.internet.BaseRequest;

final class PostRequest extends BaseRequest {
    final String url;
    final Map params;

    PostRequest(String url, HashMap params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public final Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public final String getURL() {
        return this.url;
    }
}
