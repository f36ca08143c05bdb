/*
 * Lists background-noise options in a RecyclerView and stores the tapped position in the static
 * selectedNoiseID, which the presenter reads when naming the recording. It also owns one static
 * MediaPlayer shared by the screen. changeNoise loads the chosen option's sound into it, playNoise
 * restarts it from the beginning at a fixed volume, and stopNoise pauses it. Labels, images and
 * sound resources are static parallel lists that must be filled before binding, and a location of
 * 0 marks an option with no sound.
 */
package com.dorroro.oolapp.recording.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.oolapp.R;

import java.util.ArrayList;
import java.util.List;

public class NoiseAdapter extends RecyclerView.Adapter<NoiseAdapter.NoiseViewHolder> {

    public static List<String> noises = new ArrayList<>();
    public static int selectedNoiseID = 0;
    public static List<Integer> noisesimgsrcs = new ArrayList<>();
    /**
     * Sound resource ids indexed by option position; 0 means the option has no sound.
     */
    public static List<Integer> noisesLocations = new ArrayList<>();
    /**
     * Null until changeNoise first loads a sound.
     */
    public static MediaPlayer ring;
    boolean firstDefault = false;
    private List<RelativeLayout> imgslayouts = new ArrayList<>();

    public NoiseAdapter() {
        firstDefault = true;
        setHasStableIds(true);
    }

    @Override
    public NoiseViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.changerlayout, parent, false);

        return new NoiseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NoiseViewHolder holder, int position) {
        holder.populate(noisesimgsrcs.get(position), noises.get(position), position);
    }

    @Override
    public int getItemCount() {
        return noises.size();
    }


    public void setNoises(List<String> noises) {
        NoiseAdapter.noises = noises;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, each option keeps its own holder, so the alpha set on
        // its layout stays with it.
        return position;
    }

    public static void stopNoise() {
        if (ring != null)
            if (ring.isPlaying())
                ring.pause();
    }

    static void setVolume(int soundVolume) {
        int MAX_VOLUME = 100;
        // Maps a 0–100 level to a logarithmic player volume, 1 − ln(100 − v) / ln(100). For 80
        // this gives 1 − ln 20 / ln 100 ≈ 1 − 0.65 = 0.35, while 0 gives 0 and 99 gives 1.
        final float volume = (float) (1 - (Math.log(MAX_VOLUME - soundVolume) / Math.log(MAX_VOLUME)));
        ring.setVolume(volume, volume);
    }

    public static void playNoise(int id) {

        // Silent options do nothing. Any other option needs changeNoise to have created ring
        // first, because ring is used without a null check.
        if (noisesLocations.get(id) != 0) {
            ring.seekTo(0);
            setVolume(80);
            ring.start();
        }

    }

    public static void changeNoise(Context context, int id) {
        // The old player is paused first, and released once a new one replaces it. With a
        // location of 0, no new player is created and the paused one remains.
        stopNoise();
        if (noisesLocations.get(id) != 0) {
            if (ring != null)
                ring.release();
            ring = MediaPlayer.create(context, noisesLocations.get(id));

        }
    }

    class NoiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        int changer;
        ImageView changerimg;
        TextView changertxt;
        RelativeLayout changerlayout;

        public NoiseViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            changertxt = (TextView) itemView.findViewById(R.id.changertxt);
            changerimg = (ImageView) itemView.findViewById(R.id.changerimg);

            changerlayout = (RelativeLayout) itemView.findViewById(R.id.changerlayout);
            changerlayout.setOnClickListener(this);
            imgslayouts.add(changerlayout);
        }

        public void populate(int changer, String changert, int pos) {
            this.changer = changer;
            changertxt.setText(changert);
            changerimg.setImageDrawable(context.getResources().getDrawable(changer));

            if (pos == 0 && firstDefault) {
                firstDefault = false;
                changerlayout.setAlpha((float) 1);
            }
        }

        @Override
        public void onClick(View v) {
            RecordOolActivity activity = (RecordOolActivity) context;

            if (v.getId() == R.id.changerlayout) {

                for (int i = 0; i < imgslayouts.size(); i++) {
                    imgslayouts.get(i).setAlpha((float) 0.6);
                }

                v.setAlpha((float) 1);
                selectedNoiseID = getAdapterPosition();
                Log.w("Noise ID : ", String.valueOf(selectedNoiseID));
                notifyDataSetChanged();
                // This loads the new sound without starting it; playback is left to playNoise.
                changeNoise(context, selectedNoiseID);
                activity.recordOolFragment.handlePause();
            }
        }
    }
}
