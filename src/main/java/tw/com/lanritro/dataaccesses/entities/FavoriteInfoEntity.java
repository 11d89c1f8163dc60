/*
 * Carries a food number and an int favourite flag between Android components as a Parcelable,
 * written and read back as two ints in a fixed order.
 */
package tw.com.lanritro.dataaccesses.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the Parcel constructor is declared, so Java supplies no no-arg constructor. Instances must
 * therefore be built from a Parcel, directly or through CREATOR.
 */
public class FavoriteInfoEntity implements Parcelable {


    int foodNo;
    int isFavorite;

    public int getFoodNo() {
        return foodNo;
    }

    public void setFoodNo(int foodNo) {
        this.foodNo = foodNo;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // foodNo must be written before isFavorite to match the constructor's reads. Swapping one
        // side would silently swap the two values, since both are ints.
        parcel.writeInt(foodNo);
        parcel.writeInt(isFavorite);
    }

    /** Parcelable class definition */
    public static final Parcelable.Creator<FavoriteInfoEntity> CREATOR = new Parcelable.Creator<FavoriteInfoEntity>() {

        public FavoriteInfoEntity createFromParcel(Parcel in) {
            return new FavoriteInfoEntity(in);
        }

        public FavoriteInfoEntity[] newArray(int size) {
            return new FavoriteInfoEntity[size];
        }
    };

    /** Assign values by "reading" data from parcel, in the order written */
    public FavoriteInfoEntity(Parcel in) {
        this.foodNo = in.readInt();
        this.isFavorite = in.readInt();
    }

}
