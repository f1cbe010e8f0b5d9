/*
 * Plain holder for one history record: its 1-based index, the raw wavelength, power, reference and
 * frequency strings, and an integer unit code that the list and the export turn into a label.
 */
package com.brarero.fhp2.module.power;

public class PowerHistoryBean {
    private int index;
    private String wavelength;
    private String power;
    private String reference;
    /**
     * Code read by the adapter and export as 0 mw, 1 db, 2 dbm, -1 none; left unset it stays 0.
     */
    private int unit;
    private String frequency;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getWavelength() {
        return wavelength;
    }

    public void setWavelength(String wavelength) {
        this.wavelength = wavelength;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
