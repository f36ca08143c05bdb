/*
 * Static helpers for an Android app: connectivity and package checks, dp-to-pixel conversion, file
 * creation and copying, relative-time labels, storage URL building, digit parsing from recording
 * file names, reverse geocoding, and a voice-effect export built on BASS through DBMediaPlayer.
 * State is shared through static fields here (mDBMedia, lastOldPlayRequestTimeStamp) and through
 * static lists in ChangerAdapter, NoiseAdapter, PostAdapter and CommentAdapter.
 * initChangerAndNoise also loads the effect list into TotalDataManager, and onShareEffect then
 * reads the first entry of that list. The play-request timing works as a pair:
 * setOldPlayRequestTimeStamp stores a start time, and setNewPlayRequestTimeStamp appends the
 * elapsed milliseconds to the log file.
 */
package com.dorroro.oolapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.dorroro.oolapp.BuildConfig;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.CommentAdapter;
import com.dorroro.oolapp.home.view.PostAdapter;
import com.dorroro.oolapp.recording.model.RecordOolModel;
import com.dorroro.oolapp.recording.view.ChangerAdapter;
import com.dorroro.oolapp.recording.view.NoiseAdapter;
import com.dorroro.oolapp.util.mywave.soundfile.SamplePlayer;
import com.dorroro.oolapp.voicechanger.IOUtils;
import com.dorroro.oolapp.voicechanger.basseffect.DBMediaPlayer;
import com.dorroro.oolapp.voicechanger.basseffect.IDBMediaListener;
import com.dorroro.oolapp.voicechanger.dataMng.JsonParsingUtils;
import com.dorroro.oolapp.voicechanger.dataMng.TotalDataManager;
import com.dorroro.oolapp.voicechanger.object.EffectObject;
import com.dorroro.oolapp.voicechanger.task.IDBCallback;
import com.dorroro.oolapp.voicechanger.utils.StringUtils;
import com.un4seen.bass.BASS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Holds the player built by createDBMedia; each call with a non-empty path replaces it.
     */
    static DBMediaPlayer mDBMedia;

    /**
     * Returns false for a null context, and also when no network is active; a connection that is
     * still being set up counts as connected.
     */
    public static boolean isInternetConnected(Context context) {
        boolean connected = false;

        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

        }
        return connected;
    }

    /**
     * DONT_KILL_APP changes the enabled state of the component without killing the app's process.
     */
    public static void turnOffAndroidComponent(Context context, Class component, boolean turnOff) {
        ComponentName comp = new ComponentName(context, component);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(comp, turnOff ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Returns null if the package is not found or the digest algorithm is missing. Base64.DEFAULT
     * puts a newline at the end of the encoded hash.
     */
    public static String getKeyHash(Context context) {
        String keyHash = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.dorroro.oolapp",
                    PackageManager.GET_SIGNATURES);
            // the hash of the last signature is kept
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyHash;
    }

    /**
     * The cast truncates the result; for example 15 dp at a density of 1.5 gives 22.5, which
     * becomes 22 pixels.
     */
    public static int toPixels(Context context, int dipValue) {
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,context.getResources().getDisplayMetrics());
    }


    /**
     * Any existing file at the path is deleted first, so the caller always gets an empty new file.
     * Returns null if the parent directories cannot be made or createNewFile fails.
     */
    public static File prepareFile(String url) throws IOException {
        File file = new File(url);
        if(file.exists()) {
            file.delete();
        }
        File parent = file.getParentFile();
        boolean fileCreated = true;
        if(!parent.exists()) {
            fileCreated = parent.mkdirs();
        }
        if(fileCreated && file.createNewFile()) {
            return file;
        }
        return null;
    }

    public static File copyFromInputStream(String url, InputStream inputStream, @Nullable String mimeType) throws IOException {

        // The image subtype becomes the file extension; for example "image/png" turns "x/photo"
        // into "x/photo.png". Other MIME types leave the url unchanged.
        if(mimeType != null && Pattern.compile("(jpeg|png|jpg)$").matcher(mimeType).find()){
            String imgType = mimeType.split("/")[1];
            url = url.concat("." + imgType);
        }


        File outputFile = Utility.prepareFile(url);

        FileOutputStream outputStream = new FileOutputStream(outputFile);

        byte[] bytes = new byte[1024];
        int length;
        try {
            // Copies in 1024-byte chunks until read returns -1. The finally block closes both
            // streams, including the caller's input stream, on success and on error.
            while((length = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, length);
            }
            outputStream.flush();
            return outputFile;
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    /**
     * A null date gives "now". Otherwise the age is chosen from coarsest to finest: years, then
     * 30-day months, then a weekday and time for 1 to 13 days, "few weeks ago" for 14 to 29 days,
     * then hours, then minutes.
     */
    public static String getCreatedFromString(Date createdAt) {
        String output;

        if(createdAt == null) {
            output = "now";
        } else {

            StringBuilder stringBuilder = new StringBuilder();


            // A date in the future gives a negative difference. Days and hours are then not
            // positive, and the minutes are clamped to 0, so the result is "now".
            long different = new Date().getTime() - createdAt.getTime();

            long days = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);
            long hours = TimeUnit.HOURS.convert(different, TimeUnit.MILLISECONDS);
            long duration = TimeUnit.MINUTES.convert(different, TimeUnit.MILLISECONDS);


            if (duration < 0)
                duration = 0;

            if (days >= 365) {
                duration = days / 365;
                stringBuilder.append(duration);
                if(duration == 1) {
                    stringBuilder.append(" year");
                } else {
                    stringBuilder.append(" years");
                }

            } else if (days >= 30) {

                duration = days / 30;
                stringBuilder.append(duration);
                if(duration == 1) {
                    stringBuilder.append(" month");
                } else {
                    stringBuilder.append(" months");
                }

            } else if (days > 0) {
                if (days < 14) {
                    SimpleDateFormat df = new SimpleDateFormat("EEEE hh:mm a");
                    stringBuilder.append(df.format(createdAt));

                }
                if (days >= 14) {
                    stringBuilder.append("few weeks ago");
                }
            } else if (hours > 0) {
                // Example: 90 minutes gives days 0 and hours 1, so duration becomes 1 and the
                // output is "1 hour".
                duration = hours;
                stringBuilder.append(hours);
                if(duration == 1) {
                    stringBuilder.append(" hour");
                } else {
                    stringBuilder.append(" hours");
                }
            } else {
                stringBuilder.append(duration);
                if(duration == 1) {
                    stringBuilder.append(" minute");
                } else {
                    stringBuilder.append(" minutes");
                }
            }

            // Only the minutes branch can leave duration at 0, so ages under one minute show
            // "now". In the day branches, duration still holds the total minutes (1440 or more),
            // so those labels are kept.
            if(duration == 0) {
                output = "now";
            } else {
                output = stringBuilder.toString();
            }
        }

        return output;
    }

    public static String generateFilename(int userId) {
        return  generateIdentifier(userId);
    }

    /**
     * Joins the user id and the current epoch milliseconds; for example user 42 at time 1000 gives
     * "42_1000". Two calls in the same millisecond for the same user give the same string.
     */
    public static String generateIdentifier(int userId) {
        Date date = new Date();
        return userId + "_" + date.getTime();
    }

    public static String getFileIdentifier(File file) {

        return file.getName();
    }

    /**
     * Only the last path segment is appended to the prefix; for example "/a/b/c.mp3" becomes
     * S3_URL + "c.mp3".
     */
    public static String getS3FileUrl(String fileName) {
        File file = new File(fileName);
        return BuildConfig.S3_URL + getFileIdentifier(file);
    }
    public static String getS3FileUrlFile(String fileName) {
        File file = new File(fileName);
        return AmazonS3FileUtil.STATIC_URL_FILE + getFileIdentifier(file);
    }

    /**
     * True when the url contains ".fbcdn.". A null url makes the matcher throw, and the catch then
     * leaves the default of true.
     */
    public static boolean isFbImage(String url) {
        boolean isFb = true;
        try {
            Matcher imgMatch = Pattern.compile("\\.fbcdn\\.").matcher(url);
            isFb = imgMatch.find();

        } catch (Exception ignored) {
        }
        return isFb;
    }


    /**
     * Each adapter's lists are parallel: index i of the names, frequencies or raw resources, and
     * images describe the same option, so any entry added must be added to all three at the same
     * index. The lists are cleared first so that repeated calls do not duplicate entries.
     */
    public static void initChangerAndNoise(Context activity) {
        ChangerAdapter.changers.clear();
        ChangerAdapter.changersFreq.clear();
        ChangerAdapter.changersimgsrcs.clear();
        ChangerAdapter.changers.add("Normal");
        ChangerAdapter.changers.add("Ghost");
        ChangerAdapter.changers.add("Slow Motion");
        ChangerAdapter.changers.add("Robot");
        ChangerAdapter.changers.add("Chipmunk");
        ChangerAdapter.changers.add("Funny");
        ChangerAdapter.changers.add("Bee");
        ChangerAdapter.changers.add("Elephant");
        ChangerAdapter.changersFreq.add(SamplePlayer.NORMAL_FREQ);
        ChangerAdapter.changersFreq.add(7056);
        ChangerAdapter.changersFreq.add(7717);
        ChangerAdapter.changersFreq.add(8500);
        ChangerAdapter.changersFreq.add(16000);
        ChangerAdapter.changersFreq.add(20050);
        ChangerAdapter.changersFreq.add(23000);
        ChangerAdapter.changersFreq.add(15000);

        ChangerAdapter.changersimgsrcs.add(R.drawable.normal);
        ChangerAdapter.changersimgsrcs.add(R.drawable.ghost);
        ChangerAdapter.changersimgsrcs.add(R.drawable.slowmotion);
        ChangerAdapter.changersimgsrcs.add(R.drawable.robot);
        ChangerAdapter.changersimgsrcs.add(R.drawable.chipmunk);
        ChangerAdapter.changersimgsrcs.add(R.drawable.funny);
        ChangerAdapter.changersimgsrcs.add(R.drawable.bee);
        ChangerAdapter.changersimgsrcs.add(R.drawable.elephant);
        NoiseAdapter.noises.clear();
        NoiseAdapter.noisesLocations.clear();
        NoiseAdapter.noisesimgsrcs.clear();


        NoiseAdapter.noises.add("None");
        NoiseAdapter.noises.add("Waves");
        NoiseAdapter.noises.add("Street");
        NoiseAdapter.noises.add("Wind");
        NoiseAdapter.noises.add("Rain");
        NoiseAdapter.noises.add("Thunder");
        NoiseAdapter.noises.add("Bee");
        NoiseAdapter.noises.add("Laughing");

        // A location of 0 marks the "None" noise, which has no raw resource.
        NoiseAdapter.noisesLocations.add(0);
        NoiseAdapter.noisesLocations.add(R.raw.waves);
        NoiseAdapter.noisesLocations.add(R.raw.street);
        NoiseAdapter.noisesLocations.add(R.raw.wind);
        NoiseAdapter.noisesLocations.add(R.raw.rain);
        NoiseAdapter.noisesLocations.add(R.raw.thunder);
        NoiseAdapter.noisesLocations.add(R.raw.bee);
        NoiseAdapter.noisesLocations.add(R.raw.laughing);

        NoiseAdapter.noisesimgsrcs.add(R.drawable.none);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.wave);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.street);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.wind);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.rain);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.thunder);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.bee);
        NoiseAdapter.noisesimgsrcs.add(R.drawable.laughing);

        String json = IOUtils.readStringFromAssets(activity, "effects.dat");
        ArrayList<EffectObject> mListEffects = JsonParsingUtils.parsingListEffectObject(json);
        // The TotalDataManager effect list is replaced only when parsing gives at least one
        // effect; otherwise the earlier list stays.
        if (mListEffects != null && mListEffects.size() > 0) {
            TotalDataManager.setListEffectObjects(mListEffects);
        }

        getSup(activity);
    }

    /**
     * Reads the device's output sample rate and frames per buffer only on API 17 and above, and
     * only writes them to the debug log.
     */
    static void getSup(Context activity) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        String sampleRate, framePerBuffer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            framePerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

            Log.d("Supporteddd", "rate " + sampleRate + " size " + framePerBuffer);
        }


    }

    /**
     * Returns the first character between the first and the last "--" pair as a digit; for example
     * "rec--3--2.mp3" gives 3. A non-digit or an empty match throws inside the try, and the method
     * returns 0.
     */
    public static int getChanger(String s) {
        int number = 0;
        try {
            Pattern p = Pattern.compile("\\--(.*)\\--");
            Matcher m = p.matcher(s);

            if (m.find()) {
                number = Integer.parseInt(String.valueOf(m.group(1).charAt(0)));
            }
        } catch (Exception ignored) {
        }
        return number;
    }

    /**
     * Returns the single character between "--" and ".mp3"; for example "rec--3--2.mp3" gives 2.
     * Any failure to match or parse returns 0.
     */
    public static int getNoise(String s) {
        int number = 0;
        try {
            Pattern p = Pattern.compile("\\--(.)\\.mp3");
            Matcher m = p.matcher(s);

            if (m.find()) {
                number = Integer.parseInt(String.valueOf(m.group(1).charAt(0)));
            }
        } catch (Exception ignored) {
        }

        return number;
    }

    /**
     * Pauses whichever post or comment holder is active, then clears both references, so a second
     * call does nothing.
     */
    public static void stopPlaying() {
        if (PostAdapter.viewHolder != null)
            PostAdapter.viewHolder.handlePause();
        if (CommentAdapter.viewHolder != null)
            CommentAdapter.viewHolder.handlePause();
        PostAdapter.viewHolder = null;
        CommentAdapter.viewHolder = null;
    }

    /**
     * A zero latitude or a zero longitude skips the lookup and returns an empty string.
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        String country = "";
        if ((latitude != 0 && longitude != 0)) {
            country = getCompleteAddressString(context, latitude, longitude);

        }
        return country;
    }

    /**
     * Returns every address line of the first geocoder result, each followed by a newline. An
     * empty result list makes get(0) throw; the catch turns that, and any geocoder I/O error, into
     * an empty string.
     */
    private static String getCompleteAddressString(Context activity, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }


    /**
     * Loads four BASS add-on libraries from the app's native library directory; any exception is
     * only printed.
     */
    static void onInitAudioDevice(Context context) {
        boolean isInit = false;

        if (!isInit) {
            String libpath = context.getApplicationInfo().nativeLibraryDir;
            try {
                // load the BASS plugins
                BASS.BASS_PluginLoad(libpath + "/libbass_fx.so", 0);
                BASS.BASS_PluginLoad(libpath + "/libbassenc.so", 0);
                BASS.BASS_PluginLoad(libpath + "/libbassmix.so", 0);
                BASS.BASS_PluginLoad(libpath + "/libbasswv.so", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * An empty path leaves the current mDBMedia unchanged. When playback completes, the listener
     * resets the TotalDataManager state.
     */
    static void createDBMedia(String mPathAudio) {
        if (!StringUtils.isEmptyString(mPathAudio)) {
            mDBMedia = new DBMediaPlayer(mPathAudio);
            mDBMedia.prepareAudio();
            mDBMedia.setOnDBMediaListener(new IDBMediaListener() {
                @Override
                public void onMediaError() {
                }

                @Override
                public void onMediaCompletion() {
                    TotalDataManager.getInstance().onResetState();

                }
            });

        }
    }

    /**
     * Requires a non-empty effect list in TotalDataManager, because get(0) throws otherwise; the
     * first effect is the one applied.
     */
    public static void onShareEffect(String mPathAudioo) {
        createDBMedia(mPathAudioo);
        EffectObject mEffectObject = TotalDataManager.getInstance().getListEffectObjects().get(0);

        startSaveEffect(mPathAudioo, mEffectObject, new IDBCallback() {

            @Override
            public void onAction() {

                // The callback looks for "mytesty.wav" in the same directory as the input, which
                // is where startSaveEffect writes its output.
                File file = new File(mPathAudioo);
                File mDir = file.getParentFile();
                File mOutPutFile = new File(mDir, "mytesty.wav");

                if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                    Log.d("Utility", "change done");

                }


            }
        });

    }

    /**
     * Applies each setting of the effect to a separate export player, then renders to
     * "mytesty.wav" next to the input, overwriting it through the player. The callback runs even
     * when initMediaToSave fails, so callers must check that the output exists.
     */
    private static void startSaveEffect(String mPathAudio, EffectObject mEffectObject, IDBCallback mDBCallback) {
        final File file = new File(mPathAudio);
        File mDir = file.getParentFile();

        final File mTempOutPutFile = new File(mDir, "mytesty.wav");

        DBMediaPlayer mDBExportMedia = new DBMediaPlayer(mPathAudio);

        if (mDBExportMedia != null) {
            if (mDBExportMedia.initMediaToSave()) {
                mDBExportMedia.setReverse(mEffectObject.isReverse());
                mDBExportMedia.setAudioPitch(mEffectObject.getPitch());
                mDBExportMedia.setAudioRate(mEffectObject.getRate());
                mDBExportMedia.setAudioReverb(mEffectObject.getReverb());
                mDBExportMedia.setFlangerEffect(mEffectObject.isFlanger());
                mDBExportMedia.setAudioEcho(mEffectObject.isEcho());
                mDBExportMedia.setAudioEQ(mEffectObject.getEq());
                // The effect settings are applied before saveToFile so that they are in the
                // rendered file; the player is released right after the export.
                mDBExportMedia.saveToFile(mTempOutPutFile.getAbsolutePath());
                mDBExportMedia.releaseAudio();

            }
        }

        if (mDBCallback != null)
            mDBCallback.onAction();

    }

    /**
     * Requires at least one digit at the end, with an optional sign and an optional decimal point;
     * for example "-1.5" and ".5" match, while "1." and "" do not.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Appends the text and a line separator to oolLog.txt in the audio directory. If creating the
     * file fails, the error is printed and the append still goes ahead.
     */
    public static void writeLogFile(String text) {
        String filename = RecordOolModel.AUDIO_DIR + "/oolLog.txt";
        File myFile = new File(filename);

        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bwriter;


        try {
            bwriter = new BufferedWriter(new FileWriter(filename, true));
            bwriter.append(
                    text);
            bwriter.newLine();
            bwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Start time of a play request in epoch milliseconds; it stays 0 until
     * setOldPlayRequestTimeStamp is called.
     */
    private static  long lastOldPlayRequestTimeStamp = 0 ;
    public static void setOldPlayRequestTimeStamp(long oldPlayRequestTimeStamp) {
        lastOldPlayRequestTimeStamp =  oldPlayRequestTimeStamp ;
    }
    /**
     * Logs the current time minus the stored start, for example "250 ms". Without an earlier
     * start, the logged value is the full epoch time in milliseconds.
     */
    public static void setNewPlayRequestTimeStamp() {
          Utility.writeLogFile(String.valueOf(System.currentTimeMillis() - lastOldPlayRequestTimeStamp) +" ms");
    }
}
