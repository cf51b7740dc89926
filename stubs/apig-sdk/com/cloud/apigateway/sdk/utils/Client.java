/*
 * Stand-in for the Huawei API-gateway signing SDK (vendor jar, not served by any registry):
 * signs a Request with SDK-HMAC-SHA256 and returns it as an HttpRequestBase that carries the
 * X-Sdk-Date, Host and Authorization headers beside the request's own.
 */
package com.cloud.apigateway.sdk.utils;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class Client {

    private static final String ALGORITHM = "SDK-HMAC-SHA256";

    private static final String DATE_HEADER = "X-Sdk-Date";

    private Client() {
    }

    public static HttpRequestBase sign(Request request) throws Exception {
        URI uri = URI.create(request.getUrl());
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(request.getHeaders());
        if (!headers.containsKey(DATE_HEADER)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            headers.put(DATE_HEADER, format.format(new Date()));
        }
        headers.putIfAbsent("Host", uri.getRawAuthority());

        TreeMap<String, String> canonicalHeaders = new TreeMap<>();
        headers.forEach((name, value) -> canonicalHeaders.put(name.toLowerCase(Locale.ROOT), value.trim()));
        String signedHeaders = String.join(";", canonicalHeaders.keySet());
        String canonicalRequest = String.join("\n",
                request.getMethod().name(),
                canonicalPath(uri.getRawPath()),
                canonicalQuery(uri.getRawQuery()),
                canonicalHeaders.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue() + "\n").collect(Collectors.joining()),
                signedHeaders,
                hex(sha256(request.getBody().getBytes(StandardCharsets.UTF_8))));
        String stringToSign = ALGORITHM + "\n" + headers.get(DATE_HEADER) + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(request.getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = hex(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        headers.put("Authorization", ALGORITHM + " Access=" + request.getKey() + ", SignedHeaders=" + signedHeaders
                + ", Signature=" + signature);

        String method = request.getMethod().name();
        HttpEntityEnclosingRequestBase signed = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        signed.setURI(uri);
        headers.forEach(signed::addHeader);
        if (!request.getBody().isEmpty()) {
            signed.setEntity(new StringEntity(request.getBody(), StandardCharsets.UTF_8));
        }
        return signed;
    }

    /** Each path segment encoded, always ending in '/'. */
    private static String canonicalPath(String rawPath) {
        String path = rawPath == null || rawPath.isEmpty() ? "/" : rawPath;
        String encoded = java.util.Arrays.stream(path.split("/", -1))
                .map(segment -> encode(URLDecoder.decode(segment, StandardCharsets.UTF_8)))
                .collect(Collectors.joining("/"));
        return encoded.endsWith("/") ? encoded : encoded + "/";
    }

    /** Query parameters sorted by name, names and values encoded. */
    private static String canonicalQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return "";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            sorted.put(encode(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8)),
                    nameValue.length > 1 ? encode(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8)) : "");
        }
        return sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
