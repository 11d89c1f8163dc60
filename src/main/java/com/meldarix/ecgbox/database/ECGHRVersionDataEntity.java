/*
 * Carries a single version string across Android Parcels, defaulting to "0" when built without a
 * parcel.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

public class ECGHRVersionDataEntity implements Parcelable {
    String HRVersion;

    public ECGHRVersionDataEntity() {
        setHRVersion("0");
    }

    public String getHRVersion() {
        return HRVersion;
    }

    public void setHRVersion(String HRVersion) {
        this.HRVersion = HRVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the one field that readFromParcel reads back, so the two must stay paired.
        dest.writeString(this.getHRVersion());
    }

    public void readFromParcel(Parcel source) {
        this.setHRVersion(source.readString());
    }

    /**
     * This creator is typed and built for this class.
     */
    public static final Creator<ECGHRVersionDataEntity> CREATOR = new Creator<ECGHRVersionDataEntity>() {
        @Override
        public ECGHRVersionDataEntity createFromParcel(Parcel in) {
            // Starts from the default "0" and then overwrites it with the parcel's string, so the
            // default lasts only until readFromParcel runs.
            ECGHRVersionDataEntity entity = new ECGHRVersionDataEntity();
            entity.readFromParcel(in);
            return entity;
        }

        @Override
        public ECGHRVersionDataEntity[] newArray(int size) {
            return new ECGHRVersionDataEntity[size];
        }
    };
}
