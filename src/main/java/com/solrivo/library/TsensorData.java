/*
 * Keeps a sliding window of at most maxSamples readings with a running sum, so the average needs
 * no rescan of the list.
 */
package com.solrivo.library;

import java.util.ArrayList;

public class TsensorData {
    private int maxSamples = 0;
    private double sum = 0;
    private ArrayList<Double> Samples = new ArrayList<Double>();

    public TsensorData(int max) {
        this.maxSamples = max;
    }


    /**
     * Appends first, then drops the oldest once the window overflows: with max 3, adding 1, 2, 3,
     * 4 leaves 2, 3, 4 and a sum of 9.
     */
    public void add(double sample) {
        Samples.add(sample);
        sum += sample;
        if (Samples.size() > maxSamples) {
            sum -= Samples.get(0);
            Samples.remove(0);
        }
    }

    public void add(double sample, double HIGH, double LOW) {
        // An empty window averages to 0, so the first reading is judged only by its own magnitude.
        double diff = Math.abs(sample - this.average());
        // samples too far from or too close to the current average are rejected
        if (!(diff > HIGH || diff < LOW)) {
            this.add(sample);
        }
    }

    public double last(){
        return Samples.size()>0?Samples.get(Samples.size()-1):Double.NaN;
    }

    public int total() {
        return Samples.size();
    }

    public double average() {
        return (Samples.size() == 0 || sum == 0) ? 0 : sum / Samples.size();
    }

    /**
     * Averages the newest maxsamples readings, walking back from the end, so maxsamples must lie
     * between 1 and total().
     */
    public double naverage(int maxsamples) {
        double total = 0;
        for (int i = Samples.size() - 1, cnt = 0; cnt < maxsamples; cnt++, i--) {
            total += Samples.get(i);
        }
        return total / maxsamples;
    }
}
