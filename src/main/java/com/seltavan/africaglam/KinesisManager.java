/*
 * Keeps the recorder given to initKinesis and, on pause and on resume, submits its saved records
 * on a background thread; a failure is logged to CrashReporter and not thrown.
 */
package com.seltavan.africaglam;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;

/**
 * Sends the records saved by the Kinesis recorder when the app pauses or resumes.
 */
public class KinesisManager {
    private static KinesisFirehoseRecorder sRecorder;

    public static void initKinesis(KinesisFirehoseRecorder recorder) {
        KinesisManager.sRecorder = recorder;
    }

    public static void pause() {
        KinesisManager.submitAllRecords();
    }

    public static void resume() {
        KinesisManager.submitAllRecords();
    }

    // Null until initKinesis has run on its background thread.
    private static void submitAllRecords() {
        // Read once into a local so that the task uses the same recorder that passed the null
        // check.
        final KinesisFirehoseRecorder recorder = KinesisManager.sRecorder;
        if(recorder != null) {
            AfricaGlam.runInBackground(() -> {
                try {
                    recorder.submitAllRecords();
                } catch(Exception e) {
                    CrashReporter.log("Kinesis - submitAllRecords failed - " + e.getMessage());
                }
            });
        }
    }
}
