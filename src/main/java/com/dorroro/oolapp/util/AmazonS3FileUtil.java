/*
 * Wraps an S3 client and its TransferUtility to upload, download and delete objects in one fixed
 * bucket. getInstance builds an HTTPS client with three retries and the build's endpoint. The
 * private constructor hands that client to a TransferUtility and lists buckets in the background.
 * uploadFile and downloadFile both record the newest transfer id, so pause, resume and cancel act
 * only on the transfer started last. uploadFileList sends a map of keys to files through
 * uploadFile and reports the outcome through AmazonS3FilesListCallbacks.
 */
package com.dorroro.oolapp.util;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.dorroro.oolapp.BuildConfig;
import com.facebook.FacebookSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class AmazonS3FileUtil {

    public static final String STATIC_URL = BuildConfig.S3_URL;
    public static final String STATIC_URL_FILE = "file:///s3.eu-west-2.amazonaws.com/oolbucket/";
    /**
     * The app's bucket; transfers name it directly, so they need not wait for the lookup below.
     */
    private static final String BUCKET_NAME = "oolbucket";


    /**
     * Created when the class first loads, so the application context must be available by then.
     */
    static CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
            FacebookSdk.getApplicationContext(),    /* get the context for the application */
            "YOUR_IDENTITY_POOL_ID",    /* Identity pool ID */
            Regions.EU_WEST_2           /* Region for your identity pool */
    );

    private static final String accessKey = "YOUR_AWS_ACCESS_KEY";
    private static final String secretKey = "YOUR_AWS_SECRET_KEY";
    /**
     * Static credentials shared by every client that getInstance builds.
     */
    private final static AWSCredentials credentials = new BasicAWSCredentials(accessKey,secretKey);

    private TransferUtility transferUtility;
    private AmazonS3Client client;
    /**
     * Stays null until the background listing finishes on the main thread, and stays null if the
     * listing fails or no bucket matches BUCKET_NAME.
     */
    private Bucket bucket;
    /**
     * Id of the latest transfer from uploadFile or downloadFile; starting a new transfer moves
     * pause, resume and cancel away from the earlier one.
     */
    private int currentTransferId;

    /**
     * Each call builds a new client and a new instance, and each instance starts its own bucket
     * listing.
     */
    public static AmazonS3FileUtil getInstance(Context context) {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setMaxErrorRetry(3);
        // Both timeouts are in milliseconds, so 501000 waits a little over eight minutes.
        clientConfiguration.setConnectionTimeout(501000);
        clientConfiguration.setSocketTimeout(501000);

        AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, clientConfiguration);
        // setRegion resets the endpoint, so the configured endpoint is set after it.
        amazonS3Client.setRegion(Region.getRegion(Regions.EU_WEST_2));
        amazonS3Client.setEndpoint(BuildConfig.S3_ENDPOINT);

        return new AmazonS3FileUtil(context, amazonS3Client);
    }

    private AmazonS3FileUtil(Context context, AmazonS3Client client){


        this.client = client;

        transferUtility = new TransferUtility(this.client, context);
        // Look up the app bucket in the background and keep it
        Observable.fromCallable(client::listBuckets).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(buckets -> {
            for (Bucket b : buckets) {
                if (b.getName().equals(BUCKET_NAME)) {
                    bucket = b;
                    break;
                }
            }
        }, throwable -> Log.d("AmazonS3FileUtil", "Failed " + throwable.getMessage()));


    }


    /**
     * Starts the upload, makes it the current transfer and returns its id; the listener is
     * attached only after the transfer has been created.
     */
    public int uploadFile(File file, String key, TransferListener listener) throws FileNotFoundException {
        TransferObserver observer = transferUtility.upload(BUCKET_NAME, key, file);
        currentTransferId = observer.getId();
        observer.setTransferListener(listener);

        return observer.getId();
    }
    /**
     * Counts COMPLETED states against the map size, so with three entries onComplete fires on the
     * third completion. An empty map starts nothing and never calls onComplete. A
     * FileNotFoundException leaves the method while uploads already started keep running.
     */
    public void uploadFileList(Map<String,File> filesMap, AmazonS3FilesListCallbacks amazonS3FilesListCallbacks) throws FileNotFoundException {

        int mapSize = filesMap.size();
        // One-element arrays let the anonymous listeners, which can only capture effectively final
        // locals, update shared state.
        final int[] completedOps = {0};
        // Set by the first failed upload, so onError is reported once.
        final boolean[] failed = {false};

        for(Map.Entry<String, File> pair : filesMap.entrySet()) {
            // Fresh for each entry, so only a failure tied to this entry stops the loop.
            final Exception[] failedOpException = new Exception[1];
            try {
                uploadFile(pair.getValue(), pair.getKey(), new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED counts; any other state leaves the counter short, so
                        // onComplete is not reached.
                        if(state != TransferState.COMPLETED) {
                            return;
                        }
                        completedOps[0]++;
                        if(completedOps[0] == mapSize) {
                            amazonS3FilesListCallbacks.onComplete(filesMap);
                        }

                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        //Not used
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        failedOpException[0] = ex;
                        // The loop below has already checked this entry, so the failure is
                        // reported from here.
                        if (!failed[0]) {
                            failed[0] = true;
                            amazonS3FilesListCallbacks.onError(ex);
                        }
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
                // Recorded so the check below reports it and stops queuing the remaining entries.
                failedOpException[0] = e;
            }
            if (failedOpException[0] != null) {
                amazonS3FilesListCallbacks.onError(failedOpException[0]);
                break;
            }
        }
    }

    /**
     * Works like uploadFile without returning the id; this download becomes the current transfer.
     */
    public void downloadFile(File file, String key, TransferListener listener){
        TransferObserver observer = transferUtility.download(BUCKET_NAME, key, file);
        currentTransferId = observer.getId();
        observer.setTransferListener(listener);
    }

    public void deleteFile(String key){

        // deleteObject is a blocking network call, so it runs on a new thread; nothing reports its
        // result or failure back.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // A null key does nothing.
                if(key != null){
                    client.deleteObject(BUCKET_NAME, key);
                }
            }
        });
        thread.start();



    }

    /**
     * Uses currentTransferId, which is 0 before any transfer has started.
     */
    public void pause(){
        transferUtility.pause(currentTransferId);
    }

    public void resume(){
        transferUtility.resume(currentTransferId);
    }

    public void cancel(){
        transferUtility.cancel(currentTransferId);
    }
}
