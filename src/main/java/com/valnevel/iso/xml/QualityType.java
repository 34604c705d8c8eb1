/*
 * Holds a quality result: the algorithm's registry id, an int score that is 0 until set, and the
 * failure note as a string.
 */
package com.valnevel.iso.xml;

/** CBEFF quality element of the BDB information. */
public class QualityType {
    private RegistryIDType algorithm;
    private int score;
    private String qualityCalculationFailed;

    public void setAlgorithm(RegistryIDType algorithm) { this.algorithm = algorithm; }
    public void setScore(int score) { this.score = score; }
    public void setQualityCalculationFailed(String value) { this.qualityCalculationFailed = value; }
}
