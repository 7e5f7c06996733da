// Stand-in for the AWS Kinesis Firehose recorder: records are files in its directory; sending logs
// and removes them.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class KinesisFirehoseRecorder {
    private final File mDirectory;

    /**
     * Region and credentials are ignored, so no AWS client is ever built, unlike the real
     * recorder.
     */
    public KinesisFirehoseRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        this.mDirectory = new File(directory, "kinesis_firehose_recorder");
    }

    public synchronized void saveRecord(String data, String streamName) {
        try {
            this.mDirectory.mkdirs();
            Files.write(new File(this.mDirectory, String.valueOf(System.nanoTime())).toPath(), (streamName + "\n" + data).getBytes(StandardCharsets.UTF_8));
        } catch(IOException e) {
            throw new AmazonClientException("saveRecord failed", e);
        }
    }

    public synchronized void submitAllRecords() {
        File[] records = this.mDirectory.listFiles();
        if(records == null) {
            return;
        }
        Arrays.sort(records);
        for(File record : records) {
            try {
                String[] parts = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).split("\n", 2);
                Log.i("KinesisFirehoseRecorder", "putRecord(" + parts[0] + ", " + parts[1] + ")");
            } catch(IOException e) {
                throw new AmazonClientException("submitAllRecords failed", e);
            }
            record.delete();
        }
    }
}
