/*
 * Lists the voice-changer options in a RecyclerView and stores the tapped option's position in the
 * static selectedFreqID, which the presenter reads when naming the recording. Labels and image
 * resources live in static lists shared by every instance, so they must be filled in matching
 * order before binding. A tap dims every created option, highlights the tapped one, reloads the
 * waveform when a recording exists, and pauses playback through the hosting RecordOolActivity.
 */
package com.dorroro.oolapp.recording.view;

import android.content.Context;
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

public class ChangerAdapter extends RecyclerView.Adapter<ChangerAdapter.ChangerViewHolder> {

    public static List<String> changers = new ArrayList<>();
    public static int selectedFreqID = 0;
    /**
     * Indexed by position in parallel with changers, so it needs at least as many entries as
     * changers.
     */
    public static List<Integer> changersimgsrcs = new ArrayList<>();
    public static List<Integer> changersFreq = new ArrayList<>();
    boolean firstDefault = false;
    /**
     * Collects the layout of every holder created, so that a tap can dim all of them.
     */
    private List<RelativeLayout> imgslayouts = new ArrayList<>();

    public ChangerAdapter() {
        firstDefault = true;
        setHasStableIds(true);
    }

    @Override
    public ChangerViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.changerlayout, parent, false);

        return new ChangerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChangerViewHolder holder, int position) {
        holder.populate(changersimgsrcs.get(position), changers.get(position), position);
    }

    @Override
    public int getItemCount() {
        return changers.size();
    }


    /**
     * Replaces the static list for every instance and sends no change notification.
     */
    public void setChangers(List<String> changers) {
        ChangerAdapter.changers = changers;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means holders are never shared between positions,
        // so each option keeps the alpha set on its own layout.
        return position;
    }

    class ChangerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        int changer;
        ImageView changerimg;
        TextView changertxt;
        RelativeLayout changerlayout;

        public ChangerViewHolder(View itemView) {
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

            // Only the first bind of position 0 forces full opacity, which marks the default
            // option once.
            if (pos == 0 && firstDefault) {
                firstDefault = false;
                changerlayout.setAlpha((float) 1);
            }
        }

        @Override
        public void onClick(View v) {
            // The hosting context must be a RecordOolActivity, or this cast throws
            // ClassCastException.
            RecordOolActivity activity = (RecordOolActivity) context;
            if (v.getId() == R.id.changerlayout) {

                for (int i = 0; i < imgslayouts.size(); i++) {
                    imgslayouts.get(i).setAlpha((float) 0.6);
                }

                v.setAlpha((float) 1);
                selectedFreqID = getAdapterPosition();
                Log.w("Changer ID : ", String.valueOf(selectedFreqID));
                // Rebinding leaves alpha alone, because populate changes it only while
                // firstDefault is set, so the highlight survives.
                notifyDataSetChanged();
                if (RecordOolFragment.mainFile != null)
                    activity.recordOolFragment.waveloadFromFile(RecordOolFragment.mainFile);
                activity.recordOolFragment.handlePause();
            }
        }
    }
}
