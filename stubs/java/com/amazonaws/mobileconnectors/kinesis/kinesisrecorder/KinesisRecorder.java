// Stand-in for the AWS SDK's KinesisRecorder. saveRecord keeps each record in a file under
// <directory>/kinesis_recorder/<stream>/. submitAllRecords posts each stream's records to the local
// server named by the system property "welverix.server" (POST <server>kinesis, JSON body
// {"stream": "<name>", "records": ["<record>", ...]}) and deletes them once it answers 2xx. With the
// property unset, or on a failed request, the records stay and AmazonClientException is thrown.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class KinesisRecorder {
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);

    private final File recordsDir;
    private final ClientConfiguration clientConfiguration;

    /**
     * Region and credentials provider are ignored, unlike the AWS SDK, which uses them to reach
     * and sign requests to Kinesis.
     */
    public KinesisRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        this(directory, region, credentialsProvider, new KinesisRecorderConfig());
    }

    public KinesisRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        this.recordsDir = new File(directory, "kinesis_recorder");
        // Only the timeouts are read; the retry count is not, so a failed post is not retried as
        // the AWS SDK would.
        this.clientConfiguration = config.getClientConfiguration();
    }

    public synchronized void saveRecord(String data, String streamName) {
        File streamDir = new File(recordsDir, streamName);
        File file = new File(streamDir, String.format("%019d", SEQUENCE.incrementAndGet()));
        try {
            Files.createDirectories(streamDir.toPath());
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Could not save the record", e);
        }
    }

    public synchronized void submitAllRecords() {
        File[] streams = recordsDir.listFiles(File::isDirectory);
        if (streams == null) return;
        String server = System.getProperty("welverix.server");
        for (File streamDir : streams) {
            File[] files = streamDir.listFiles(File::isFile);
            if (files == null || files.length == 0) continue;
            // Throwing here ends the whole call, so streams after this one stay unsent.
            if (server == null || server.isEmpty()) {
                throw new AmazonClientException("No Kinesis endpoint: records kept");
            }
            String endpoint = server + (server.endsWith("/") ? "" : "/") + "kinesis";
            Arrays.sort(files);
            try {
                JSONArray records = new JSONArray();
                for (File file : files) {
                    records.put(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
                post(endpoint, new JSONObject().put("stream", streamDir.getName()).put("records", records).toString());
            } catch (IOException | JSONException e) {
                throw new AmazonClientException("Could not submit the records of " + streamDir.getName(), e);
            }
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void post(String endpoint, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setConnectTimeout(clientConfiguration.getConnectionTimeout());
            connection.setReadTimeout(clientConfiguration.getSocketTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + endpoint);
            }
        } finally {
            connection.disconnect();
        }
    }
}
