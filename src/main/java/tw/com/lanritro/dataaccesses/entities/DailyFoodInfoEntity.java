/*
 * Describes one eaten food item: row id, food number, meal record, user, time, name, unit, unit
 * value, calories and quantity. It can be passed between Android components as a Parcelable, and
 * its food number and quantity can be turned into a small key/value string. The Parcel constructor
 * and writeToParcel are a matched pair that move the ten fields in one fixed order. Any field
 * added to one must be added at the same position in the other.
 */
package tw.com.lanritro.dataaccesses.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class DailyFoodInfoEntity implements Parcelable {

    /**
     * Starts at -1 for an entity made with the no-arg constructor. The Parcel constructor replaces
     * it with whatever value was written.
     */
    int _id = -1;
    int foodNo;//食物編號
    int mealRecordId;//每餐記錄編號
    int user;//使用者
    String mealTime;//進食時間
    String mealName;//食物名稱
    float mealUnitValue;//單位值數值
    String mealUnit;//單位
    float mealCal;//熱量
    float mealQuantity;//食用量

    public DailyFoodInfoEntity(){

    }

    /**
     * Reads are order-sensitive: four ints, then two strings, a float, a string, and two floats.
     * This mirrors writeToParcel exactly, so moving one line shifts every later value into the
     * wrong field.
     */
    public DailyFoodInfoEntity(Parcel in) {
        this._id = in.readInt();
        this.foodNo = in.readInt();
        this.mealRecordId = in.readInt();
        this.user = in.readInt();
        this.mealTime = in.readString();
        this.mealName = in.readString();
        this.mealUnitValue = in.readFloat();
        this.mealUnit = in.readString();
        this.mealCal = in.readFloat();
        this.mealQuantity = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this._id);
        parcel.writeInt(this.foodNo);
        parcel.writeInt(this.mealRecordId);
        parcel.writeInt(this.user);
        parcel.writeString(this.mealTime);
        parcel.writeString(this.mealName);
        parcel.writeFloat(this.mealUnitValue);
        parcel.writeString(this.mealUnit);
        parcel.writeFloat(this.mealCal);
        parcel.writeFloat(this.mealQuantity);
    }

    /**
     * Android looks up this static CREATOR field by name when CandidateDailyFoodInfoEntity's
     * readValue rebuilds a nested entity.
     */
    public static final Creator<DailyFoodInfoEntity> CREATOR = new Creator<DailyFoodInfoEntity>() {
        @Override
        public DailyFoodInfoEntity createFromParcel(Parcel paramParcel) {
            return new DailyFoodInfoEntity(paramParcel);
        }

        @Override
        public DailyFoodInfoEntity[] newArray(int paramInt) {
            return new DailyFoodInfoEntity[paramInt];
        }
    };


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getFoodNo() {
        return foodNo;
    }

    public void setFoodNo(int foodNo) {
        this.foodNo = foodNo;
    }

    public int getMealRecordId() {
        return mealRecordId;
    }

    public void setMealRecordId(int mealRecordId) {
        this.mealRecordId = mealRecordId;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMealTime() {
        return mealTime;
    }

    public void setMealTime(String mealTime) {
        this.mealTime = mealTime;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public float getMealUnitValue() {
        return mealUnitValue;
    }

    public void setMealUnitValue(float mealUnitValue) {
        this.mealUnitValue = mealUnitValue;
    }

    public String getMealUnit() {
        return mealUnit;
    }

    public void setMealUnit(String mealUnit) {
        this.mealUnit = mealUnit;
    }

    public float getMealCal() {
        return mealCal;
    }

    public void setMealCal(float mealCal) {
        this.mealCal = mealCal;
    }

    public float getMealQuantity() {
        return mealQuantity;
    }

    public void setMealQuantity(float mealQuantity) {
        this.mealQuantity = mealQuantity;
    }

    public String toParseJsonString() {
        // Builds the text by concatenation, with single quotes around keys and values, so both
        // numbers go out as quoted strings. For example, foodNo 12 and quantity 1.5f give
        // {'fooditemid':'12' , 'amount':'1.5'}, and a whole quantity such as 2f prints as '2.0'.
        // The name is not escaped because only numbers are included.
        return "{'fooditemid':'" + getFoodNo() + "' , 'amount':'" + getMealQuantity() + "'}";
    }

}
