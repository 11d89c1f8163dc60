/*
 * Wraps one DailyFoodInfoEntity with a selected time string and an int flag so the three can
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the values in the same order: entity, time, then flag. CREATOR rebuilds instances through
 * that constructor.
 */
package tw.com.lanritro.dataaccesses.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CandidateDailyFoodInfoEntity implements Parcelable {

    DailyFoodInfoEntity entity;
    String SelectedTime;
    int isNeworUpdate;

    public CandidateDailyFoodInfoEntity(){

    }

    public DailyFoodInfoEntity getEntity() {
        return entity;
    }

    public void setEntity(DailyFoodInfoEntity entity) {
        this.entity = entity;
    }

    public String getSelectedTime() {
        return SelectedTime;
    }

    public void setSelectedTime(String selectedTime) {
        SelectedTime = selectedTime;
    }

    public int getIsNeworUpdate() {
        return isNeworUpdate;
    }

    public void setIsNeworUpdate(int isNeworUpdate) {
        this.isNeworUpdate = isNeworUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue stores the nested Parcelable together with its class name, and it also
        // accepts a null entity, so the reading side needs a class loader that can find
        // DailyFoodInfoEntity.
        parcel.writeValue(entity);
        parcel.writeString(SelectedTime);
        parcel.writeInt(isNeworUpdate);
    }

    /** Parcelable class definition */
    public static final Parcelable.Creator<CandidateDailyFoodInfoEntity> CREATOR = new Parcelable.Creator<CandidateDailyFoodInfoEntity>() {

        public CandidateDailyFoodInfoEntity createFromParcel(Parcel in) {
            return new CandidateDailyFoodInfoEntity (in);
        }

        public CandidateDailyFoodInfoEntity[] newArray(int size) {
            return new CandidateDailyFoodInfoEntity[size];
        }
    };

    /** Assign values by "reading" data from parcel */
    public CandidateDailyFoodInfoEntity (Parcel in) {
        // Passing DailyFoodInfoEntity's class loader lets readValue locate that class and build it
        // through its CREATOR. The reads after it must stay in write order.
        entity = (DailyFoodInfoEntity) in.readValue(DailyFoodInfoEntity.class.getClassLoader());
        SelectedTime = in.readString();
        isNeworUpdate=in.readInt();
    }

}
