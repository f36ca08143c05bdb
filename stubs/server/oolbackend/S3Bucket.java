/*
 * Stand-in for the S3 bucket "oolbucket" (Amazon S3): what AmazonS3FileUtil asks through the AWS
 * Android SDK 2.7.7 with the endpoint BuildConfig.S3_ENDPOINT (path-style, since the endpoint is
 * an IP address) and what the plain downloads of BuildConfig.S3_URL + key fetch. Served by
 * OolBackend on its port: ListBuckets (GET /), PutObject (PUT /oolbucket/<key>, plain, chunked or
 * aws-chunked body), GetObject and HEAD (404 NoSuchKey for a missing key), DeleteObject.
 * Objects live in memory.
 */
package oolbackend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class S3Bucket {
    static final String NAME = "oolbucket";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    void put(String key, byte[] data) {
        objects.put(key, data.clone());
    }

    byte[] get(String key) {
        byte[] data = objects.get(key);
        return data == null ? null : data.clone();
    }

    void clear() {
        objects.clear();
    }

    void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String prefix = "/" + NAME + "/";
        // Owner and creation date are fixed here, unlike S3, which returns the account's real
        // owner and each bucket's real creation date.
        if (path.equals("/") && method.equals("GET")) {
            sendXml(ex, 200, "<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                    + "<Owner><ID>ool</ID><DisplayName>ool</DisplayName></Owner><Buckets><Bucket><Name>" + NAME
                    + "</Name><CreationDate>2018-01-01T00:00:00.000Z</CreationDate></Bucket></Buckets>"
                    + "</ListAllMyBucketsResult>");
            return;
        }
        // A bucket-level request such as a ListObjects GET on /oolbucket/ gets 404 NoSuchBucket
        // here, unlike S3, which lists the bucket's keys.
        if (!path.startsWith(prefix) || path.length() == prefix.length()) {
            sendError(ex, 404, "NoSuchBucket", path);
            return;
        }
        String key = path.substring(prefix.length());
        switch (method) {
            case "PUT":
                // No request signature or Content-MD5 is checked here, unlike S3, which rejects a
                // bad signature with 403 and a wrong MD5 with BadDigest.
                byte[] data = OolBackend.readAll(ex.getRequestBody());
                String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                    data = decodeAwsChunked(data);
                }
                objects.put(key, data);
                ex.getResponseHeaders().set("ETag", etag(data));
                OolBackend.send(ex, 200, null, null);
                return;
            case "GET":
            case "HEAD":
                byte[] object = objects.get(key);
                if (object == null) {
                    sendError(ex, 404, "NoSuchKey", key);
                    return;
                }
                ex.getResponseHeaders().set("ETag", etag(object));
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(object.length));
                }
                // A Range header is ignored and the whole object comes back with 200, unlike S3,
                // which answers 206 with just the range.
                OolBackend.send(ex, 200, "application/octet-stream", method.equals("GET") ? object : null);
                return;
            case "DELETE":
                objects.remove(key);
                OolBackend.send(ex, 204, null, null);
                return;
            default:
                sendError(ex, 405, "MethodNotAllowed", key);
        }
    }

    /**
     * aws-chunked body of a SigV4 streaming upload: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n"
     * repeated, ended by a chunk of size 0.
     */
    private static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) {
                break;
            }
            // Each chunk-signature is skipped without being checked, unlike S3, which verifies
            // every chunk.
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    /** The SDK checks an upload's and a download's MD5 against the ETag. */
    private static String etag(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            return "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(HttpExchange ex, int status, String code, String resource) throws IOException {
        sendXml(ex, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message><Resource>" + resource
                + "</Resource><RequestId>ool</RequestId></Error>");
    }

    private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        OolBackend.send(ex, status, "application/xml", (XML_HEAD + xml).getBytes(StandardCharsets.UTF_8));
    }
}
