package com.dorroro.oolapp.voicechanger.object;

/**
 * One voice effect as effects.dat describes it: reverse, pitch in semitones, rate (1 is the
 * recorded speed), reverb as {in gain dB, reverb mix dB, reverb time ms, high-frequency ratio},
 * flanger, echo, and eq as {centre Hz, bandwidth semitones, gain dB}. reverb and eq are null when
 * the effect has none. playing marks the effect being played.
 */
public class EffectObject {

    private String name;
    private boolean reverse;
    private int pitch;
    private float rate = 1f;
    private float[] reverb;
    private boolean flanger;
    private boolean echo;
    private float[] eq;
    private boolean playing;

    public EffectObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float[] getReverb() {
        return reverb;
    }

    public void setReverb(float[] reverb) {
        this.reverb = reverb;
    }

    public boolean isFlanger() {
        return flanger;
    }

    public void setFlanger(boolean flanger) {
        this.flanger = flanger;
    }

    public boolean isEcho() {
        return echo;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public float[] getEq() {
        return eq;
    }

    public void setEq(float[] eq) {
        this.eq = eq;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
