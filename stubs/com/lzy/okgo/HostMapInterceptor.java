// Part of the OkGo stand-in (not an OkGo class): the one setting that points the app's hosts at
// another server without editing URLs. The system property "poster.hosts" is read at each
// request; it holds comma-separated entries "host=target:port", where host is a name
// ("res.example"), "*.example" for every host under that suffix, or "*" for every host. A request
// to a mapped host goes to http://target:port with the same path and query, and keeps the first
// host in its Host header. Without the property requests go where their URLs say.
package com.lzy.okgo;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HostMapInterceptor implements Interceptor {
    static final String PROPERTY = "poster.hosts";

    public static OkHttpClient install(OkHttpClient client) {
        return client.newBuilder().addInterceptor(new HostMapInterceptor()).build();
    }

    static Map<String, String> parse(String value) {
        Map<String, String> hosts = new LinkedHashMap<>();
        if (value == null) return hosts;
        for (String entry : value.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0) hosts.put(entry.substring(0, eq).trim().toLowerCase(), entry.substring(eq + 1).trim());
        }
        return hosts;
    }

    private static String targetOf(String host) {
        Map<String, String> hosts = parse(System.getProperty(PROPERTY));
        String target = hosts.get(host);
        if (target != null) return target;
        for (Map.Entry<String, String> e : hosts.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("*.") && host.endsWith(key.substring(1))) return e.getValue();
        }
        return hosts.get("*");
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String target = targetOf(url.host());
        if (target == null) return chain.proceed(request);
        int colon = target.lastIndexOf(':');
        HttpUrl mapped = url.newBuilder()
                .scheme("http")
                .host(colon > 0 ? target.substring(0, colon) : target)
                .port(colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 80)
                .build();
        return chain.proceed(request.newBuilder().url(mapped).header("Host", url.host()).build());
    }
}
